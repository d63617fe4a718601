/*
 * A pager adapter backed by a Cursor. Each row becomes a page, whose fragment a subclass builds
 * from the cursor moved to that row.
 */
package com.mivorio.dev86290.app271088;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * One page per cursor row. createFragment gets the cursor moved to the page's row.
 */
public abstract class CursorFragmentPagerAdapter extends FragmentStatePagerAdapter {
	protected final Context context;
	protected final Cursor cursor;

	public CursorFragmentPagerAdapter(Context context, FragmentManager fm, Cursor cursor) {
		super(fm);
		this.context = context;
		this.cursor = cursor;
	}

	public abstract Fragment createFragment(Context context, Cursor cursor);

	@Override
	public Fragment getItem(int position) {
		// The cursor is shared, so createFragment must read the row's values before it returns;
		// the next getItem call moves the cursor again.
		cursor.moveToPosition(position);
		return createFragment(context, cursor);
	}

	@Override
	public int getCount() {
		// A null cursor gives zero pages.
		return (cursor == null) ? 0 : cursor.getCount();
	}
}
