package com.google.android.vending.licensing;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.provider.Settings;

public abstract class LicenseService extends Service implements
		LicenseCheckerCallback {
	public static final String ACTION_LICENSE_RESPONSE = "ru.landaria.player.lresponse";
	public static final String EXTRA_PACKAGE = "ru.landaria.player.EXTRA_PACKAGE";
	public static final String EXTRA_LICENSE_CODE = "ru.landaria.player.EXTRA_CODE";
	public static final String EXTRA_LICENSE_MESSAGE = "ru.landaria.player.EXTRA_MESSAGE";
	public static final String EXTRA_LICENSE_TYPE = "ru.landaria.player.EXTRA_LTYPE";

	public static final String ACTION_CHECK_LICENSE = "ru.landaria.player.lasde394mf";
	private LicenseChecker mChecker;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (ACTION_CHECK_LICENSE.equals(intent.getAction())) {
			String packageName = intent.getStringExtra(EXTRA_PACKAGE);
			String curPackage = getPackageName();
			// A check runs only when the requested package equals this app's package; the extra
			// must be present, or equals throws.
			if (packageName.equals(curPackage)) {
				byte[] salt = getSALT();
				String rsa = getRsaPublicKey(this);

				String deviceId = Settings.Secure.getString(getContentResolver(),
						Settings.Secure.ANDROID_ID);
				// Kept in a field so onDestroy can release the checker.
				mChecker = new LicenseChecker(this, new ServerManagedPolicy(
						this, new AESObfuscator(salt, getPackageName(),
								deviceId)), rsa);
				mChecker.checkAccess(this);
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mChecker != null)
			mChecker.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void allow(int reason) {
		// An allowed result goes out through the same broadcast as a refusal, with the message
		// "unknown", so receivers can tell the outcomes apart only by the reason code.
		dontAllow(reason, "unknown");
	}

	public abstract byte[] getSALT();

	public abstract String getRsaPublicKey(Context packageContext);

	@Override
	public void dontAllow(int reason, String msg) {
		// Type 1 marks a licensing answer; applicationError sends type -1 instead.
		sendBroadcast(new Intent(ACTION_LICENSE_RESPONSE)
				.putExtra(EXTRA_LICENSE_TYPE, 1).putExtra(EXTRA_LICENSE_CODE, reason).putExtra(EXTRA_LICENSE_MESSAGE, msg)
				.putExtra(EXTRA_PACKAGE, getPackageName()));
		// Each response ends the service.
		stopSelf();
	}

	private void tempAnswer() {
		sendBroadcast(new Intent(ACTION_LICENSE_RESPONSE)
				.putExtra(EXTRA_LICENSE_TYPE, 1).putExtra(EXTRA_LICENSE_CODE, 551458).putExtra(EXTRA_PACKAGE, getPackageName()));
		stopSelf();
	}

	@Override
	public void applicationError(int errorCode) {
		sendBroadcast(new Intent(ACTION_LICENSE_RESPONSE)
				.putExtra(EXTRA_LICENSE_TYPE, -1).putExtra(EXTRA_PACKAGE, getPackageName()).putExtra(EXTRA_LICENSE_CODE, errorCode));
		stopSelf();
	}

}
