/*
 * Stand-in for LicenseCheckerCallback of Google's License Verification Library,
 * which no registry here serves: the three answers that this project's copy of
 * the library gives, with its message on dontAllow.
 */
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {

	void allow(int reason);

	void dontAllow(int reason, String msg);

	void applicationError(int errorCode);
}
