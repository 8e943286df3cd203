/*
 * Shows a screen reporting whether the player package is installed and up to date, with one button
 * that opens, installs or updates it and two checkboxes that switch launcher components. onCreate
 * finds the layout, views and texts by resource name and view tag, and loads the checkbox states
 * from preferences. onStart recomputes the install state each time the screen is shown and
 * rebuilds the progress bar and the two-item grid. onClick routes taps by view tag. Subclasses
 * supply the texts, images, icon and required build version.
 */
package ru.landaria.player.skin;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public abstract class AbsMainActivity extends ResourceWrappingActivity
		implements View.OnClickListener {
	/**
	 * Preference keys in the "prefs" file; the two checkboxes mirror these flags.
	 */
	private static final String PREF_THEMED_ICON = "themed_icon";
	private static final String PREF_HIDE_SKIN_ICON = "hide_skin_icon";
	private static final String PREFS_NAME = "prefs";
	
	/**
	 * Image height is width times this ratio, e.g. 444 px wide gives 216 px.
	 */
	public static final float HEIGHT_TO_WIDTH_IMAGE_ITEM_PROPORTION = 0.4868421f;
	protected TextView textDescription;

	protected Button buttonInstall;

	protected GridLayout gridLayout;

	protected TextView textTitle;

	protected ProgressBar progressBar;

	/**
	 * Both flags are set in onStart and read by onClick to pick between opening the player and
	 * opening the store.
	 */
	boolean isLandariaInstalled;

	boolean isNeedUpdate;

	protected TextView textNote;

	protected SharedPreferences mPrefs;

	protected CheckBox checkThemedIcon, checkHideIcon;

	@SuppressLint("SetTextI18n")
	@Override
	protected void onStart() {
		super.onStart();
		isLandariaInstalled = Utils.isAppInstalled(this, "ru.landaria.player");
		// getBuildVersion returns -1 for a missing package, so a missing player also counts as
		// outdated; the installed check below is tested first. Example: installed 40, target 42
		// gives an update.
		isNeedUpdate = getBuildVersion("ru.landaria.player", this) < getTargetBuildVersion();
		String drName;
		String buttonText;
		int percent;
		int statusText;
		boolean selected;
		// There are three states: not installed (50%, note shown), installed but outdated (50%,
		// update), and current (100%, open).
		if (isLandariaInstalled) {
			if (isNeedUpdate) {
				drName = "dr_sleep_seek_50_lib";
				statusText = getTextId("need_update");
				buttonText = getString(getTextId("update"));
				percent = 50;
				textNote.setVisibility(View.GONE);
				textDescription.setText(getSubtitleNotInstalledText());
				selected = false;
			} else {
				drName = "dr_sleep_seek_100_lib";
				statusText = getTextId("installed");
				buttonText = getButtonOpenTextId();
				percent = 100;
				textNote.setVisibility(View.GONE);
				textDescription.setText(getSubtitleInstalledText());
				selected = true;
			}

		} else {
			drName = "dr_sleep_seek_50_lib";
			statusText = getTextId("not_installed");
			buttonText = getString(getTextId("download"));

			percent = 50;
			textNote.setVisibility(View.VISIBLE);
			textDescription.setText(getSubtitleNotInstalledText());
			selected = false;
		}
		buttonInstall.setText(buttonText);
		// The title string is formatted with the percent, then a literal "%" is appended.
		textTitle.setText(getString(getTextId("title_progress"), percent)
				+ "%");
		// The drawable must be a layer list containing a layer with the progress id, or the cast
		// or the tint below fails.
		LayerDrawable progressDrawable = (LayerDrawable) getResources()
				.getDrawable(getResources().getIdentifier(drName, "drawable", getPackageName()));
		Drawable drawableProgress = progressDrawable
				.findDrawableByLayerId(android.R.id.progress);
		// SRC_ATOP tints only the progress layer, leaving the background layer unchanged.
		drawableProgress.setColorFilter(getColor("progress_lib"), PorterDuff.Mode.SRC_ATOP);
		progressBar.setProgressDrawable(progressDrawable);
		progressBar.setProgress(percent);

		int mainMargin = getResources().getDimensionPixelSize(getResources().getIdentifier("margin_side_lib", "dimen",
				getPackageName()));
		// Two columns share three margins: one at each screen edge, plus two halves between them.
		// Example: screen 1080 px and margin 24 give 540 - 36 = 504 px per item.
		int cpaItemWidth = (getScreenWidth() / 2) - ((3 * mainMargin) / 2);
		int imageGameWidth = cpaItemWidth
				- converDpToPixels(getResources(), 20);
		int imageGameHeight = (int) (imageGameWidth * HEIGHT_TO_WIDTH_IMAGE_ITEM_PROPORTION);
		// onStart runs every time the screen becomes visible, so old items are cleared before new
		// ones are added.
		gridLayout.removeAllViews();
		// The left item is this skin. It is always marked installed, has no click listener, and
		// gets a full margin on the left and half on the right.
		createItemView(cpaItemWidth,
				getLeftImageId(),
				getActionBarTitle(), getTextId("installed"),
				true, null, gridLayout, mainMargin, mainMargin / 2,
				imageGameHeight);

		// The player item routes taps to onClick, which opens the player or the store unless the
		// tag matches one of the checkbox rows.
		createItemView(cpaItemWidth, getResources().getIdentifier(
				"google_play_2_lib", "drawable", getPackageName()), getText(getTextId("landaria_player")),
				statusText, selected, this,
				gridLayout, mainMargin / 2, mainMargin, imageGameHeight);
	}

	protected int getColor(String name) {
		Resources r = getResources();
		// Resolves the colour by name in this package at run time.
		return r.getColor(r.getIdentifier(name, "color", getPackageName()));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and all views below are found by resource name and tag, not by generated
		// constants.
		setContentView(getResources().getIdentifier("main_layout_lib", "layout",
				getPackageName()));
		mPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			int iconId = getActionBarIcon();
			// An icon id of 0 keeps the default action bar icon.
			if (iconId != 0)
				actionBar.setIcon(iconId);
			actionBar.setTitle(getActionBarTitle());
		}
		View view = getWindow().getDecorView();
		buttonInstall = view.findViewWithTag("buttonInstall");
		buttonInstall.setOnClickListener(this);

		textDescription = view.findViewWithTag("textDescription");
		textDescription.setMovementMethod(LinkMovementMethod.getInstance());
		textTitle = view.findViewWithTag("textTitle");
		textNote = view.findViewWithTag("textNote");
		progressBar = view.findViewWithTag("seekProgress");
		gridLayout = view.findViewWithTag("gridLayout");
		// Saved state is not restored for the grid, because its children are rebuilt in every
		// onStart.
		gridLayout.setSaveEnabled(false);

		checkThemedIcon = view.findViewWithTag("toggle_themed_icon");
		checkHideIcon = view.findViewWithTag("hide_skin_icon");
		
		checkThemedIcon.setChecked(mPrefs.getBoolean(PREF_THEMED_ICON, false));
		checkHideIcon.setChecked(mPrefs.getBoolean(PREF_HIDE_SKIN_ICON, false));
		
		// The rows, not the checkboxes, receive taps; onClick identifies them by these tag
		// strings.
		view.findViewWithTag("linear_themed_icon").setOnClickListener(this);
		view.findViewWithTag("linear_hide_skin_icon").setOnClickListener(this);
		
		TextView textThemedIcon = view.findViewWithTag("text_themed_icon");
		TextView textHideIcon = view.findViewWithTag("text_hide_skin_icon");
		
		textThemedIcon.setText(getCheckboxCreateIconTextId());
		textHideIcon.setText(getCheckboxHideIconTextId());
		
		TextView textHide = view.findViewWithTag("textHide");
		textHide.setText(getTextHideIconTextId());

	}

	/**
	 * Converts dp to pixels and rounds, e.g. 20 dp at density 3 gives 60 px.
	 */
	public static int converDpToPixels(Resources r, int size) {
		return Math.round(TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size,
						r.getDisplayMetrics()));
	}

	public abstract int getTargetBuildVersion();

	private void createItemView(int width, int imageId, CharSequence title,
			int stringSubTitleId, boolean isOk, View.OnClickListener listener, ViewGroup root, int leftMargin,
			int rightMargin, int imageHeight) {
		// The root's own params type is used so the margins take effect; the cast needs the root
		// to produce MarginLayoutParams.
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) root.generateLayoutParams(null);
		layoutParams.width = width;
		layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		layoutParams.leftMargin = leftMargin;
		layoutParams.rightMargin = rightMargin;
		// Inflated without a parent, so the size and margins are set explicitly.
		View view = LayoutInflater.from(this).inflate(
				getResources().getIdentifier("item_cpa_game_lib", "layout",
						getPackageName()), null);
		view.setOnClickListener(listener);
		view.setLayoutParams(layoutParams);
		ImageView imageGame = view.findViewWithTag("imageGame");
		imageGame.setImageResource(imageId);
		ViewGroup.LayoutParams imageParams = imageGame.getLayoutParams();
		imageParams.height = imageHeight;
		TextView textView = view.findViewWithTag("textTitle");
		textView.setText(title);
		textView = view.findViewWithTag("textProgress");
		textView.setText(stringSubTitleId);
		View imageYes = view.findViewWithTag("imageOk");
		// INVISIBLE keeps the space of the check mark, so both items line up.
		imageYes.setVisibility(isOk ? View.VISIBLE : View.INVISIBLE);
		view.setSelected(isOk);
		root.addView(view, layoutParams);
	}

	private int getScreenWidth() {
		Display display = getWindowManager().getDefaultDisplay();
		Point point = new Point();
		display.getSize(point);
		return point.x;
	}

	public abstract int getLeftImageId();

	public abstract CharSequence getActionBarTitle();

	public abstract int getActionBarIcon();

	public static int getBuildVersion(String packagename, Context context) {
		// Stays -1 when the package is not found, which is below any real target version.
		int versionCode = -1;
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(packagename, 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionCode;
	}

	@Override
	public void onClick(View v) {
		// A tag that is missing or not a String becomes null and falls through to the
		// open-or-store branches.
		String name = v.getTag() instanceof String ? (String) v.getTag(): null;
		
		if("linear_themed_icon".equals(name))
			toggleThemedIcon();
		else if("linear_hide_skin_icon".equals(name))
			toggleSkinIcon();
		else if (isLandariaInstalled && !isNeedUpdate)
			openLandariaPlayer();
		else
			Utils.openPlayStore(this);
	}

	protected void openLandariaPlayer() {
		PackageManager pm = getPackageManager();
		// onClick calls this only when the last onStart found the player installed and current.
		Intent intent = pm.getLaunchIntentForPackage("ru.landaria.player");
		// Starts the player in a fresh task, clearing its existing activities.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("openMenu", true);
		startActivity(intent);
	}
	
	public abstract int getCheckboxHideIconTextId();
	
	public abstract int getCheckboxCreateIconTextId();
	
	public abstract String getButtonOpenTextId();
	
	public abstract CharSequence getSubtitleInstalledText();
	
	public abstract int getSubtitleNotInstalledText();
	
	protected int getTextId(String name) {
		Resources r = getResources();
		return r.getIdentifier(name, "string",
				getPackageName());
	}
	
	public abstract int getTextHideIconTextId();
	
	protected void toggleSkinIcon() {
		// The preference is flipped and committed synchronously before the component state
		// changes, so the checkbox and the stored flag stay in step.
		boolean newVal = ! mPrefs.getBoolean(PREF_HIDE_SKIN_ICON, false);
		mPrefs.edit().putBoolean(PREF_HIDE_SKIN_ICON, newVal).commit();
		checkHideIcon.setChecked(newVal);
		PackageManager pm = getPackageManager();
		// Disables or enables the concrete subclass's own component, so a launcher entry declared
		// on it is hidden or shown; DONT_KILL_APP keeps the process running.
		if(newVal)
			pm.setComponentEnabledSetting(new ComponentName(this,
						this.getClass()), PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
						PackageManager.DONT_KILL_APP);
			else
				pm.setComponentEnabledSetting(new ComponentName(this,
						this.getClass()), PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
						PackageManager.DONT_KILL_APP);
	}
	
	protected void toggleThemedIcon() {
		boolean newVal = ! mPrefs.getBoolean(PREF_THEMED_ICON, false);
		mPrefs.edit().putBoolean(PREF_THEMED_ICON, newVal).commit();
		checkThemedIcon.setChecked(newVal);
		PackageManager pm = getPackageManager();
		// The themed-icon flag switches the RedirActivity component on or off in the same way.
		if(newVal)
			pm.setComponentEnabledSetting(new ComponentName(this,
						RedirActivity.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
						PackageManager.DONT_KILL_APP);
		else
			pm.setComponentEnabledSetting(new ComponentName(this,
					RedirActivity.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
					PackageManager.DONT_KILL_APP);
	}
}
