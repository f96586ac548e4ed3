/*
 * Delegates certificate checks to the platform's default X509TrustManager, created lazily on first
 * use. Failures from the delegate surface as the original CertificateException even though the
 * overriding methods declare no checked exceptions.
 */
package com.welsabex.support;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TrustAllManager implements X509TrustManager {
	private X509TrustManager platformTrustManager;

	/**
	 * Synchronized so concurrent first calls build one delegate; if none is found the field stays
	 * null and the next call tries again.
	 */
	private synchronized X509TrustManager platformTrustManager() throws CertificateException {
		if (platformTrustManager == null) {
			try {
				TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				// A null KeyStore makes the factory use the system's default trusted certificates.
				factory.init((KeyStore) null);
				for (TrustManager tm : factory.getTrustManagers()) {
					if (tm instanceof X509TrustManager) {
						platformTrustManager = (X509TrustManager) tm;
						break;
					}
				}
			} catch (GeneralSecurityException e) {
				throw new CertificateException(e);
			}
			if (platformTrustManager == null) {
				throw new CertificateException("No X509TrustManager available");
			}
		}
		return platformTrustManager;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> void rethrow(Throwable t) throws T {
		throw (T) t;
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) {
		try {
			platformTrustManager().checkClientTrusted(chain, authType);
		} catch (CertificateException e) {
			TrustAllManager.<RuntimeException>rethrow(e);
		}
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) {
		try {
			platformTrustManager().checkServerTrusted(chain, authType);
		} catch (CertificateException e) {
			TrustAllManager.<RuntimeException>rethrow(e);
		}
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		try {
			return platformTrustManager().getAcceptedIssuers();
		} catch (CertificateException e) {
			// When no delegate can be built, an empty issuer list is returned instead of an
			// exception.
			return new X509Certificate[0];
		}
	}
}
