/*
 * Caches one list row's child views so a recycled row skips repeated lookups.
 */
package com.mivorio.dev86290.app271088;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder {
    TextView title;
    TextView description;
    ImageView playMarker;
    TextView status;
    TextView date;

    ViewHolder() {
    }
}
