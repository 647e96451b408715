/*
 * Supplies the HTTP client with a TLS socket factory that checks the server's host name itself
 * after the handshake. The parent is built from the same truststore, but both socket overrides
 * take sockets from the private sslContext. That context's trust managers come from the default
 * TrustManagerFactory algorithm.
 */
package com.hikvision.automobile.http;

import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * Creates sockets from its own TLS context, which trusts the given truststore, or the platform
 * defaults when it is null.
 */
public class VerifyingSslSocketFactory extends SSLSocketFactory {
	/**
	 * Set after super(truststore) returns and before the constructor body runs. getInstance may
	 * throw NoSuchAlgorithmException, which the constructor declares.
	 */
	SSLContext sslContext = SSLContext.getInstance("TLS");

	public VerifyingSslSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
		super(truststore);

		TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagerFactory.init(truststore);
		// No key managers, so no client certificate is offered; a null SecureRandom takes the
		// platform default.
		sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
	}

	@Override
	public Socket createSocket() throws IOException {
		// Unconnected socket; no host is known yet, so no name check happens here.
		return sslContext.getSocketFactory().createSocket();
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException{
		SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port,
				autoClose);
		// The handshake runs first so the session holds the server certificate that the name check
		// reads.
		sslSocket.startHandshake();
		// On a mismatch the socket is closed and an exception thrown, so the caller never gets a
		// socket for the wrong host.
		if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sslSocket.getSession())) {
			sslSocket.close();
			throw new SSLPeerUnverifiedException("Hostname " + host + " not verified");
		}
		return sslSocket;
	}
}
