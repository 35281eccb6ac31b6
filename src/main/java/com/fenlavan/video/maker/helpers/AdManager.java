package com.fenlavan.video.maker.helpers;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.AdView;

/**
 * Ads for every screen: banner views and the interstitial placements. The app's buttons act only in
 * {@link AdCallback#onAdDismissed()}, so every event ends there, whether or not an ad was shown.
 * With the Mobile Ads stand-in no ad ever loads.
 */
public class AdManager {

    /** What a screen hears back from an ad event. */
    public interface AdCallback {
        /** The event is over (ad closed, or no ad shown): the screen carries on. */
        void onAdDismissed();

        default void onAdAction(int adAction) {
        }

        default void onAdShown() {
        }
    }

    private final Activity activity;
    private final AdCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AdManager(Activity activity, AdCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * A banner ("BANNER") or medium rectangle ("RECT") view to add to a layout, or null for any
     * other kind.
     */
    public View createBannerAd(String kind) {
        if (!"BANNER".equals(kind) && !"RECT".equals(kind)) {
            return null;
        }
        return new AdView(activity);
    }

    /**
     * The placement {@code event} (0 = back, other ids per screen button). No interstitial is loaded,
     * so the callback's onAdDismissed runs next on the main thread.
     */
    public void trackAdEvent(int event) {
        mainHandler.post(callback::onAdDismissed);
    }
}
