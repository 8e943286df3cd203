/*
 * Sends licence-check intents to whichever service the manifest registers for ACTION_CHECK_LICENSE
 * and reads back the app's broadcasts. A check naming this skin's package gets one response, and
 * the service then stops itself. A check naming another package gets nothing, and a direct
 * applicationError call still answers after such an ignored check.
 */
package ru.landaria.player.skin.exoblur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.android.vending.licensing.LicenseService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The licence check, sent to the service that the manifest registers for it. */
@RunWith(RobolectricTestRunner.class)
public class SkinLicenseServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void checkForThisSkinIsAnsweredNotLicensedAndStops() throws Exception {
		LicenseService service = startCheck(app.getPackageName());
		Intent answer = singleAnswer();
		assertEquals(1, answer.getIntExtra(LicenseService.EXTRA_LICENSE_TYPE, 0));
		// 0x0231 is the reason that LicenseChecker hands to dontAllow on every check.
		assertEquals(0x0231, answer.getIntExtra(LicenseService.EXTRA_LICENSE_CODE, 0));
		assertNotNull(answer.getStringExtra(LicenseService.EXTRA_LICENSE_MESSAGE));
		assertEquals(app.getPackageName(), answer.getStringExtra(LicenseService.EXTRA_PACKAGE));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void checkForAnotherPackageIsIgnored() throws Exception {
		LicenseService service = startCheck("ru.landaria.player.skin.other");
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
		assertFalse(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void applicationErrorIsAnsweredWithTypeMinusOne() throws Exception {
		LicenseService service = startCheck("ru.landaria.player.skin.other");
		service.applicationError(3);
		Intent answer = singleAnswer();
		assertEquals(-1, answer.getIntExtra(LicenseService.EXTRA_LICENSE_TYPE, 0));
		assertEquals(3, answer.getIntExtra(LicenseService.EXTRA_LICENSE_CODE, 0));
		// The package extra is the app's own package, even though the check named another package.
		assertEquals(app.getPackageName(), answer.getStringExtra(LicenseService.EXTRA_PACKAGE));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	/**
	 * The intent is restricted to this app's package, so resolveService finds the app's own
	 * service; startCommand(0, 1) then delivers the intent once, with no flags and start id 1.
	 */
	private LicenseService startCheck(String packageName) throws Exception {
		Intent check = new Intent(LicenseService.ACTION_CHECK_LICENSE).setPackage(app.getPackageName())
				.putExtra(LicenseService.EXTRA_PACKAGE, packageName);
		String name = app.getPackageManager().resolveService(check, 0).serviceInfo.name;
		return Robolectric.buildService(Class.forName(name).asSubclass(LicenseService.class), check)
				.create().startCommand(0, 1).get();
	}

	/**
	 * Fails unless exactly one broadcast was sent and that broadcast is a licence response.
	 */
	private Intent singleAnswer() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(1, sent.size());
		assertEquals(LicenseService.ACTION_LICENSE_RESPONSE, sent.get(0).getAction());
		return sent.get(0);
	}
}
