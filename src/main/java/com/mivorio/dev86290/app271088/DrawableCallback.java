/*
 * Receives a loaded image; the loader's delivery runnables call it through its Handler.
 */
package com.mivorio.dev86290.app271088;

import android.graphics.drawable.Drawable;

public interface DrawableCallback {

    void onDrawableLoaded(Drawable drawable);
}
