package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's banner size (no ad service is rebuilt here), in dp.
 */
public final class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
