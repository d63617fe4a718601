package com.mivorio.dev86290.app271088;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Display;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.GridView;

/**
 * OnGlobalLayoutListener which calculates the number of grid columns, column width,
 * adjusts column width for better distribution and sets the column values and adapter
 * when a global layout occurs.
 */
final class GridLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final Flickr3460 activity;

    GridLayoutListener(Flickr3460 activity) {
        this.activity = activity;
    }

    /**
     * When the global layout of the photo grid changes:
     *  1. Calculate the column width from the grid width, four columns per row; in landscape
     *  orientation it is also limited by the display height.
     *  2. Calculate the number of columns, rounding up when more than half a column remains.
     *  3. Form an effective column width so that the columns fill the view.
     *  4. Pass the column width to the adapter as the requested image width and height.
     *  5. Remove the global layout listener since we have calculated what we need.
     *  6. Update the grid view column count and attach the adapter.
     *
     *  @see ViewTreeObserver.OnGlobalLayoutListener#onGlobalLayout
     */
    @Override
    public final void onGlobalLayout() {
        GridView gridView = (GridView) activity.findViewById(R.id.gridview);
        if (gridView != null) {
            // The spacing is 4dp rounded to pixels, then doubled. At density 2.0 that is (int) 8.5
            // = 8, so 16 px.
            int imageSpacing = (int) ((4 * activity.getResources().getDisplayMetrics().density) + 0.5f) * 2;
            int gridViewWidth = gridView.getWidth() - imageSpacing;
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                // In landscape the column width is also capped at a quarter of the display height
                // minus the spacing.
                activity.columnWidth = Math.min(gridViewWidth / 4, (display.getHeight() - imageSpacing) / 4);
            } else {
                activity.columnWidth = Math.min(gridViewWidth / 4, gridViewWidth / 4);
            }
            activity.numColumns = gridViewWidth / activity.columnWidth;
            // Rounds up when more than half a column is left over. Width 1200 with column 176
            // gives 6 (6.82 > 6.5), so the count becomes 7.
            if (((double) activity.numColumns) + 0.5d < ((double) gridViewWidth) / ((double) activity.columnWidth)) {
                activity.numColumns++;
            }
            // Divides the full view width, not the spacing-reduced one, so the columns span the
            // whole grid. For example, 1216 / 7 = 173.
            activity.columnWidth = gridView.getWidth() / activity.numColumns;
            if (activity.adapter != null) {
                activity.adapter.setImageSize(activity.columnWidth, activity.columnWidth);
            }
            // Removed before setNumColumns and setAdapter, so the layout those calls cause does
            // not run this calculation again.
            gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            gridView.setNumColumns(activity.numColumns);
            activity.onGridMeasured();
            if (activity.adapter != null) {
                gridView.setAdapter(activity.adapter);
            }
        }
    }
}
