/*
 * Hostname verifier that passes each check to HttpsURLConnection's default verifier, looked up
 * again on every call, so a later change to that default takes effect.
 */
package app.util;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public final class CheckedHostnameVerifier implements HostnameVerifier
{
    public static final CheckedHostnameVerifier INSTANCE = new CheckedHostnameVerifier();

    @Override
    public boolean verify(String hostname, SSLSession sslSession)
    {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
    }
}
