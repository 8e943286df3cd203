/*
 * Static helpers for the player package: one tests whether a package is installed by asking the
 * package manager, and the other opens the player's store page through a market URI.
 */
package ru.landaria.player.skin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class Utils {

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void openPlayStore(Context context) {
		context.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=ru.landaria.player")));
	}
}
