/*
 * Immutable value that holds a client version string and two flags and exposes them through the
 * zzdyi accessors zza, zzb and zzc. equals, hashCode and toString are all built from these three
 * fields, so two instances with equal fields compare equal and hash alike.
 */
package app.ads.support;

import com.google.android.gms.internal.ads.zzdyi;

public final class AdShieldOptions extends zzdyi {

    public final String clientVersion;
    public final boolean shouldGetAdvertisingId;
    public final boolean isGooglePlayServicesAvailable;

    public AdShieldOptions(final String clientVersion, final boolean shouldGetAdvertisingId, final boolean isGooglePlayServicesAvailable) {
        this.clientVersion = clientVersion;
        this.shouldGetAdvertisingId = shouldGetAdvertisingId;
        this.isGooglePlayServicesAvailable = isGooglePlayServicesAvailable;
    }

    @Override
    public final boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        // Accepts any zzdyi, not only this class, and compares through its accessors.
        // clientVersion must be non-null here, or this throws NullPointerException.
        if (obj instanceof zzdyi) {
            zzdyi other = (zzdyi) obj;
            if (this.clientVersion.equals(other.zza()) && this.shouldGetAdvertisingId == other.zzb() && this.isGooglePlayServicesAvailable == other.zzc()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Mixes the fields with the multiplier 1000003 and maps booleans to 1231 for true and 1237
        // for false. For example, a version with hash h and both flags true gives
        // ((((h^1000003)*1000003)^1231)*1000003)^1231.
        return ((((this.clientVersion.hashCode() ^ 1000003) * 1000003) ^ (true != this.shouldGetAdvertisingId ? 1237 : 1231)) * 1000003) ^ (true != this.isGooglePlayServicesAvailable ? 1237 : 1231);
    }

    @Override
    public final String toString() {
        String str = this.clientVersion;
        boolean z = this.shouldGetAdvertisingId;
        boolean z2 = this.isGooglePlayServicesAvailable;
        // The capacity is the version's length plus room for the fixed text. String.valueOf lets a
        // null version print as "null" instead of throwing.
        return new StringBuilder(String.valueOf(str).length() + 99).append("AdShield2Options{clientVersion=").append(str).append(", shouldGetAdvertisingId=").append(z).append(", isGooglePlayServicesAvailable=").append(z2).append("}").toString();
    }

    @Override
    public final String zza() {
        return this.clientVersion;
    }

    @Override
    public final boolean zzb() {
        return this.shouldGetAdvertisingId;
    }

    @Override
    public final boolean zzc() {
        return this.isGooglePlayServicesAvailable;
    }
}
