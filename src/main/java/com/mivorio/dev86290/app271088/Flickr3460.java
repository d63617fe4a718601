/*
 * An Activity that shows a grid of remote photos taken from the "urls" string array extra.
 * onCreate builds a PhotoAdapter and registers GridLayoutListener on the grid's layout pass, and
 * onGridMeasured then applies columnWidth to the grid. PhotoAdapter sizes each cell from
 * setImageSize and loads images through ImageLoader, with a callback that is checked against the
 * view's tag.
 */
package com.mivorio.dev86290.app271088;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * Photo grid. The photos are the image URLs of the "urls" string array extra, loaded through
 * ImageLoader; GridLayoutListener sizes the columns once the grid is laid out.
 */
public class Flickr3460 extends Activity {
    int columnWidth;
    int numColumns;
    PhotoAdapter adapter;
    GridView gridview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flickr3460);
        String[] urls = getIntent().getStringArrayExtra("urls");
        // A missing extra gives an empty grid instead of a null array in getCount.
        adapter = new PhotoAdapter(this, (urls != null) ? urls : new String[0]);
        gridview = (GridView) findViewById(R.id.gridview);
        // Column sizes are only known after layout, so sizing waits for GridLayoutListener.
        gridview.getViewTreeObserver().addOnGlobalLayoutListener(new GridLayoutListener(this));
    }

    void onGridMeasured() {
        // Applies whatever columnWidth holds at call time; an int field left unassigned is 0.
        gridview.setColumnWidth(columnWidth);
    }

    static final class PhotoAdapter extends BaseAdapter {
        private final Context context;
        private final String[] urls;
        /**
         * One loader per adapter, shared by all of its cells.
         */
        private final ImageLoader loader = ImageLoader.create();
        private int imageWidth;
        private int imageHeight;

        PhotoAdapter(Context context, String[] urls) {
            this.context = context;
            this.urls = urls;
        }

        void setImageSize(int width, int height) {
            imageWidth = width;
            imageHeight = height;
            // Rebinds the cells so each getView lays out at the new size; until the first call,
            // cells are 0 by 0.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return urls.length;
        }

        @Override
        public Object getItem(int position) {
            return urls[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled view, relying on the grid handing back only views this adapter
            // made, all of them ImageViews.
            final ImageView view = (convertView != null) ? (ImageView) convertView : new ImageView(context);
            view.setLayoutParams(new AbsListView.LayoutParams(imageWidth, imageHeight));
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            final String url = urls[position];
            // A recycled view shows only the image of the URL it was last bound to.
            view.setTag(url);
            // The drawable that load returns is shown at once. The callback sets a later drawable
            // only while the view still carries this url as its tag.
            view.setImageDrawable(loader.load(url, new DrawableCallback() {
                @Override
                public void onDrawableLoaded(Drawable drawable) {
                    if (url.equals(view.getTag())) {
                        view.setImageDrawable(drawable);
                    }
                }
            }));
            return view;
        }
    }
}
