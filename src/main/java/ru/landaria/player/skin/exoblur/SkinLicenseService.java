/*
 * Configures the base licence service for this skin with a fixed salt and with the RSA public key,
 * which is read by name from the string resources.
 */
package ru.landaria.player.skin.exoblur;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.vending.licensing.LicenseService;

public class SkinLicenseService extends LicenseService {
	private static final byte[] SALT = new byte[] { 46, 65, 30, -128, -103,
			-57, 74, -64, 51, 88, -95, -45, 77, -117, -36, -113, -11, 32, -64,
			89 };

	@Override
	public byte[] getSALT() {
		return SALT;
	}

	/**
	 * Both the resources and the package name come from the packageContext argument, not from this
	 * service.
	 */
	@Override
	public String getRsaPublicKey(Context packageContext) {
		Resources r = packageContext.getResources();
		return r.getString(r.getIdentifier("public_rsa_key", "string",
				packageContext.getPackageName()));
	}
}
