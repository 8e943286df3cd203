/*
 * Answers the base activity's questions with this skin's resources. Each resource is found by name
 * at run time through getIdentifier against the app's own package, so the resource names must
 * match the ones looked up here.
 */
package ru.landaria.player.skin.exoblur;

import ru.landaria.player.skin.AbsMainActivity;

public class MainActivity extends AbsMainActivity {

	private int getResId(String name, String type) {
		return getResources().getIdentifier(name, type, getPackageName());
	}

	@Override
	public int getTargetBuildVersion() {
		// The player build to compare against; the tests show that a player one build below this
		// value counts as needing an update, and one equal to it counts as installed.
		return getResources().getInteger(getResId("works_from_build", "integer"));
	}

	@Override
	public int getLeftImageId() {
		return getResId("google_play_promo", "drawable");
	}

	@Override
	public CharSequence getActionBarTitle() {
		return getText(getTextId("app_name"));
	}

	@Override
	public int getActionBarIcon() {
		return getResId("app_icon", "mipmap");
	}

	@Override
	public int getCheckboxHideIconTextId() {
		return getTextId("hide_skin_icon");
	}

	@Override
	public int getCheckboxCreateIconTextId() {
		return getTextId("toggle_themed_icon");
	}

	@Override
	public String getButtonOpenTextId() {
		return getString(getTextId("set_skin_s"));
	}

	@Override
	public CharSequence getSubtitleInstalledText() {
		return getText(getTextId("installation_ok"));
	}

	@Override
	public int getSubtitleNotInstalledText() {
		return getTextId("install_landaria_subtitle");
	}

	@Override
	public int getTextHideIconTextId() {
		return getTextId("hide_skin_icon_summary");
	}
}
