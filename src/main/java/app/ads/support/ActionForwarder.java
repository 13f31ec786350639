/*
 * Forwards the zzf callback to the wrapped zzckj by calling zzb on its b field, and keeps no other
 * state.
 */
package app.ads.support;

import com.google.android.gms.ads.internal.overlay.zzw;
import com.google.android.gms.internal.ads.zzckj;

public final class ActionForwarder implements zzw {

    public final zzckj host;

    public ActionForwarder(final zzckj h) {
        this.host = h;
    }

    @Override
    public final void zzf() {
        this.host.b.zzb();
    }
}
