/*
 * Turns a stored request and config into a loading ad. It computes a size, creates the ad view
 * through parts.c, and wraps the view in a root layout. It then registers the view with an owner
 * built by parts.a and returns a future mapped through AdResultMapper. All inputs come from the
 * three constructor fields, and the zza argument is never read. Runnables are attached to the load
 * future through zze before the future is mapped and returned.
 */
package app.ads.support;

import android.widget.FrameLayout;

import com.google.android.gms.internal.ads.zzaep;
import com.google.android.gms.internal.ads.zzbbr;
import com.google.android.gms.internal.ads.zzbga;
import com.google.android.gms.internal.ads.zzbgl;
import com.google.android.gms.internal.ads.zzbof;
import com.google.android.gms.internal.ads.zzbol;
import com.google.android.gms.internal.ads.zzbps;
import com.google.android.gms.internal.ads.zzbqs;
import com.google.android.gms.internal.ads.zzckj;
import com.google.android.gms.internal.ads.zzckn;
import com.google.android.gms.internal.ads.zzcwl;
import com.google.android.gms.internal.ads.zzdqc;
import com.google.android.gms.internal.ads.zzdqh;
import com.google.android.gms.internal.ads.zzdqo;
import com.google.android.gms.internal.ads.zzdqy;
import com.google.android.gms.internal.ads.zzeec;
import com.google.android.gms.internal.ads.zzeev;
import com.google.android.gms.internal.ads.zzefd;
import com.google.android.gms.internal.ads.zzyx;
import com.google.android.gms.internal.ads.zzzy;

import webview.WebViewReference;

public final class AdViewFactory implements zzeec {

    public final zzcwl factories;
    public final zzdqo requestData;
    public final zzdqc adRequest;

    public AdViewFactory(final zzcwl components, final zzdqo rq, final zzdqc cfg) {
        factories = components;
        requestData = rq;
        adRequest = cfg;
    }

    @Override
    public final zzefd zza(final Object input) throws zzbgl {
        final zzcwl parts = factories;
        final zzdqo req = requestData;
        final zzdqc config = adRequest;
        final zzyx size = zzdqy.zzb(parts.b, config.zzt);
        final zzbga adView = parts.c.zza(size, config, req.zzb.zzb);
        adView.zzav(config.zzQ);
        // The zzbps root is used only when flag zzeX is on and config.zzab is set. In every other
        // case a zzckn wraps the view.
        final FrameLayout root = zzzy.zze().zzb(zzaep.zzeX).booleanValue() && config.zzab ? zzbps.zza(parts.b, adView.zzH(), config) : new zzckn(parts.b, adView.zzH(), parts.f.zza(config));
        zzbqs requestInfo = new zzbqs(req, config, null);
        // The same size value used to create the view is turned into the source's dimensions here
        // through zzdqy.zzc.
        final zzbol src = new zzbol(root, adView, new WebViewReference(adView), zzdqy.zzc(size));
        zzbof owner = parts.a.zzd(requestInfo, src);
        // The view is registered with the owner's zzi object before the WebViewEventListener is
        // attached on zzbbr.zzf.
        owner.zzi().zzi(adView, false, null);
        owner.zzd().zzh(new WebViewEventListener(adView), zzbbr.zzf);
        owner.zzi();
        final zzdqh settings = config.zzr;
        final zzefd future = zzckj.zzj(adView, settings.zzb, settings.zza);
        // WebViewRunnable is attached only when config.zzH is set, and always before
        // AdLoadRunnable.
        if (config.zzH) {
            future.zze(new WebViewRunnable(adView, 1), parts.e);
        }
        future.zze(new AdLoadRunnable(parts, adView, 3), parts.e);
        // The caller receives this mapped future, bound to owner, rather than the raw load future.
        return zzeev.zzi(future, new AdResultMapper(owner, 0), zzbbr.zzf);
    }
}
