/*
 * When the ad inspector closes, this looks up the shared zzacx instance and hands the close result
 * to the OnAdInspectorClosedListener held in its f field.
 */
package app.ads.support;

import com.google.android.gms.ads.AdInspectorError;
import com.google.android.gms.ads.OnAdInspectorClosedListener;
import com.google.android.gms.internal.ads.zzabv;
import com.google.android.gms.internal.ads.zzacx;
import com.google.android.gms.internal.ads.zzym;

import javax.annotation.Nullable;

public final class AdInspectorCloseListener extends zzabv {

    @Override
    public final void zze(@Nullable zzym error) {
        final zzacx instance = zzacx.zza();
        OnAdInspectorClosedListener listener = instance.f;
        // If no listener is registered, the close event is dropped.
        if (listener != null) {
            // A null error stays null. Otherwise its zza, zzb and zzc are copied, in that order,
            // into a public AdInspectorError.
            listener.onAdInspectorClosed(error == null ? null : new AdInspectorError(error.zza, error.zzb, error.zzc));
        }
    }
}
