/*
 * Builds an Apache HttpClient whose https connections come from a small factory of its own. That
 * factory connects a plain socket, wraps it in an SSL socket from the platform default, completes
 * the handshake and checks the certificate against the host name. Plain http uses httpclient's
 * stock plain factory. Each call builds a new client backed by a single-connection manager, so
 * nothing is shared between calls.
 */
package com.zallevan.offcieautomation.server;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class HttpsUtil {

	/**
	 * A client for plain GETs over http and https. httpclient's own SSLConnectionSocketFactory
	 * cannot be used: Android (and Robolectric's android-all) carries older classes of its
	 * package org.apache.http.conn.ssl, against which it fails to initialise. So https sockets
	 * come from the platform's default SSL factory, with httpclient's host name check.
	 */
	public static HttpClient getNewHttpClient() {
		Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory())
				.register("https", new PlatformSslSocketFactory())
				.build();
		return HttpClientBuilder.create()
				.setConnectionManager(new BasicHttpClientConnectionManager(registry))
				.build();
	}

	private static class PlatformSslSocketFactory implements LayeredConnectionSocketFactory {

		/**
		 * Returns an unconnected plain socket; TLS is layered on only after connectSocket has
		 * connected it.
		 */
		@Override
		public Socket createSocket(HttpContext context) {
			return new Socket();
		}

		@Override
		public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host,
				InetSocketAddress remoteAddress, InetSocketAddress localAddress, HttpContext context)
				throws IOException {
			// The socket is bound only when a local address is given; otherwise the system picks
			// the local port.
			if (localAddress != null) {
				socket.bind(localAddress);
			}
			socket.connect(remoteAddress, connectTimeout);
			// The host name, not the resolved IP address, is passed as the target, so the
			// certificate is checked against the name that was asked for.
			return createLayeredSocket(socket, host.getHostName(), remoteAddress.getPort(), context);
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String target, int port,
				HttpContext context) throws IOException {
			// autoClose is true, so closing the SSL socket also closes the plain socket beneath
			// it.
			SSLSocket sslSocket = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
					.createSocket(socket, target, port, true);
			// The handshake runs first so that the session holds the peer certificate the check
			// below needs.
			sslSocket.startHandshake();
			// On a mismatch the socket is closed before the throw, so the failed connection is not
			// left open.
			if (!new DefaultHostnameVerifier().verify(target, sslSocket.getSession())) {
				sslSocket.close();
				throw new SSLPeerUnverifiedException("certificate does not match " + target);
			}
			return sslSocket;
		}
	}
}
