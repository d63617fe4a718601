/*
 * Only the end callback acts: it sets the view GONE so it takes no layout space once it has moved
 * away. Start and repeat do nothing, so a repeating animation hides the view only at its final
 * end.
 */
package com.mivorio.dev86290.app271088;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the view once the animation that moves it away has ended.
 */
final class ViewAnimationListener implements Animation.AnimationListener {
    private final View view;

    ViewAnimationListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
