/*
 * Adapter whose single field t is read as a different type in each role. t is an
 * OnTokenCanceledListener for onSuccess, a zzyz passed to zzacc in zza_6, and a zzavt that
 * receives either an error or a ParcelFileDescriptor through the zzeer callbacks.
 */
package app.ads.support;

import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.google.android.gms.ads.internal.util.zzaq;
import com.google.android.gms.ads.internal.util.zze;
import com.google.android.gms.internal.ads.zzacc;
import com.google.android.gms.internal.ads.zzavt;
import com.google.android.gms.internal.ads.zzdnh;
import com.google.android.gms.internal.ads.zzeer;
import com.google.android.gms.internal.ads.zzyz;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.OnTokenCanceledListener;

public final class TokenCallbackAdapter implements zzeer, zzdnh, OnSuccessListener {

    public final Object t;

    public TokenCallbackAdapter(final Object t) {
        this.t = t;
    }

    /**
     * Has the same effect as the Object constructor. Overload resolution picks it for arguments
     * statically typed as zzyz.
     */
    public TokenCallbackAdapter(final zzyz t) {
        this.t = t;
    }

    @Override
    public final void onSuccess(final Object result) {
        final Void m = (Void) result;
        ((OnTokenCanceledListener) this.t).onCanceled();
    }

    @Override
    public final void zza_6(Object o) throws RemoteException {
        ((zzacc) o).zze((zzyz) t);
    }

    @Override
    public final void zza(Throwable t) {
        // Converts the Throwable with zzaq.zza before sending it. A RemoteException from the send
        // is logged and not rethrown.
        try {
            ((zzavt) this.t).zzf(zzaq.zza(t));
        } catch (RemoteException e) {
            zze.zzb("Service can't call client", e);
        }
    }

    @Override
    public final void zzb(Object result) {
        ParcelFileDescriptor descriptor = (ParcelFileDescriptor) result;
        // Follows the same rule as zza: a RemoteException on delivery is only logged.
        try {
            ((zzavt) t).zze(descriptor);
        } catch (RemoteException e) {
            zze.zzb("Service can't call client", e);
        }
    }
}
