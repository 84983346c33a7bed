package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * The https side of the backend stand-in (the https:// URLs of the code).
 *
 * BackendServer.start() points https.proxyHost/https.proxyPort at this endpoint, so HttpsURLConnection asks it
 * to "CONNECT host:443". It answers 200, takes the TLS handshake itself with a certificate for that host and
 * hands the decrypted HTTP on to the stand-in's plain HTTP server, whose handlers answer it as they answer
 * http. The certificates are made on this machine with the JDK's keytool the first time a JVM needs them: a
 * stand-in CA, one host key and, per host asked for, a certificate for that host signed by the CA. trust()
 * makes the CA trusted by the JVM's default SSLContext and HttpsURLConnection (beside the JDK's own CAs), so
 * the app's hostname check passes unchanged.
 */
class HttpsTunnel {

	private static final String PASS = "stand-in";
	/** JVM-wide: the folder of the keys made (shared by the Robolectric sandboxes of one run). */
	private static final String DIR_PROPERTY = "backend.tls.dir";

	private final File dir;
	private final ServerSocket listen;
	private final int httpPort;
	private final Map<String, SSLContext> contexts = new HashMap<String, SSLContext>();

	private HttpsTunnel(File dir, int httpPort) throws IOException {
		this.dir = dir;
		this.httpPort = httpPort;
		listen = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread("https-tunnel") {
			@Override
			public void run() {
				accept();
			}
		};
		t.setDaemon(true);
		t.start();
	}

	/** Makes (or reuses) the keys, trusts the CA and opens the CONNECT endpoint in front of the HTTP port. */
	static HttpsTunnel start(int httpPort) throws IOException {
		File dir = keys();
		trust(dir);
		return new HttpsTunnel(dir, httpPort);
	}

	int port() {
		return listen.getLocalPort();
	}

	void stop() {
		try {
			listen.close();
		} catch (IOException e) {
		}
	}

	private static synchronized File keys() throws IOException {
		String made = System.getProperty(DIR_PROPERTY);
		if (made != null && new File(made, "keys.p12").isFile()) {
			return new File(made);
		}
		File dir = Files.createTempDirectory("backend-tls").toFile();
		dir.deleteOnExit();
		keytool(dir, "-genkeypair", "-alias", "ca", "-dname", "CN=backend stand-in CA", "-ext", "bc:c", "-keyalg", "EC",
				"-keysize", "256", "-validity", "3650");
		keytool(dir, "-genkeypair", "-alias", "host", "-dname", "CN=backend stand-in", "-keyalg", "EC", "-keysize", "256",
				"-validity", "3650");
		keytool(dir, "-certreq", "-alias", "host", "-file", new File(dir, "host.csr").getPath());
		new File(dir, "keys.p12").deleteOnExit();
		new File(dir, "host.csr").deleteOnExit();
		System.setProperty(DIR_PROPERTY, dir.getPath());
		return dir;
	}

	private static byte[] keytool(File dir, String... args) throws IOException {
		String[] cmd = new String[args.length + 7];
		cmd[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath();
		System.arraycopy(args, 0, cmd, 1, args.length);
		System.arraycopy(new String[] { "-keystore", new File(dir, "keys.p12").getPath(), "-storetype", "PKCS12",
				"-storepass", PASS, "-noprompt" }, 0, cmd, args.length + 1, 6);
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		byte[] out = readAll(p.getInputStream());
		try {
			if (p.waitFor() != 0) {
				throw new IOException("keytool " + args[0] + ": " + new String(out, "UTF-8"));
			}
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
		return out;
	}

	private static KeyStore store(File dir) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		FileInputStream in = new FileInputStream(new File(dir, "keys.p12"));
		try {
			ks.load(in, PASS.toCharArray());
		} finally {
			in.close();
		}
		return ks;
	}

	/** The JVM's default SSLContext and HttpsURLConnection's factory trust the stand-in CA and the JDK's CAs. */
	private static void trust(File dir) throws IOException {
		try {
			KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
			File cacerts = new File(System.getProperty("java.home"), "lib/security/cacerts");
			if (cacerts.isFile()) {
				FileInputStream in = new FileInputStream(cacerts);
				try {
					trusted.load(in, null);
				} finally {
					in.close();
				}
			} else {
				trusted.load(null, null);
			}
			trusted.setCertificateEntry("backend-stand-in-ca", store(dir).getCertificate("ca"));
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(trusted);
			SSLContext client = SSLContext.getInstance("TLS");
			client.init(null, tmf.getTrustManagers(), null);
			SSLContext.setDefault(client);
			HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/** The server side for one host: the host key with a certificate for that name, signed by the CA. */
	private synchronized SSLContext context(String host) throws Exception {
		SSLContext ctx = contexts.get(host);
		if (ctx == null) {
			byte[] pem = keytool(dir, "-gencert", "-alias", "ca", "-infile", new File(dir, "host.csr").getPath(), "-rfc",
					"-validity", "3650", "-ext", "SAN=dns:" + host);
			KeyStore ks = store(dir);
			X509Certificate leaf = (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(new java.io.ByteArrayInputStream(pem));
			KeyStore one = KeyStore.getInstance("PKCS12");
			one.load(null, null);
			one.setKeyEntry("host", (PrivateKey) ks.getKey("host", PASS.toCharArray()), PASS.toCharArray(),
					new Certificate[] { leaf, ks.getCertificate("ca") });
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(one, PASS.toCharArray());
			ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), null, null);
			contexts.put(host, ctx);
		}
		return ctx;
	}

	private void accept() {
		while (!listen.isClosed()) {
			try {
				final Socket client = listen.accept();
				new Thread("https-tunnel-conn") {
					@Override
					public void run() {
						tunnel(client);
					}
				}.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	/** One CONNECT: 200, the TLS handshake for the host named, then the plain HTTP both ways. */
	private void tunnel(Socket client) {
		Socket http = null;
		try {
			String head = readHead(client.getInputStream());
			String[] line = head.split("\r\n")[0].split(" ");
			if (line.length < 2 || !"CONNECT".equals(line[0])) {
				client.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes("US-ASCII"));
				return;
			}
			String host = line[1].substring(0, line[1].lastIndexOf(':') > 0 ? line[1].lastIndexOf(':') : line[1].length());
			SSLContext ctx = context(host);
			client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("US-ASCII"));
			client.getOutputStream().flush();
			final SSLSocket tls = (SSLSocket) ctx.getSocketFactory().createSocket(client, host, client.getPort(), true);
			tls.setUseClientMode(false);
			tls.startHandshake();
			final Socket plain = new Socket(InetAddress.getLoopbackAddress(), httpPort);
			http = plain;
			Thread up = new Thread("https-tunnel-up") {
				@Override
				public void run() {
					try {
						copy(tls.getInputStream(), plain.getOutputStream());
						plain.shutdownOutput();
					} catch (IOException e) {
						// one side closed
					}
				}
			};
			up.start();
			copy(plain.getInputStream(), tls.getOutputStream());
			tls.close();
		} catch (Exception e) {
			System.err.println("backend stand-in: https tunnel: " + e);
		} finally {
			close(http);
			close(client);
		}
	}

	/** The request head (up to the blank line), read a byte at a time so that nothing after it is taken. */
	private static String readHead(InputStream in) throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int last = 0;
		for (int c; (c = in.read()) != -1;) {
			head.write(c);
			last = last << 8 | c;
			if (last == 0x0d0a0d0a) {
				break;
			}
		}
		return new String(head.toByteArray(), "US-ASCII");
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
			out.flush();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		return out.toByteArray();
	}

	private static void close(Socket s) {
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}
}
