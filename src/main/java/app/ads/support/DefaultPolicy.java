/*
 * Stateless implementation of three callback interfaces, shared as three constants that behave
 * identically. zza_6 calls zzK on a zzbvt, zza ignores both of its arguments, and zza_4 returns -1
 * boxed as an Integer.
 */
package app.ads.support;

import android.content.Context;

import com.google.android.gms.internal.ads.zzbvt;
import com.google.android.gms.internal.ads.zzbys;
import com.google.android.gms.internal.ads.zzcco;
import com.google.android.gms.internal.ads.zzeca;

public final class DefaultPolicy implements zzbys, zzcco, zzeca {

    public static final DefaultPolicy primary = new DefaultPolicy();
    public static final DefaultPolicy secondary = new DefaultPolicy();
    public static final DefaultPolicy tertiary = new DefaultPolicy();

    @Override
    public void zza_6(Object o) {
        ((zzbvt) o).zzK();
    }

    @Override
    public void zza(boolean z, Context context) {
    }

    @Override
    public Object zza_4() {
        return -1;
    }
}
