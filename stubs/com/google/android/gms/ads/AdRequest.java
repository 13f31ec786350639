/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which can not be had here.
 * Only the members the app calls.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
