/*
 * Future callback that only logs whether a cache-hit notification succeeded or failed. Neither the
 * Throwable nor the Void result is used beyond that.
 */
package app.ads.support;

import com.google.android.gms.ads.internal.util.zze;
import com.google.android.gms.internal.ads.zzeer;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

public final class CacheHitNotifier implements zzeer {

    @Override
    public final void zza(Throwable t) {
        zze.zza("Notification of cache hit failed.");
    }

    @Override
    public final void zzb(@NullableDecl final Object result) {
        final Void unused = (Void) result;
        zze.zza("Notification of cache hit successful.");
    }
}
