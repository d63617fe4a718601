/*
 * Gives both screens one shared action bar setup. A screen's position in R.array.activity_classes
 * is its theme id, found from its class name. That id picks the bar colour, the manifest label
 * used as a title and the icon that IconLoader fetches. The same helpers add the about item to the
 * options menu and handle home and about, handing any other item back to the caller.
 */
package com.mivorio.dev86290.app271088;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * Action bar work shared by both screens. A theme id is the index of a screen in
 * R.array.activity_classes: it picks the bar colour, the screen's label is its name, and its icon
 * is the same index in R.array.activity_icons.
 */
final class ActionBarHelper {

	/**
	 * Picked by the theme id modulo the array length, so ids wrap: theme 5 uses index 5 % 4 = 1,
	 * the second colour.
	 */
	private static final int[] BAR_COLORS = { 0xFF37474F, 0xFF1565C0, 0xFF6A1B9A, 0xFF2E7D32 };
	/**
	 * The id passed to showDialog for the about item, so the screen's dialog code must answer to
	 * 0.
	 */
	private static final int ABOUT_DIALOG_ID = 0;

	static int getThemeId(Activity activity) {
		String[] classes = activity.getResources().getStringArray(R.array.activity_classes);
		for (int i = 0; i < classes.length; ++i) {
			// Compares the full class name, package plus "." plus the array entry, so an entry
			// only matches an activity in the app's own package.
			if (activity.getClass().getName().equals(activity.getPackageName() + "." + classes[i])) {
				return i;
			}
		}
		// A class missing from the array falls back to theme 0, the first colour and entry.
		return 0;
	}

	static String getThemeName(Context context, int themeId) {
		return getActivityTitle(context, themeId);
	}

	/**
	 * The label of the screen at index in R.array.activity_classes; the app name when there is none.
	 */
	static String getActivityTitle(Context context, int index) {
		String[] classes = context.getResources().getStringArray(R.array.activity_classes);
		if (index >= 0 && index < classes.length) {
			try {
				PackageManager pm = context.getPackageManager();
				String packageName = context.getPackageName();
				// Uses the label from the manifest entry of that activity; a missing activity
				// lands in the catch and yields the app name.
				return pm.getActivityInfo(new ComponentName(packageName, packageName + "." + classes[index]), 0).loadLabel(pm).toString();
			} catch (PackageManager.NameNotFoundException e) {
				// falls back to the app name
			}
		}
		return context.getString(R.string.app_name);
	}

	static void setHomeEnabled(ActionBar bar, boolean enabled) {
		bar.setHomeButtonEnabled(enabled);
	}

	static void setDisplayHomeUp(ActionBar bar, boolean enabled) {
		bar.setDisplayHomeAsUpEnabled(enabled);
	}

	static void setTitle(ActionBar bar, CharSequence title) {
		bar.setTitle(title);
	}

	static void setBarColor(ActionBar bar, int themeId) {
		// Math.abs keeps a negative id from giving a negative index: -3 gives 3 % 4 = 3.
		bar.setBackgroundDrawable(new ColorDrawable(BAR_COLORS[Math.abs(themeId) % BAR_COLORS.length]));
	}

	static void applyBarColor(ActionBar bar, int themeId) {
		if (bar != null) {
			setBarColor(bar, themeId);
			Context context = bar.getThemedContext();
			// Builds a new cache and loader on each call; the icon for the theme id arrives later
			// through bar::setIcon.
			new IconLoader(new LruDrawableCache(context), context).load(themeId, bar::setIcon);
		}
	}

	static void addThemeItems(MenuInflater inflater, Menu menu) {
		inflateMenuExtras(inflater, menu);
	}

	/**
	 * Adds the about item; handleMenuItem opens the screen's about dialog (id 0) for it.
	 */
	static void inflateMenuExtras(MenuInflater inflater, Menu menu) {
		menu.add(Menu.NONE, R.id.menu_about, Menu.CATEGORY_SECONDARY, R.string.menu_about);
	}

	/**
	 * Home goes up to the list screen; the about item shows the about dialog. Other items are left
	 * to the caller (false).
	 */
	static boolean handleMenuItem(Activity activity, MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				Intent intent = new Intent(activity, Podcast5491.class);
				// CLEAR_TOP brings back an existing list screen and drops the screens above it,
				// and finish then removes the current one.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(intent);
				activity.finish();
				return true;

			case R.id.menu_about:
				activity.showDialog(ABOUT_DIALOG_ID);
				return true;
		}
		// False lets the caller's own menu code or the default handling take the item.
		return false;
	}
}
