/*
 * Passes each list it receives through zzb, unchanged, to callback.a. It holds no other state.
 */
package app.ads.support;

import com.google.android.gms.internal.ads.zzame;
import com.google.android.gms.internal.ads.zzamk;
import com.google.android.gms.internal.ads.zzcpm;

import java.util.List;

public final class ListForwarder extends zzamk {

    public final zzcpm callback;

    public ListForwarder(final zzcpm cb) {
        this.callback = cb;
    }

    @Override
    public final void zzb(List<zzame> list) {
        this.callback.a(list);
    }
}
