/*
 * Deferred load step. When invoked, it ignores its parameter and calls handler.b.zzb with the
 * request data, config and signals captured at construction. zzczb and zzdqz propagate to the
 * caller.
 */
package app.ads.support;

import com.google.android.gms.internal.ads.zzcvn;
import com.google.android.gms.internal.ads.zzczb;
import com.google.android.gms.internal.ads.zzdal;
import com.google.android.gms.internal.ads.zzdqc;
import com.google.android.gms.internal.ads.zzdqo;
import com.google.android.gms.internal.ads.zzdqz;
import com.google.android.gms.internal.ads.zzdtv;

public final class LoadTask implements zzdtv {

    public final zzcvn signals;
    public final zzdal handler;
    public final zzdqo requestData;
    public final zzdqc adRequest;

    /**
     * The constructor takes arguments in a different order from the fields: loader, request data,
     * config, then signals.
     */
    public LoadTask(final zzdal loader, final zzdqo rd, final zzdqc config, final zzcvn sig) {
        handler = loader;
        requestData = rd;
        adRequest = config;
        signals = sig;
    }

    @Override
    public final Object zza(final Object param) throws zzczb, zzdqz {
        return handler.b.zzb(requestData, adRequest, signals);
    }
}
