/*
 * Drives the skin's screen and its launcher entries against Robolectric's package manager. A test
 * may install the player at a chosen build, then opens the activity that the manifest marks as
 * launcher and checks the status, progress, buttons and grid it shows. It then clicks views found
 * by tag and checks the intent that was started or the enabled state of components. Expected texts
 * come from the app's own string resources, so the assertions follow the resource values and not
 * fixed words.
 */
package ru.landaria.player.skin.exoblur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The skin screen and the themed launcher icon, as the manifest joins them. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private static final String PLAYER = "ru.landaria.player";
	/**
	 * installPlayer registers this as the player's launcher activity, so getLaunchIntentForPackage
	 * for the player resolves to this component.
	 */
	private static final ComponentName PLAYER_MAIN = new ComponentName(PLAYER, PLAYER + ".Main");

	private final Application app = RuntimeEnvironment.getApplication();
	private final PackageManager pm = app.getPackageManager();

	@Test
	public void screenWithoutPlayerOffersDownloadFromPlayStore() throws Exception {
		Activity activity = startLauncher();
		assertState(activity, 50, "not_installed", "download", "install_landaria_subtitle", View.VISIBLE);
		// Item 0 is this skin, shown as installed and not clickable; item 1 is the player, which
		// stays unmarked while the player is missing.
		ViewGroup skinItem = gridItem(activity, 0);
		assertEquals(View.VISIBLE, skinItem.findViewWithTag("imageOk").getVisibility());
		assertEquals(text("installed"), ((TextView) skinItem.findViewWithTag("textProgress")).getText());
		assertFalse(skinItem.hasOnClickListeners());
		assertEquals(View.INVISIBLE, gridItem(activity, 1).findViewWithTag("imageOk").getVisibility());

		tag(activity, "buttonInstall").performClick();
		assertPlayStoreOpened(activity);
	}

	@Test
	public void screenWithOutdatedPlayerOffersUpdate() throws Exception {
		// One build below the resource value is enough to count as outdated, and the note is then
		// hidden.
		installPlayer(targetBuild() - 1);
		Activity activity = startLauncher();
		assertState(activity, 50, "need_update", "update", "install_landaria_subtitle", View.GONE);

		gridItem(activity, 1).performClick();
		assertPlayStoreOpened(activity);
	}

	@Test
	public void screenWithCurrentPlayerOpensItsMenu() throws Exception {
		installPlayer(targetBuild());
		Activity activity = startLauncher();
		assertState(activity, 100, "installed", "set_skin_s", "installation_ok", View.GONE);
		assertEquals(View.VISIBLE, gridItem(activity, 1).findViewWithTag("imageOk").getVisibility());

		// With a current player, the button starts the player's main activity with the boolean
		// extra openMenu set, instead of opening the store.
		tag(activity, "buttonInstall").performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(PLAYER_MAIN, opened.getComponent());
		assertTrue(opened.getBooleanExtra("openMenu", false));
	}

	@Test
	public void themedIconRowEnablesTheLauncherEntryThatOpensThePlayer() throws Exception {
		Activity activity = startLauncher();
		ComponentName redir = new ComponentName(app, "ru.landaria.player.skin.RedirActivity");
		// Before any click, only the skin's screen is a launcher entry; the themed entry starts
		// out disabled.
		assertEquals(List.of(MainActivity.class.getName()), launcherEntries());

		tag(activity, "linear_themed_icon").performClick();
		assertTrue(((CheckBox) tag(activity, "toggle_themed_icon")).isChecked());
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(redir));
		// A freshly built activity also shows the checkbox as checked, so the state outlives the
		// activity instance that set it.
		assertTrue(((CheckBox) tag(reopened(), "toggle_themed_icon")).isChecked());

		// The enabled entry opens the player where it is installed, its Play Store page where not.
		assertTrue(launcherEntries().contains(redir.getClassName()));
		// Each RedirActivity run starts one activity and finishes itself, first with the player
		// missing and then after installPlayer.
		Activity missing = Robolectric.buildActivity(redirClass()).setup().get();
		assertPlayStoreOpened(missing);
		assertTrue(missing.isFinishing());
		installPlayer(targetBuild());
		Activity present = Robolectric.buildActivity(redirClass()).setup().get();
		assertEquals(PLAYER_MAIN, shadowOf(present).getNextStartedActivity().getComponent());
		assertTrue(present.isFinishing());

		tag(activity, "linear_themed_icon").performClick();
		assertFalse(((CheckBox) tag(activity, "toggle_themed_icon")).isChecked());
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(redir));
	}

	@Test
	public void hideIconRowDisablesTheSkinsOwnLauncherEntry() throws Exception {
		Activity activity = startLauncher();
		ComponentName main = new ComponentName(app, MainActivity.class);

		tag(activity, "linear_hide_skin_icon").performClick();
		assertTrue(((CheckBox) tag(activity, "hide_skin_icon")).isChecked());
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(main));
		// The hide choice is also stored in the preference file "prefs" under the key
		// hide_skin_icon.
		assertTrue(app.getSharedPreferences("prefs", 0).getBoolean("hide_skin_icon", false));
		// reopened builds MainActivity by its class rather than through the launcher intent, whose
		// entry this click has just disabled.
		assertTrue(((CheckBox) tag(reopened(), "hide_skin_icon")).isChecked());

		tag(activity, "linear_hide_skin_icon").performClick();
		assertFalse(((CheckBox) tag(activity, "hide_skin_icon")).isChecked());
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(main));
	}

	/**
	 * Checks one whole screen state. The title is title_progress formatted with percent and
	 * followed by a literal "%", and the progress bar holds the same number. The grid holds
	 * exactly two items, with the player second, and the action bar title is app_name.
	 */
	private void assertState(Activity activity, int percent, String status, String button,
			String description, int noteVisibility) {
		assertEquals(app.getString(id("title_progress", "string"), percent) + "%",
				((TextView) tag(activity, "textTitle")).getText().toString());
		assertEquals(percent, ((ProgressBar) tag(activity, "seekProgress")).getProgress());
		assertEquals(text(button), ((TextView) tag(activity, "buttonInstall")).getText().toString());
		assertEquals(text(description), ((TextView) tag(activity, "textDescription")).getText().toString());
		assertEquals(noteVisibility, tag(activity, "textNote").getVisibility());
		assertEquals(2, ((ViewGroup) tag(activity, "gridLayout")).getChildCount());
		ViewGroup playerItem = gridItem(activity, 1);
		assertEquals(text("landaria_player"), ((TextView) playerItem.findViewWithTag("textTitle")).getText().toString());
		assertEquals(text(status), ((TextView) playerItem.findViewWithTag("textProgress")).getText().toString());
		assertEquals(app.getString(id("app_name", "string")), activity.getActionBar().getTitle().toString());
	}

	/**
	 * getNextStartedActivity removes each intent it returns, so the final null proves the store
	 * page was the only unread activity start.
	 */
	private void assertPlayStoreOpened(Activity activity) {
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("market://details?id=" + PLAYER, opened.getDataString());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/**
	 * Follows the manifest's launcher intent instead of naming a class, so the tests open whatever
	 * activity the manifest marks as launcher.
	 */
	private Activity startLauncher() throws Exception {
		Intent launch = pm.getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class), launch).setup().get();
	}

	private static Activity reopened() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Lists the class names of this app's MAIN/LAUNCHER activities; the tests rely on disabled
	 * components being left out of this list.
	 */
	private List<String> launcherEntries() {
		List<String> names = new ArrayList<>();
		for (ResolveInfo info : pm.queryIntentActivities(new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), 0))
			names.add(info.activityInfo.name);
		return names;
	}

	private static Class<? extends Activity> redirClass() throws Exception {
		return Class.forName("ru.landaria.player.skin.RedirActivity").asSubclass(Activity.class);
	}

	/**
	 * Registers the player package at the given versionCode, together with a MAIN/LAUNCHER
	 * activity, so both version checks and launch-intent lookups for the player find it.
	 */
	private void installPlayer(int versionCode) throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = PLAYER;
		info.versionCode = versionCode;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = PLAYER;
		shadowOf(pm).installPackage(info);
		shadowOf(pm).addActivityIfNotPresent(PLAYER_MAIN);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm).addIntentFilterForActivity(PLAYER_MAIN, filter);
	}

	/**
	 * Reads the same works_from_build resource that MainActivity.getTargetBuildVersion reads.
	 */
	private int targetBuild() {
		return app.getResources().getInteger(id("works_from_build", "integer"));
	}

	private int id(String name, String type) {
		return app.getResources().getIdentifier(name, type, app.getPackageName());
	}

	private String text(String name) {
		return app.getString(id(name, "string"));
	}

	/**
	 * findViewWithTag returns the first match in a depth-first walk of the whole window, so a tag
	 * that is reused inside grid items, such as textTitle, resolves to the one met first.
	 */
	private static View tag(Activity activity, String tag) {
		return activity.getWindow().getDecorView().findViewWithTag(tag);
	}

	/**
	 * Index 0 is the skin's own item and index 1 is the player's item.
	 */
	private static ViewGroup gridItem(Activity activity, int index) {
		return (ViewGroup) ((ViewGroup) tag(activity, "gridLayout")).getChildAt(index);
	}
}
