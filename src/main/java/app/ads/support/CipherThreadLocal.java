/*
 * Gives each thread its own lazily created AES/ECB/NOPADDING Cipher from zzepr.zza, because a
 * Cipher instance is not meant to be shared across threads.
 */
package app.ads.support;

import com.google.android.gms.internal.ads.zzepr;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

public final class CipherThreadLocal extends ThreadLocal {
    @Override
    public final Object initialValue() {
        try {
            return (Cipher) zzepr.zza.zza("AES/ECB/NOPADDING");
        } catch (GeneralSecurityException e) {
            // Wraps the failure in an unchecked exception, since initialValue cannot throw checked
            // ones.
            throw new IllegalStateException(e);
        }
    }
}
