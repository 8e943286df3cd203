package ru.landaria.player.skin;

import android.content.Intent;
import android.os.Bundle;

/**
 * The themed launcher icon: opens Landaria Player, or its Play Store page where
 * it isn't installed.
 */
public class RedirActivity extends ResourceWrappingActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null when the player is not installed or has no launcher entry.
		Intent intent = getPackageManager().getLaunchIntentForPackage(
				"ru.landaria.player");
		if (intent != null)
			startActivity(intent);
		else
			Utils.openPlayStore(this);
		// Finishes on both paths, leaving no screen of its own behind.
		finish();
	}
}
