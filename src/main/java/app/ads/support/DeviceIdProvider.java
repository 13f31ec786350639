/*
 * Fallback function that ignores the incoming Throwable apart from casting it. It returns a zzdjd
 * whose only value is the Android ID, read from secure settings through the content resolver of
 * ctx.a.
 */
package app.ads.support;

import android.content.ContentResolver;
import android.provider.Settings;

import com.google.android.gms.internal.ads.zzdjc;
import com.google.android.gms.internal.ads.zzdjd;
import com.google.android.gms.internal.ads.zzebi;
import com.google.android.gms.internal.ads.zzzy;

public final class DeviceIdProvider implements zzebi {
    public final zzdjc context;

    public DeviceIdProvider(final zzdjc ctx) {
        context = ctx;
    }

    @Override
    public final Object zza(final Object input) {
        final zzdjc ctx = context;
        final Throwable t = (Throwable) input;
        zzzy.zza();
        ContentResolver contentResolver = ctx.a.getContentResolver();
        // With no content resolver, the ID is null instead of the call failing.
        String id = contentResolver == null ? null : Settings.Secure.getString(contentResolver, "android_id");
        return new zzdjd(null, id);
    }
}
