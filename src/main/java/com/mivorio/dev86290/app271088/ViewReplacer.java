package com.mivorio.dev86290.app271088;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class ViewReplacer {

    /**
     * Replaces the given view in its current parent with the given layout resource.
     * @param view The view to replace.  Must already have a parent.
     * @param layoutId The layout resource ID to replace with.
     * @return The inflated view, or null if the view is null or no inflater is available.
     */
    public static View replaceWithLayout(View view, int layoutId) {
        if (view == null) {
            // No view
            return null;
        }

        Context context = view.getContext();

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            // Couldn't get inflater
            return null;
        }

        // The view must already sit in a ViewGroup parent; the cast and the calls below rely on
        // it.
        ViewGroup parent = (ViewGroup)view.getParent();
        // Read the position before removing the view, so the new view takes the same slot among
        // its siblings.
        int index = parent.indexOfChild(view);
        parent.removeView(view);

        // Passing false keeps the parent's layout params but does not attach the view, so addView
        // can insert it at the saved index.
        View newView = inflater.inflate(layoutId, parent, false);
        parent.addView(newView, index);
        return newView;
    }
}
