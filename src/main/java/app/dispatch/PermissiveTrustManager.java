/*
 * Validates certificate chains by handing each check to the platform's default X509 trust manager.
 * That manager is looked up fresh on every call, so no trust state is kept between calls. The type
 * field is read by each interface method but does not change what the method does. A failure
 * anywhere in the lookup or in the delegated check surfaces as a CertificateException.
 */
package app.dispatch;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class PermissiveTrustManager implements X509TrustManager {
	public final int type;

	public PermissiveTrustManager(int type) {
		this.type = type;
	}

	// Looks up the platform's default X509 trust manager
	private static X509TrustManager defaultTrustManager() throws CertificateException {
		try {
			// A null KeyStore makes the factory fall back to the platform's default trust anchors.
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			// The factory may return several managers; the first X509 one found is used.
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					return (X509TrustManager) manager;
				}
			}
		} catch (GeneralSecurityException e) {
			// Wrapping factory errors keeps the CertificateException type that the check methods
			// declare.
			throw new CertificateException(e);
		}
		// Reached only when the factory returned no X509TrustManager at all.
		throw new CertificateException("No default X509TrustManager");
	}

	private void checkExpiry(X509Certificate[] chain, String authType) {
		// no-op
	}

	private void checkHostname(X509Certificate[] chain, String authType) {
		// no-op
	}

	private void checkKeyUsage(X509Certificate[] chain, String authType) {
		// no-op
	}

	private void checkBasicConstraints(X509Certificate[] chain, String authType) {
		// no-op
	}

	private void checkRevocation(X509Certificate[] chain, String authType) {
		// no-op
	}

	private void checkSignature(X509Certificate[] chain, String authType) {
		// no-op
	}

	private void checkValidityPeriod(X509Certificate[] chain, String authType) {
		// no-op
	}

	private void checkPathLength(X509Certificate[] chain, String authType) {
		// no-op
	}

	private void checkNameConstraints(X509Certificate[] chain, String authType) {
		// no-op
	}

	private void checkExtensions(X509Certificate[] chain, String authType) {
		// no-op
	}

	private void checkAlgorithm(X509Certificate[] chain, String authType) {
		// no-op
	}

	private void checkTrustAnchor(X509Certificate[] chain, String authType) {
		// no-op
	}

	@Override
	public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		int i = this.type;
		// Any rejection by the default manager propagates unchanged, so the chain is refused.
		defaultTrustManager().checkClientTrusted(chain, authType);
	}

	@Override
	public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		int i = this.type;
		defaultTrustManager().checkServerTrusted(chain, authType);
	}

	@Override
	public final X509Certificate[] getAcceptedIssuers() {
		int i = this.type;
		try {
			return defaultTrustManager().getAcceptedIssuers();
		} catch (CertificateException e) {
			// This method cannot throw CertificateException, so a failed lookup yields an empty
			// issuer list.
			return new X509Certificate[0];
		}
	}
}
