/*
 * Wraps the platform's TLS socket factory so that each socket it returns is limited to TLS 1.2 and
 * TLS 1.1. The constructor builds one SSLContext from the system's default trust managers with no
 * client keys, and keeps that context's socket factory as the delegate. Each createSocket overload
 * forwards its arguments to the delegate and passes the new socket through enableTlsProtocols
 * before returning it. Cipher suite queries go straight to the delegate. Because the delegate is
 * fixed at construction, every socket from one instance shares the same context.
 */
package com.talvator.polizeibericht.IO;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class TLSSocketFactory extends SSLSocketFactory {

    public final SSLSocketFactory delegate;
    public static final int DEFAULT_FLAG = 0;

    public TLSSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {

        // "TLS" asks the provider for a general TLS context; the versions a socket may actually
        // use are narrowed later, one socket at a time.
        SSLContext context = SSLContext.getInstance("TLS");

        TrustManager[] trustManagers = getSystemTrustManagers();
        // Null key managers mean no client certificate is offered; a null SecureRandom lets the
        // context use its default source.
        context.init(null, trustManagers, null);
        delegate = context.getSocketFactory();
    }


    public static HostnameVerifier getPlatformHostnameVerifier() {
        // platform host name verification
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }

    /**
     * A null KeyStore passed to init makes the factory use the platform's default trust store. Any
     * checked security exception is rethrown as IllegalStateException, so the constructor fails
     * with an unchecked exception.
     */
    public static TrustManager[] getSystemTrustManagers() {
        try {
            TrustManagerFactory factory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            return factory.getTrustManagers();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Only SSLSocket instances are changed; any other socket is returned as is.
     * setEnabledProtocols replaces the socket's whole enabled list, so every version except TLS
     * 1.2 and 1.1 is turned off. This has to happen before the handshake, which is why each
     * createSocket applies it straight to the delegate's result.
     */
    public final Socket enableTlsProtocols(Socket socket) {

        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.2", "TLSv1.1"});
        }
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {

        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {

        return delegate.getSupportedCipherSuites();
    }

    /**
     * Puts TLS over an already connected socket; autoClose decides whether closing the TLS socket
     * also closes the one underneath.
     */
    @Override
    public Socket createSocket(Socket socket,
                               String host,
                               int port,
                               boolean autoClose) throws IOException {

        return enableTlsProtocols(delegate.createSocket(socket, host, port, autoClose));
    }

    @Override
    public Socket createSocket() throws IOException {

        // The socket is still unconnected here, so the protocol limit is in place before the
        // caller connects it.
        return enableTlsProtocols(delegate.createSocket());
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {

        return enableTlsProtocols(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
            throws IOException {

        return enableTlsProtocols(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {

        return enableTlsProtocols(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address,
                               int port,
                               InetAddress localAddress,
                               int localPort) throws IOException {

        return enableTlsProtocols(delegate.createSocket(address, port, localAddress, localPort));
    }
}
