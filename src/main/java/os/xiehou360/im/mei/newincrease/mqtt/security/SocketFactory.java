/*
 * Builds one TLS SSLSocketFactory in the constructor and forwards every SSLSocketFactory method to
 * it. With a CA stream in the options, trust is limited to that single certificate in an in-memory
 * keystore; without one, the platform default trust store is used. No client certificate is
 * configured. The options must be filled in before construction, and the constructor closes the
 * stream.
 */
package os.xiehou360.im.mei.newincrease.mqtt.security;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * SSL socket factory for the MQTT connection: trusts the CA certificate given in the options
 * (MqttManager reads it from the asset ca.crt), or the system's CAs when none is given.
 */
public class SocketFactory extends SSLSocketFactory {

	private final SSLSocketFactory factory;

	public static class SocketFactoryOptions {

		/**
		 * Set through withCaInputStream; null means the default trust store is used.
		 */
		private InputStream caInputStream;

		public SocketFactoryOptions withCaInputStream(InputStream stream) {
			this.caInputStream = stream;
			// Returns this so calls can be chained when building options.
			return this;
		}

		public boolean hasCaCrt() {
			return caInputStream != null;
		}

		public InputStream getCaInputStream() {
			return caInputStream;
		}
	}

	public SocketFactory(SocketFactoryOptions options) throws KeyStoreException, NoSuchAlgorithmException, IOException,
			KeyManagementException, CertificateException, UnrecoverableKeyException {
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		if (options.hasCaCrt()) {
			KeyStore caKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with null creates an empty keystore; it must be loaded before entries are
			// added.
			caKeyStore.load(null, null);
			CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
			InputStream in = options.getCaInputStream();
			try {
				// Only the first certificate in the stream is read; a stream that is not a
				// certificate throws CertificateException out of the constructor.
				X509Certificate ca = (X509Certificate) certificateFactory.generateCertificate(in);
				caKeyStore.setCertificateEntry("ca", ca);
			} finally {
				// Closed even when parsing fails; once passed in, the stream belongs to the
				// constructor.
				in.close();
			}
			tmf.init(caKeyStore);
		} else {
			// A null keystore makes the factory use the default system trust anchors.
			tmf.init((KeyStore) null);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		// A null key store gives no client key material, so no client certificate is sent.
		kmf.init(null, null);
		SSLContext context = SSLContext.getInstance("TLS");
		// A null SecureRandom lets the provider choose its default.
		context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		factory = context.getSocketFactory();
	}

	@Override
	public String[] getDefaultCipherSuites() {
		return factory.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return factory.getSupportedCipherSuites();
	}

	@Override
	public Socket createSocket() throws IOException {
		return factory.createSocket();
	}

	@Override
	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
		return factory.createSocket(s, host, port, autoClose);
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return factory.createSocket(host, port);
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return factory.createSocket(host, port, localHost, localPort);
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		return factory.createSocket(host, port);
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		return factory.createSocket(address, port, localAddress, localPort);
	}
}
