/*
 * Stand-in for AESObfuscator of Google's License Verification Library, which
 * no registry here serves; the stand-in policy stores nothing to obfuscate.
 */
package com.google.android.vending.licensing;

public class AESObfuscator {

	/**
	 * Unlike the library's, derives no key from its arguments.
	 */
	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
	}
}
