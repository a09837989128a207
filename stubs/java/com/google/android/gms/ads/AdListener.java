/*
 * Stand-in for the ad SDK's AdListener (com.google.android.gms.ads), which can't be had here.
 * No ads are shown, so nothing ever calls these callbacks; they do nothing.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    /**
     * Only onAdClosed exists here, while the SDK's AdListener also has onAdLoaded, onAdOpened,
     * onAdClicked and other callbacks.
     */
    public void onAdClosed() {
    }
}
