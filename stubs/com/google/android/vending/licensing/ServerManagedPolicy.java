/*
 * Stand-in for ServerManagedPolicy of Google's License Verification Library,
 * which no registry here serves; the stand-in LicenseChecker keeps no licence,
 * so this policy holds nothing.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {

	/**
	 * Ignores its arguments; the library's reads stored licence data.
	 */
	public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
	}
}
