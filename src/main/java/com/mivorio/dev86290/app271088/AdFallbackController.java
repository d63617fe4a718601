/*
 * Keeps one static object per banner ad network, forwards Activity start, resume and pause to each
 * one that exists, and picks a fallback banner when a host asks for one. All state is static, so
 * every controller and every caller of the notify methods share the same network objects and the
 * same fallback position. showNextFallback moves that position forward and searches up to
 * networkCount; a chosen banner has its layout swapped into the given container. resetFallback
 * rewinds the position so the next search starts over.
 */
package com.mivorio.dev86290.app271088;

import android.app.Activity;
import android.view.View;

public final class AdFallbackController implements BannerHost {

	/**
	 * Gates the only selection branch in showNextFallback and the first term of networkCount.
	 */
	private static final boolean leadBoltEnabled = false;
	private static final boolean debugMode = false;
	
	/**
	 * Static, so one network object per type is shared by every controller; each notify method
	 * skips any that is still null.
	 */
	private static AdmobNetwork admobNetwork;
	private static InmobiNetwork inmobiNetwork;
	private static MillennialNetwork millennialNetwork;
	private static MopubNetwork mopubNetwork;
	private static LeadBoltNetwork leadBoltNetwork;
	private static DefaultBanner airpushNetwork;
	private static NullNetwork nullNetwork;
	private static ExtraNetwork extraNetwork;
	
	private static int admobId = -1;
	private static int inmobiId = -1;
	private static int millennialId = -1;
	private static int mopubId = -1;
	private static int leadBoltId = 0;
	private static int airpushId = -1;
	private static int nullNetworkId = -1;
	private static int extraId1 = -1;
	private static int extraId2 = -1;
	private static int extraId3 = -1;
	private static int extraId4 = -1;
	private static int extraId5 = -1;
	private static int extraId6 = -1;
	private static int extraId7 = -1;
	private static int extraId8 = -1;
	private static int extraId9 = -1;
	
	/**
	 * Fallback position shared by all controllers; showNextFallback bumps it before searching and
	 * resetFallback sets it back to 0.
	 */
	private static int fallbackIndex;
	private static boolean initialized = false;
	/**
	 * Upper bound of the search; with leadBoltEnabled false this is max(0, 7) = 7.
	 */
	private static final int networkCount = Math.max((leadBoltEnabled ? 1 : 0), 7);
	
	/**
	 * Forwards start to each existing network in a fixed order, the same order that notifyResume
	 * and notifyPause use.
	 */
	static void notifyStart(Activity activity) {
		if (admobNetwork != null) {
			admobNetwork.onActivityStart(activity);
		}
		if (inmobiNetwork != null) {
			inmobiNetwork.onActivityStart(activity);
		}
		if (millennialNetwork != null) {
			millennialNetwork.onActivityStart(activity);
		}
		if (mopubNetwork != null) {
			mopubNetwork.onActivityStart(activity);
		}
		if (leadBoltNetwork != null) {
			leadBoltNetwork.onActivityStart(activity);
		}	
		if (airpushNetwork != null) {
			airpushNetwork.onActivityStart(activity);
		}
		if (nullNetwork != null) {
			nullNetwork.onActivityStart(activity);
		}
		if (extraNetwork != null) {
			extraNetwork.onActivityStart(activity);
		}
	}
	
	static void visitNetworks() {
		if (admobNetwork != null) {
			AdmobNetwork network = admobNetwork;
		}
		if (inmobiNetwork != null) {
			InmobiNetwork network = inmobiNetwork;
		}
		if (millennialNetwork != null) {
			MillennialNetwork network = millennialNetwork;
		}
		if (mopubNetwork != null) {
			MopubNetwork network = mopubNetwork;
		}
		if (leadBoltNetwork != null) {
			LeadBoltNetwork network = leadBoltNetwork;
		}
		if (airpushNetwork != null) {
			DefaultBanner network = airpushNetwork;
		}
		if (nullNetwork != null) {
			NullNetwork network = nullNetwork;
		}
		if (extraNetwork != null) {
			ExtraNetwork network = extraNetwork;
		}
	}
	
	static void notifyResume(Activity activity) {
		if (admobNetwork != null) {
			admobNetwork.onActivityResume(activity);
		}
		if (inmobiNetwork != null) {
			inmobiNetwork.onActivityResume(activity);
		}
		if (millennialNetwork != null) {
			millennialNetwork.onActivityResume(activity);
		}
		if (mopubNetwork != null) {
			mopubNetwork.onActivityResume(activity);
		}
		if (leadBoltNetwork != null) {
			leadBoltNetwork.onActivityResume(activity);
		}
		if (airpushNetwork != null) {
			airpushNetwork.onActivityResume(activity);
		}
		if (nullNetwork != null) {
			nullNetwork.onActivityResume(activity);
		}
		if (extraNetwork != null) {
			extraNetwork.onActivityResume(activity);
		}
	}
	
	static void notifyPause(Activity activity) {
		if (admobNetwork != null) {
			admobNetwork.onActivityPause(activity);
		}
		if (inmobiNetwork != null) {
			inmobiNetwork.onActivityPause(activity);
		}
		if (millennialNetwork != null) {
			millennialNetwork.onActivityPause(activity);
		}
		if (mopubNetwork != null) {
			mopubNetwork.onActivityPause(activity);
		}
		if (leadBoltNetwork != null) {
			leadBoltNetwork.onActivityPause(activity);
		}
		if (airpushNetwork != null) {
			airpushNetwork.onActivityPause(activity);
		}
		if (nullNetwork != null) {
			nullNetwork.onActivityPause(activity);
		}
		if (extraNetwork != null) {
			extraNetwork.onActivityPause(activity);
		}
	}

	@Override
	public void showNextFallback(View containerView) {
		// A null container does nothing and leaves the fallback position unchanged.
		if (containerView != null) {
			// The position is saved before the search, so starting from 0 this call searches 1
			// through 7 and the next call starts at 2.
			int i = fallbackIndex + 1;
			fallbackIndex = i;
			BannerView adView = null;		
	        for (; i <= networkCount; ++i) {
	        	if (leadBoltEnabled && (i == -1)) {
	        		if (leadBoltNetwork == null) {
	        			leadBoltNetwork = new LeadBoltNetwork();
	        		}
	        		adView = leadBoltNetwork;
	        		break;
	        	}
	        }
	        
	        if (adView != null) {
	        	// A chosen banner gets this controller as its host and is marked visible before
	        	// its layout is swapped in.
	        	adView.host = this;
		        adView.visible = true;
	        }
	        
	        if (adView != null) {
	        	int layoutId = adView.getLayoutId();
	        	View adContainer = ViewReplacer.replaceWithLayout(containerView, layoutId);
	        	// setupView runs only when ViewReplacer returns the new container.
	        	if (adContainer != null) {
	        		adView.setupView(adContainer);
	        	}
	        }
		}
	}

	@Override
	public void resetFallback() {
		fallbackIndex = 0;
	}
}
