/*
 * Stand-in for the ad service's AdListener (com.google.android.gms.ads), which can't be had here.
 * Only the callbacks the app overrides; each does nothing.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
