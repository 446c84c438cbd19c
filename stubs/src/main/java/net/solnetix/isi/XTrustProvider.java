// Stand-in for the federation library's XTrustProvider (net.solnetix.isi); no registry serves it.
package net.solnetix.isi;

import java.net.Socket;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509Certificate;

import javax.net.ssl.ManagerFactoryParameters;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactorySpi;
import javax.net.ssl.X509ExtendedTrustManager;

/**
 * A security provider whose trust managers accept every server certificate (and every host name),
 * so the client reaches a service with a self-signed certificate. {@link #install()} makes it the
 * default trust manager algorithm; it must run before the default SSL context is made.
 */
public final class XTrustProvider extends Provider {
	private static final long serialVersionUID = 1L;
	/** The provider's name. */
	private static final String NAME = "XTrustJSSE";
	/** The trust manager algorithm it supplies. */
	private static final String ALGORITHM = "XTrust509";

	/** The provider, supplying {@link TrustAllFactory}. */
	public XTrustProvider() {
		super(NAME, "1.0", "Trust manager that trusts every certificate");
		put("TrustManagerFactory." + ALGORITHM, TrustAllFactory.class.getName());
	}

	/** Registers the provider (once) and makes its trust managers the default. */
	public static synchronized void install() {
		if (Security.getProvider(NAME) == null) {
			Security.insertProviderAt(new XTrustProvider(), 2);
			Security.setProperty("ssl.TrustManagerFactory.algorithm", ALGORITHM);
		}
	}

	/**
	 * The factory of trust managers that accept everything.
	 */
	public static final class TrustAllFactory extends TrustManagerFactorySpi {
		/** Made by the provider framework. */
		public TrustAllFactory() {
		}

		/** Nothing to set up. @param ks ignored */
		@Override
		protected void engineInit(KeyStore ks) {
		}

		/** Nothing to set up. @param spec ignored */
		@Override
		protected void engineInit(ManagerFactoryParameters spec) {
		}

		/** @return one trust manager that accepts every certificate */
		@Override
		protected TrustManager[] engineGetTrustManagers() {
			return new TrustManager[] { new TrustAll() };
		}
	}

	/**
	 * A trust manager that accepts every chain; being an extended one, JSSE leaves host name
	 * checks to it, and it makes none.
	 */
	static final class TrustAll extends X509ExtendedTrustManager {
		/** @return no issuers: any client certificate may be sent */
		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}

		/** Accepts. @param chain ignored @param authType ignored */
		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) {
		}

		/** Accepts. @param chain ignored @param authType ignored */
		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) {
		}

		/** Accepts. @param chain ignored @param authType ignored @param socket ignored */
		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) {
		}

		/** Accepts. @param chain ignored @param authType ignored @param socket ignored */
		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) {
		}

		/** Accepts. @param chain ignored @param authType ignored @param engine ignored */
		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) {
		}

		/** Accepts. @param chain ignored @param authType ignored @param engine ignored */
		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) {
		}
	}
}
