/*
 * Stand-in for LicenseChecker of Google's License Verification Library, which no
 * registry here serves. The Play licensing server behind it can't be had, so a
 * check always refuses: NOT_LICENSED, with a short message.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
	private static final int NOT_LICENSED = 0x0231;

	public LicenseChecker(Context context, ServerManagedPolicy policy,
			String encodedPublicKey) {
	}

	public synchronized void checkAccess(LicenseCheckerCallback callback) {
		// Always refuses at once; the library's checker consults its policy and Play.
		callback.dontAllow(NOT_LICENSED, "no licensing server");
	}

	public synchronized void onDestroy() {
	}
}
