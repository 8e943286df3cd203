package ru.landaria.player.skin;

import android.app.Activity;

/**
 * Base activity of the skin library; its subclasses use only Activity's own
 * members.
 */
public class ResourceWrappingActivity extends Activity {
}
