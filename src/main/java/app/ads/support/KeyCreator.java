/*
 * Key factory registered for zzefx. It casts the input to zzelq and builds a zzeph from
 * key.zzc().zzy(), so any other input type throws ClassCastException.
 */
package app.ads.support;

import com.google.android.gms.internal.ads.zzefx;
import com.google.android.gms.internal.ads.zzegh;
import com.google.android.gms.internal.ads.zzelq;
import com.google.android.gms.internal.ads.zzeph;

import java.security.GeneralSecurityException;

public final class KeyCreator extends zzegh {

    public KeyCreator() {
        super(zzefx.class);
    }

    @Override
    public final Object zzb(final Object input) throws GeneralSecurityException {
        final zzelq key = (zzelq) input;
        return new zzeph(key.zzc().zzy());
    }
}
