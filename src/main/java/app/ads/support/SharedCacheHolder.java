/*
 * Holds one shared zzdri instance, created when this class loads.
 */
package app.ads.support;

import com.google.android.gms.internal.ads.zzdri;

public final class SharedCacheHolder {
    public static final zzdri instance = new zzdri();
}
