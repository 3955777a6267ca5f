package com.lansavel;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

/**
 * AdListener whose callbacks all do nothing, so ad events change no app state.
 */
public class ToastAdListener extends AdListener {

    private Context mContext;

    /**
     * Constructs a ToastAdListener with the specified context.
     */
    public ToastAdListener(Context context) {
        mContext = context;
    }

    // Implement each supported AdListener method.

    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // Load failures pass silently, whatever the error code.
    }

    @Override
    public void onAdOpened() {
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onAdLeftApplication() {
    }

}
