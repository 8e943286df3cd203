/*
 * Runs the skin end to end as the player would meet it, and prints what it sees instead of
 * asserting. It opens the manifest's launcher activity, prints the visible texts and draws the
 * window into target/screen.png. It then sends a licence check for the app's own package to the
 * registered service and prints every broadcast that comes back.
 */
package ru.landaria.player.skin.exoblur;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.vending.licensing.LicenseService;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: plays the host's part. Opens the launcher activity that the
 * manifest names, prints its screen and writes target/screen.png, then sends the
 * licence check that Landaria Player sends and prints the broadcast back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String pkg = app.getPackageName();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(pkg);
		// createBitmap below rejects a width or height of 0, so the screenshot depends on the
		// decor view having a size once setup() has run.
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		View decor = activity.getWindow().getDecorView();
		printTexts(decor);
		// The class's NATIVE graphics mode is what makes this draw render real pixels into the
		// bitmap.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and FileOutputStream throws if the target
		// directory does not exist.
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());

		Intent check = new Intent(LicenseService.ACTION_CHECK_LICENSE).setPackage(pkg)
				.putExtra(LicenseService.EXTRA_PACKAGE, pkg);
		ResolveInfo info = app.getPackageManager().resolveService(check, 0);
		Robolectric.buildService(Class.forName(info.serviceInfo.name).asSubclass(Service.class), check)
				.create().startCommand(0, 1);
		// Missing extras print as type=0, code=0x0 and message=null.
		for (Intent answer : shadowOf(app).getBroadcastIntents())
			System.out.println("Broadcast " + answer.getAction() + ": type="
					+ answer.getIntExtra(LicenseService.EXTRA_LICENSE_TYPE, 0) + " code=0x"
					+ Integer.toHexString(answer.getIntExtra(LicenseService.EXTRA_LICENSE_CODE, 0))
					+ " message=" + answer.getStringExtra(LicenseService.EXTRA_LICENSE_MESSAGE)
					+ " package=" + answer.getStringExtra(LicenseService.EXTRA_PACKAGE));
	}

	/**
	 * Walks the view tree depth first and skips any view that is not VISIBLE, together with all
	 * its children. It prints each TextView whose text is non-empty, buttons included.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).length() > 0)
			System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
