package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's listener (no ad service is rebuilt here). Callers override the
 * callbacks they need; both do nothing by default.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
