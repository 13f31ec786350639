/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which can not be had here.
 * Only the members the app calls.
 */
package com.google.android.gms.ads.initialization;

/** The app never reads the status, so it has no members. */
public interface InitializationStatus {
}
