package app.ads.support;

import com.google.android.gms.internal.ads.zzbnw;

/**
 * One shared instance, created eagerly at class initialization.
 */
public final class AdsFactoryHolder {
    public static final zzbnw instance = new zzbnw();
}
