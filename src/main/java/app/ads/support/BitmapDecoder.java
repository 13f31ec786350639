/*
 * Builds a bitmap from a zzy's byte payload through decoder.a. The BitmapFactory.Options passed in
 * are configured from the stored density and premium flag. When flag zzei is on, a first
 * bounds-only call picks a power-of-two downsampling factor before the final call.
 */
package app.ads.support;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.google.android.gms.internal.ads.zzaep;
import com.google.android.gms.internal.ads.zzcgw;
import com.google.android.gms.internal.ads.zzebi;
import com.google.android.gms.internal.ads.zzy;
import com.google.android.gms.internal.ads.zzzy;

public final class BitmapDecoder implements zzebi {
    public final zzcgw decoder;
    public final double density;
    public final boolean premium;

    public BitmapDecoder(final zzcgw decoderFactory, final double density, final boolean premium) {
        this.decoder = decoderFactory;
        this.density = density;
        this.premium = premium;
    }

    @Override
    public final Object zza(final Object input) {
        zzy data = (zzy) input;
        zzcgw factory = decoder;
        final byte[] bytes = data.zzb;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Scales density by the 160 dpi baseline and truncates. For example, density 2.0 gives
        // inDensity 320.
        options.inDensity = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
        if (!premium) {
            // Non-premium requests ask for the 16-bit RGB_565 config. Premium requests keep the
            // platform default.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
        }
        if (zzzy.zze().zzb(zzaep.zzei).booleanValue()) {
            // The first call runs with inJustDecodeBounds set, and the pixel count is then read
            // from outWidth and outHeight. A count of zero or less leaves inSampleSize at its
            // default.
            options.inJustDecodeBounds = true;
            factory.a(bytes, options);
            options.inJustDecodeBounds = false;
            int i2 = options.outWidth * options.outHeight;
            if (i2 > 0) {
                // Division binds before the shift, so this is 1 << ((33 - leadingZeros) / 2),
                // using the pixel budget from flag zzej. For example, with a budget of 1,000,000
                // and a 2000x2000 image: (4,000,000-1)/1,000,000 = 3, which has 30 leading zeros,
                // and (33-30)/2 = 1, so the sample size is 2.
                options.inSampleSize = 1 << (33 - Integer.numberOfLeadingZeros((i2 - 1) / zzzy.zze().zzb(zzaep.zzej).intValue())) / 2;
            }
        }
        return factory.a(bytes, options);
    }
}
