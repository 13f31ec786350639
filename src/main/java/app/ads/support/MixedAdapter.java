/*
 * One adapter type that serves several unrelated callback interfaces, with each role reading the
 * single field t as a different type. t is a FirebaseMessaging for onSuccess, a JTS Geometry for
 * findDistanceAlongLine, a zzdpp for zza(zzdnr), a zzym or Context for zza_6, a URL string for the
 * connection opener, and a zzvd for zzvz callbacks. Each method casts t, so it must be built with
 * the t that matches the interface in use. kind matters only to zza_6.
 */
package app.ads.support;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.ads.internal.zzs;
import com.google.android.gms.internal.ads.zzaeh;
import com.google.android.gms.internal.ads.zzaep;
import com.google.android.gms.internal.ads.zzbbe;
import com.google.android.gms.internal.ads.zzbbf;
import com.google.android.gms.internal.ads.zzbfl;
import com.google.android.gms.internal.ads.zzbte;
import com.google.android.gms.internal.ads.zzbup;
import com.google.android.gms.internal.ads.zzbys;
import com.google.android.gms.internal.ads.zzdnh;
import com.google.android.gms.internal.ads.zzdnr;
import com.google.android.gms.internal.ads.zzdns;
import com.google.android.gms.internal.ads.zzdpp;
import com.google.android.gms.internal.ads.zzear;
import com.google.android.gms.internal.ads.zztd;
import com.google.android.gms.internal.ads.zzue;
import com.google.android.gms.internal.ads.zzvd;
import com.google.android.gms.internal.ads.zzvz;
import com.google.android.gms.internal.ads.zzym;
import com.google.android.gms.internal.ads.zzzy;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import messaging.AutoInitTask;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.LineSegment;
import org.locationtech.jts.linearref.LinearIterator;

public final class MixedAdapter implements zzear, zzbys, zzue, zzdnh, zzdns, OnSuccessListener {

    /**
     * Read only by zza_6 and fixed at construction.
     */
    public final int kind;
    /**
     * Unlike kind, this field is not final. Every method casts it to the type its role expects.
     */
    public Object t;

    public MixedAdapter(final Object t, final int mode) {
        this.kind = mode;
        this.t = t;
    }

    @Override
    public final void onSuccess(final Object result) {
        final FirebaseMessaging firebaseMessaging = (FirebaseMessaging) t;
        final AutoInitTask task = (AutoInitTask) result;
        // The task starts only if auto-init is enabled when the callback fires. Otherwise nothing
        // is started and nothing is deferred.
        if (firebaseMessaging.isAutoInitEnabled()) {
            task.start();
        }
    }

    // Distance along the line to the closest point that lies beyond the given minimum distance.
    public final double findDistanceAlongLine(final Coordinate p, final double Z) {
        LineSegment l = new LineSegment();
        LinearIterator li = new LinearIterator((Geometry) t);
        // result starts at Z, so when no projected position lies strictly past Z, the method
        // returns Z itself.
        double minDistance = Double.MAX_VALUE;
        double result = Z;
        double segmentStart = 0.0;
        while (li.hasNext()) {
            // End-of-line positions are skipped, so segmentStart adds only real segment lengths,
            // accumulated across all component lines.
            if (!li.isEndOfLine()) {
                l.p0 = li.getSegmentStart();
                l.p1 = li.getSegmentEnd();
                final double dist = l.distance(p);
                final double frac = l.projectionFactor(p);
                // Clamps the projection to the segment. For example, on (0,0)-(10,0) with p=(3,1)
                // the factor is 0.3, which gives 3 plus segmentStart. A projection past the end
                // counts the full length.
                final double dist_along = segmentStart + (frac <= 0.0 ? 0.0 : frac <= 1.0 ? l.getLength() * frac : l.getLength());
                // Strict < keeps the earliest segment on ties. With Z=5 the example above is
                // rejected, while Z=2 accepts it at 3.
                if ((dist < minDistance) && (dist_along > Z)) {
                    minDistance = dist;
                    result = dist_along;
                }
                segmentStart = segmentStart + l.getLength();
            }
            li.next();
        }
        return result;
    }

    @Override
    public final zzbte zza(zzdnr input) {
        return ((zzdpp) t).a(input);
    }

    @Override
    public final void zza_6(Object o) throws RemoteException {
        // Any kind other than 1, including 0, takes the default branch.
        switch (kind) {
            default:
                ((zztd) o).zzd((zzym) t);
                break;
            case 1:
                ((zzbup) o).zzbp((Context) t);
                break;
        }

    }

    @Override
    public final URLConnection zza() {
        try {
            String url = (String) t;
            int ignored = zzbfl.zzd;
            zzs.zzo();
            zzaeh<Integer> timeoutFlag = zzaep.zzv;
            // The timeout from flag zzv is applied to both connect and read on every hop.
            int timeoutMs = zzzy.zze().zzb(timeoutFlag).intValue();
            int maxRedirects = 20;
            HttpURLConnection urlConnection;
            String protocol;
            URL urlObj = new URL(url);
            int redirects = 0;
            while (redirects < maxRedirects) {
                URLConnection urlConnection2 = urlObj.openConnection();
                urlConnection2.setConnectTimeout(timeoutMs);
                urlConnection2.setReadTimeout(timeoutMs);
                // URLs whose connection is not HTTP are refused before any request is made.
                if (!(urlConnection2 instanceof HttpURLConnection)) {
                    throw new IOException("Invalid protocol.");
                }
                urlConnection = (HttpURLConnection) urlConnection2;
                zzbbe zzbbeVar = new zzbbe(null);
                zzbbeVar.zza(urlConnection, null);
                // Redirects are followed by hand, so each hop's scheme is checked and counted
                // below.
                urlConnection.setInstanceFollowRedirects(false);
                int responseCode = urlConnection.getResponseCode();
                zzbbeVar.zzc(urlConnection, responseCode);
                // Any 3xx status counts as a redirect. For example, 302 / 100 = 3.
                if (responseCode / 100 == 3) {
                    String headerField = urlConnection.getHeaderField("Location");
                    if (headerField == null) {
                        throw new IOException("Missing Location header in redirect");
                    }
                    URL url2 = new URL(urlObj, headerField);
                    protocol = url2.getProtocol();
                    if (protocol == null) {
                        throw new IOException("Protocol is null");
                    }
                    if (!protocol.equals("http") && !protocol.equals("https")) {
                        throw new IOException(protocol.length() != 0 ? "Unsupported scheme: ".concat(protocol) : new String("Unsupported scheme: "));
                    }
                    zzbbf.zzd(headerField.length() != 0 ? "Redirecting to ".concat(headerField) : new String("Redirecting to "));
                    // Each redirect response is disconnected before the next hop. Only the
                    // returned connection is left open for the caller.
                    urlConnection.disconnect();
                    urlObj = url2;
                    redirects++;
                } else {
                    // Returns the first non-3xx response, including 4xx and 5xx, without reading
                    // its body.
                    return urlConnection;
                }
            }
            // Reached after 20 redirect responses. The URL named by the 20th is never requested.
            throw new IOException("Too many redirects (20)");
        } catch (Throwable e) {
            // IOException and MalformedURLException pass through unchanged and undeclared.
            throw sneakyThrow(e);
        }
    }

    @Override
    public final void zza(zzvz callback) {
        // Hands the stored zzvd to the callback's zzk.
        callback.zzk((zzvd) t);
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown as it is. The
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
