/*
 * Runnable that starts an animation on a view it holds only weakly, so a queued task does not keep
 * the view alive. It does nothing if the view was collected, the animation is null, or the view is
 * GONE.
 */
package com.mivorio.dev86290.app271088;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimateViewTask implements Runnable {
	private final WeakReference viewRef;
	private final Animation animation;
	
	public AnimateViewTask(View viewToAnimate, Animation anim) {
		viewRef = new WeakReference(viewToAnimate);
		animation = anim;
	}

	@Override
	public void run() {
		View viewToAnimate = (View) viewRef.get();
	   	if (viewToAnimate != null && animation != null) {
    		if (viewToAnimate.getVisibility() != View.GONE) {
    			viewToAnimate.startAnimation(animation);
        	}
        }		
	}

}
