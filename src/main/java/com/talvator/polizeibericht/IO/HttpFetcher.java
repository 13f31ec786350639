/*
 * Opens HTTP(S) connections to a number of police and government sites, adapting the URL and
 * request headers to the host being contacted. openConnection first rewrites the URL for some
 * hosts. It then loops: each pass opens one connection with the configured timeouts and headers,
 * follows 301, 302 and 303 redirects by hand, and stops at any other status. Some hosts first get
 * a preload page whose cookie is copied into the request, while ag.ch requests are set up as POST
 * and handed back unsent. Transient TLS, socket and I/O failures wait one second and recurse,
 * counting attempts in the instance field retryCount, which the recursion shares.
 */
package com.talvator.polizeibericht.IO;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.talvator.polizeibericht.Statics;
import com.talvator.polizeibericht.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLProtocolException;

import org.jsoup.HttpStatusException;

/**
 * Retry state lives in an instance field, so concurrent calls on one instance share one count.
 */
public final class HttpFetcher {

    /**
     * Counts failed attempts across the recursive retries in openConnection. It is set back to 0
     * whenever a call finishes, whether or not it succeeded.
     */
    public int retryCount = 0;

    /**
     * Returns a connection that has already received a response, except for ag.ch POST requests.
     * Returns null after too many retries, when interrupted while waiting to retry, or on setup
     * errors. Throws PageGoneException on 404 or 410.
     */
    public final URLConnection openConnection(String url) throws PageGoneException {
        // Trace of the limit: failures raise the count to 1, 2, 3 and 4 across nested calls, and
        // the call that sees 4 returns null here, so at most four connection attempts are made
        // before null comes back up through each level.
        if(retryCount > 3)
            return null;

        // Accept all cookies for the connections opened here
        CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
        // setDefault replaces the process-wide cookie handler, so each call starts with a fresh,
        // empty cookie store and drops cookies kept by earlier calls.
        CookieHandler.setDefault(cookieManager);

        if(url.startsWith("http://so.ch/")) {
            url = url.replace("http://", "https://");
        } else if(url.startsWith("https://shpol.ch")) {
            url = url.replace("https://", "https://www.");
        } else if (url.startsWith("https://www.ne.ch/autorites/DESC/PONE/medias/Pages")) {
            try {
                String[] urlSplitted = url.split("/");
                // Only the last path segment is form-encoded, so a page name such as "Accident
                // 1.aspx" becomes "Accident+1.aspx" while the earlier segments stay as they are.
                urlSplitted[urlSplitted.length-1] = URLEncoder.encode(urlSplitted[urlSplitted.length-1], "utf-8");
                url = TextUtils.join("/", urlSplitted);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if (url.startsWith("https://www.sg.ch")) {
            url = url.replace(" ", "%20");
        } else if (url.startsWith("https://www.europol")) {
            url = url + "?cookies=disabled";
        }

        HttpURLConnection urlConnection = null;

        // This needs to be outside the try ... catch block because we need to access it
        String preloadUrl = "";

        // Each pass opens exactly one hop. A redirect continues the loop with the new URL, and any
        // other status breaks out to the shared exit.
        while (true) {
            try {
                URL urlObj = new URL(url);
                if(url.startsWith("https:")) {
                    // Below Android O, the socket factory from TLSSocketFactory is installed. Its
                    // constructor is the source of the NoSuchAlgorithmException and
                    // KeyManagementException caught below. On O and later, the platform default is
                    // kept.
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        TLSSocketFactory tlsSafeFactory = new TLSSocketFactory();
                        HttpsURLConnection httpsConnection = (HttpsURLConnection) urlObj.openConnection();
                        httpsConnection.setSSLSocketFactory(tlsSafeFactory);
                        urlConnection = httpsConnection;
                    } else {
                        urlConnection = (HttpsURLConnection) urlObj.openConnection();
                    }
                } else {
                    urlConnection = (HttpURLConnection) urlObj.openConnection();
                }

                urlConnection.setConnectTimeout(Statics.NETWORK_TIMEOUT);
                urlConnection.setReadTimeout(Statics.NETWORK_READTIMEOUT);
                urlConnection.setRequestProperty("User-Agent", Statics.NETWORK_HTTP_USERAGENT);
                urlConnection.setRequestProperty("Referer", Statics.NETWORK_HTTP_REFERRER);
                // Because redirects are handled manually, every hop receives the same timeouts and
                // headers set above.
                urlConnection.setInstanceFollowRedirects(false); // We need to handle redirects here

                // This feed is requested in French through the Accept-Language header.
                if(url.contains("https://www.api.news.apps.be.ch/api/news/?lang=fr")) {
                    urlConnection.setRequestProperty("Accept-Language", "fr");
                } else if(url.contains("shpol.ch/CMS/lists") || url.contains("https://so.ch/verwaltung")) {
                    // Open an overview page first and reuse its session cookies
                    if(url.contains("shpol.ch/CMS/lists"))
                        preloadUrl = "https://www.shpol.ch/CMS/Webseite/Schaffhauser-Polizei/Services/Aktuell/News-Portal-2081362-DE.html";
                    else if(url.contains("https://so.ch"))
                        preloadUrl = "https://so.ch";

                    // The preload connection is opened with defaults: none of the timeouts,
                    // headers or socket factory set on the main connection apply to it.
                    URLConnection preloadPage = new URL(preloadUrl).openConnection();
                    preloadPage.connect();
                    HttpsURLConnection preloadPageCon = (HttpsURLConnection) preloadPage;
                    // Reading the status forces the request, so the response headers are available
                    // below.
                    preloadPageCon.getResponseCode();
                    Map<String, List<String>> headerFields;
                    try {
                        headerFields = preloadPage.getHeaderFields();
                    } catch (Exception e) {
                        e.printStackTrace();
                        headerFields = null;
                    }

                    // Next let's grab the cookie
                    List<String> setCookie = null;
                    if (headerFields != null) {
                        setCookie = headerFields.get("Set-Cookie");
                    }

                    if(setCookie != null) {
                        for (String cookie : setCookie) {
                            // split(";")[0] keeps only the name=value part, so "JSESSIONID=abc;
                            // Path=/" sends "JSESSIONID=abc". setRequestProperty replaces the
                            // previous value, so the header ends up holding the last Set-Cookie
                            // entry.
                            urlConnection.setRequestProperty("Cookie", cookie.split(";")[0]);
                        }
                    }

                    CookieStore cookieStore = cookieManager.getCookieStore();
                    List<HttpCookie> cookies = cookieStore.getCookies();
                    for (HttpCookie cookie: cookies) {
                        cookie.getDomain();
                        cookie.toString();
                    }
                    // The preload connection is only needed for its cookies and is closed once
                    // they have been read.
                    preloadPageCon.disconnect();

                } else if (url.contains("https://www.ag.ch/app/")) {
                    ((HttpsURLConnection)urlConnection).setRequestMethod("POST");

                    urlConnection.setRequestProperty("Accept", "*/*");
                    urlConnection.setRequestProperty("Accept-Language", "de-DE,de;q=0.9,en;q=0.8,en-GB;q=0.7");
                    urlConnection.setRequestProperty("Connection", "keep-alive");
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Origin", "https://www.ag.ch");
                    urlConnection.setRequestProperty("Referer", "https://www.ag.ch/de/aktuell/medien/medienmitteilungen-kapo");
                    urlConnection.setRequestProperty("Sec-Fetch-Dest", "empty");
                    urlConnection.setRequestProperty("Sec-Fetch-Mode", "cors");
                    urlConnection.setRequestProperty("Sec-Fetch-Site", "same-origin");
                    urlConnection.setRequestProperty("Sec-GPC", "1");
                    // This User-Agent overrides the one set for all requests above.
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/100.0.4896.60 Safari/537.36");

                    // The caller is expected to write the JSON body and then read the response.
                    // That is why this connection is returned before any status is requested.
                    urlConnection.setDoOutput(true);
                }

                // The POST connection is handed back before it is connected
                if(url.contains("https://www.ag.ch/app/"))
                    return urlConnection;

                // getResponseCode sends the request. Any connection or TLS failure surfaces here
                // as one of the exceptions caught below.
                int status = urlConnection.getResponseCode();
                if(status == HttpURLConnection.HTTP_NOT_FOUND || status == HttpURLConnection.HTTP_GONE) {
                    retryCount = 0;
                    throw new PageGoneException();
                }

                // Only 301, 302 and 303 are followed. Other codes, including 307, 308 and 5xx,
                // fall through to break, and the connection is returned with that status.
                switch (status) {
                    case HttpURLConnection.HTTP_MOVED_PERM:
                    case HttpURLConnection.HTTP_MOVED_TEMP:
                    case HttpURLConnection.HTTP_SEE_OTHER:
                        // The Location is used as sent, so its escapes stay intact.
                        String location = urlConnection.getHeaderField("Location");
                        URL base = new URL(url);
                        URL next = new URL(base, location);  // Deal with relative URLs
                        url = next.toExternalForm();
                        // this hop is done; the next one opens its own connection
                        urlConnection.disconnect();
                        continue;
                }

                break;
            } catch(SSLHandshakeException ex) {
                // The two SSL subclasses must be caught before SSLException, and every network
                // exception before IOException, or the more general handler would take them.
                Utils.writeCachedLog("ATSNetwork" + " SSLHandshakeException: " + ex.getMessage());
                Log.e("ATSNetwork", preloadUrl.equals("") ? url : preloadUrl + "\n SSLHandshakeException. Not retrying: " + ex.getMessage());
                retryCount = 0;
                // A handshake failure is not retried, and the caller gets the connection whose
                // request failed rather than null.
                return urlConnection;
            } catch(SSLProtocolException ex) {
                Utils.writeCachedLog("ATSNetwork" + " SSLProtocolException: " + ex.getMessage());
                Log.e("ATSNetwork", url + "\n SSLProtocolException. Not retrying: " + ex.getMessage());
                retryCount = 0;
                return urlConnection;
            } catch(SSLException ex) {
                Utils.writeCachedLog("ATSNetwork" + " SSLException: " + ex.getMessage());
                Log.e("ATSNetwork", url + " SSLException: " + ex.getMessage());
                // A general SSLException counts as transient: it is counted, followed by a
                // one-second pause and a fresh attempt.
                retryCount++;
                Log.e("ATSNetwork", "SSLException count: " + retryCount);
                try {
                    Thread.sleep(1000);
                    Utils.writeCachedLog("ATSNetwork" + "sleeping 1000 ms ");
                    Log.e("ATSNetwork", "sleeping 1000 ms ");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Utils.writeCachedLog("ATSNetwork" + " thread sleep ex: " + e.getMessage());
                    // An interrupted thread is being cancelled: keep its flag and retry no more.
                    Thread.currentThread().interrupt();
                    retryCount = 0;
                    return null;
                }
                // The retry uses the current url, which may already be a redirect target, and goes
                // through the whole method again, including the host rewrites and a new cookie
                // manager.
                urlConnection = (HttpURLConnection) openConnection(url);
                // Breaking out reaches the shared exit, which resets the counter and returns
                // whatever the nested call produced, possibly null.
                break;
            } catch (NoSuchAlgorithmException ex) {
                Utils.writeCachedLog("ATSNetwork" + " NoSuchAlgorithmException: " + ex.getMessage());
                Log.e("ATSNetwork", "NoSuchAlgorithmException: " + ex.getMessage());
                // Setup errors from the socket factory cannot be fixed by retrying, so null is
                // returned at once.
                retryCount = 0;
                return null;
            } catch (KeyManagementException ex) {
                Utils.writeCachedLog("ATSNetwork" + " KeyManagementException: " + ex.getMessage());
                Log.e("ATSNetwork", "KeyManagementException: " + ex.getMessage());
                retryCount = 0;
                return null;
            } catch (MalformedURLException ex) {
                // A bad URL or an unresolvable redirect Location ends the call with null.
                Utils.writeCachedLog("ATSNetwork" + " MalformedURLException: " + ex.getMessage());
                Log.e("ATSNetwork", "MalformedURLException: " + ex.getMessage());
                retryCount = 0;
                return null;
            } catch (HttpStatusException ex) {
                // HttpStatusException is an IOException, so it has to be caught before the generic
                // handler. It is treated as final rather than retried.
                Utils.writeCachedLog("ATSNetwork" + " HTTPSTATUS: " + ex.getStatusCode());
                Log.e("ATSNetwork", "HTTPSTATUS: " + ex.getStatusCode());
                retryCount = 0;
                return null;
            } catch (SocketException ex) {
                Utils.writeCachedLog("ATSNetwork" + " SocketException: " + ex.getMessage());
                Log.e("ATSNetwork", "SocketException: " + ex.getMessage());
                // Socket errors are retried the same way as SSLException, sharing the same counter
                // and limit.
                retryCount++;
                Log.e("ATSNetwork", "SocketException count: " + retryCount);
                Utils.writeCachedLog("ATSNetwork" + " SocketException count: " + retryCount);
                try {
                    Thread.sleep(1000);
                    Utils.writeCachedLog("ATSNetwork" + "sleeping 1000 ms ");
                    Log.e("ATSNetwork", "sleeping 1000 ms ");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Utils.writeCachedLog("ATSNetwork" + " thread sleep ex: " + e.getMessage());
                    // An interrupted thread is being cancelled: keep its flag and retry no more.
                    Thread.currentThread().interrupt();
                    retryCount = 0;
                    return null;
                }
                urlConnection = (HttpURLConnection) openConnection(url);
                break;
            } catch (IOException ex) {
                Utils.writeCachedLog("ATSNetwork" + " IOException: " + ex.getMessage());
                Log.e("ATSNetwork", "IOException: " + ex.getMessage());
                // Any other I/O failure is also counted and retried after a one-second pause.
                retryCount++;
                Log.e("ATSNetwork", "IOException count: " + retryCount);
                Utils.writeCachedLog("ATSNetwork" + " IOException count: " + retryCount);
                try {
                    Thread.sleep(1000);
                    Utils.writeCachedLog("ATSNetwork" + "sleeping 1000 ms ");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Utils.writeCachedLog("ATSNetwork" + " thread sleep ex: " + e.getMessage());
                    // An interrupted thread is being cancelled: keep its flag and retry no more.
                    Thread.currentThread().interrupt();
                    retryCount = 0;
                    return null;
                }
                urlConnection = (HttpURLConnection) openConnection(url);
                break;
            }
        }

        // Reached after a final status or a completed nested retry, so the next call on this
        // instance starts counting from zero.
        retryCount = 0;
        return urlConnection;
    }

    /**
     * Thrown only for 404 and 410, so callers can tell a removed page from a temporary failure,
     * which yields null or a failed connection instead.
     */
    public static final class PageGoneException extends Exception {

    }
}
