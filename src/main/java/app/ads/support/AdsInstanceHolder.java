package app.ads.support;

import com.google.android.gms.internal.ads.zzbiu;

/**
 * One shared instance, created when this class is first initialized.
 */
public final class AdsInstanceHolder {
    public static final zzbiu instance = new zzbiu();
}
