/*
 * Callable that builds a value snapshot when called, choosing the source type by kind. With kind
 * 0, it reads the device audio state through ((zzdey) source).b into a zzdez. With any other kind,
 * it builds a zzdhz from four query strings and an optional timeout taken from a zzdhy.
 */
package app.ads.support;

import android.media.AudioManager;

import com.google.android.gms.ads.internal.zzs;
import com.google.android.gms.internal.ads.zzaep;
import com.google.android.gms.internal.ads.zzdey;
import com.google.android.gms.internal.ads.zzdez;
import com.google.android.gms.internal.ads.zzdhy;
import com.google.android.gms.internal.ads.zzdhz;
import com.google.android.gms.internal.ads.zzzy;

import java.util.concurrent.Callable;

public final class ProbeCallable implements Callable {
    public final int kind;
    public final Object source;

    public ProbeCallable(final Object src, final int mode) {
        kind = mode;
        source = src;
    }

    @Override
    public final Object call() {
        final int kind = this.kind;
        switch (kind) {
            default:
                // If the zzb check on c fails, every field of the result is null, including the
                // timeout.
                if (!((zzdhy) source).a.zzb(((zzdhy) source).c)) {
                    return new zzdhz(null, null, null, null, null);
                }

                String query = ((zzdhy) source).a.zzj(((zzdhy) source).c);
                if (query == null) {
                    // Null answers become empty strings, so only the timeout can still be null
                    // after a passing check.
                    query = "";
                }

                String query2 = ((zzdhy) source).a.zzk(((zzdhy) source).c);
                if (query2 == null) {
                    query2 = "";
                }
                String query3 = ((zzdhy) source).a.zzl(((zzdhy) source).c);
                if (query3 == null) {
                    query3 = "";
                }
                String query4 = ((zzdhy) source).a.zzm(((zzdhy) source).c);
                if (query4 == null) {
                    query4 = "";
                }

                Long timeout = null;
                // The timeout is read from flag zzaa only when the second string is exactly
                // TIME_OUT. For example, an empty second string leaves it null.
                if (("TIME_OUT").equals(query2)) {
                    timeout = zzzy.zze().zzb(zzaep.zzaa);
                }

                return new zzdhz(query, query2, query3, query4, timeout);
            case 0:
                final AudioManager audioManager = (AudioManager) ((zzdey) source).b.getSystemService("audio");
                // Passes mode, music-active, speakerphone, volume of stream type 3, ringer mode
                // and volume of stream type 2 in that constructor order, followed by two values
                // from zzs.zzh().
                return new zzdez(audioManager.getMode(), audioManager.isMusicActive(), audioManager.isSpeakerphoneOn(), audioManager.getStreamVolume(3), audioManager.getRingerMode(), audioManager.getStreamVolume(2), zzs.zzh().zzb(), zzs.zzh().zzd());
        }
    }
}
