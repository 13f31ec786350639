/*
 * Holds one shared, volatile DefaultDispatcher and returns it as a zzb.
 */
package com.google.android.gms.internal.cloudmessaging;

import app.ads.support.DefaultDispatcher;

public final class zza {

    public static volatile DefaultDispatcher a = new DefaultDispatcher(null);

    public static zzb zza() {
        return a;
    }

}
