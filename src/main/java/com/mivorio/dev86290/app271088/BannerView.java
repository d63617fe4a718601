/*
 * Abstract base for an optional banner. Subclasses describe it through isEnabled, getLayoutId,
 * getStubId and setupView. attachToStub inflates the layout into a ViewStub in the activity.
 * inflateView and showAnimated inflate it on its own and add it to a container, and on small
 * screens they post a slide-out animation to run 20 seconds later. Lifecycle calls passed on from
 * the screen map resume to onAttach and pause to onDetach.
 */
package com.mivorio.dev86290.app271088;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;

public abstract class BannerView {
    BannerHost host;
    boolean visible = false;


    abstract protected boolean isEnabled();


    abstract protected int getLayoutId();


    abstract protected int getStubId();


    abstract protected boolean setupView(View view);


    /**
     * Empty default hooks that subclasses may override.
     */
    protected void onAttach(Activity activity) {
    }


    protected void onDetach(Activity activity) {
    }


    protected void onDestroy(Activity activity) {
    }


    // AdFallbackController hands the screen's lifecycle on through these.
    void onActivityStart(Activity activity) {
    }


    void onActivityResume(Activity activity) {
        onAttach(activity);
    }


    void onActivityPause(Activity activity) {
        onDetach(activity);
    }


    /**
     * Returns true only when the banner is enabled, the stub exists, the screen is large and
     * setupView accepts the inflated view. In every other case where the stub was found, the stub
     * is set to GONE so it takes no space.
     */
    public boolean attachToStub(Activity activity) {
        if (!isEnabled()) {
            return false;
        }

        boolean result = false;

        if (activity != null) {
            ViewStub stubView = (ViewStub) activity.findViewById(getStubId());

            if (activity != null && stubView != null) {
                // Only large screens inflate the banner here; on other screens result stays false
                // and the stub is hidden below.
                if (ScreenSizes.isLargeScreen(activity)) {
                    final float scale = activity == null ? 1.0f : activity.getResources().getDisplayMetrics().density;
                    // Converts 50 dp to pixels with rounding. At density 2.0 this is (int)(100 +
                    // 0.5) = 100 px; at 1.5 it is (int)(75 + 0.5) = 75 px.
                    int minHeight = (int) ((50.0f * scale) + 0.5f);
                    stubView.setLayoutResource(getLayoutId());
                    // With NO_ID, the inflated root keeps the id from its own layout instead of
                    // taking the stub's inflated id.
                    stubView.setInflatedId(View.NO_ID);

                    View bannerView = stubView.inflate();

                    if (bannerView != null) {
                        if (minHeight > 0) {
                            bannerView.setMinimumHeight(minHeight);
                        }

                        result = setupView(bannerView);
                    }
                }

                if (!result) {
                    stubView.setVisibility(View.GONE);
                }
            }
        }

        return result;
    }


    /**
     * Returns null when the banner is disabled or the inflater is null. setupView's result is
     * ignored, so a view is returned even if setup reports failure.
     */
    public View inflateView(LayoutInflater inflater) {
        int layoutId = getLayoutId();

        if (!isEnabled() || inflater == null) {
            return null;
        }

        // Inflating with a null parent means the layout root's own layout params are not applied;
        // the view gets the container's defaults when added.
        View result = inflater.inflate(layoutId, null);

        if (result != null) {
            setupView(result);
        }

        return result;
    }


    /**
     * Returns true once the banner is added to the container, whether or not an animation is
     * scheduled.
     */
    public boolean showAnimated(Activity activity, ViewGroup container, ScrollDirection direction) {
        // Inflate the view and attach it to the container
        if (activity == null || container == null) {
            return false;
        }

        View bannerView = inflateView(activity.getLayoutInflater());

        if (bannerView == null) {
            return false;
        }

        container.addView(bannerView);

        // Perform any required animation
        switch (direction) {
            case UP:
                if (ScreenChecks.isSmallScreen(activity)) {
                    Handler scrollHandler = new Handler();
                    // Moves the view by its own full height, to -1.0 (up) here and +1.0 (down) in
                    // the DOWN branch, over 500 ms with acceleration.
                    TranslateAnimation scrollAnimation = new TranslateAnimation(
                            TranslateAnimation.RELATIVE_TO_SELF,
                            0,
                            TranslateAnimation.RELATIVE_TO_SELF,
                            0,
                            TranslateAnimation.RELATIVE_TO_SELF,
                            0,
                            TranslateAnimation.RELATIVE_TO_SELF,
                            -1.0f
                    );
                    scrollAnimation.setDuration(500);
                    scrollAnimation.setInterpolator(new AccelerateInterpolator(1.0f));
                    scrollAnimation.setAnimationListener(new ViewAnimationListener(bannerView));

                    // The Handler binds to the calling thread's looper, so this must run on a
                    // thread that has one, normally the main thread. The animation starts 20000 ms
                    // after the banner is added.
                    scrollHandler.postDelayed(new AnimateViewTask(bannerView, scrollAnimation), 20000);
                }
                break;
            case DOWN:
                if (ScreenChecks.isSmallScreen(activity)) {
                    Handler scrollHandler = new Handler();
                    TranslateAnimation scrollAnimation = new TranslateAnimation(
                            TranslateAnimation.RELATIVE_TO_SELF,
                            0,
                            TranslateAnimation.RELATIVE_TO_SELF,
                            0,
                            TranslateAnimation.RELATIVE_TO_SELF,
                            0,
                            TranslateAnimation.RELATIVE_TO_SELF,
                            1.0f
                    );
                    scrollAnimation.setDuration(500);
                    scrollAnimation.setInterpolator(new AccelerateInterpolator(1.0f));
                    scrollAnimation.setAnimationListener(new ViewAnimationListener(bannerView));

                    scrollHandler.postDelayed(new AnimateViewTask(bannerView, scrollAnimation), 20000);
                }
                break;
        }

        return true;
    }
}
