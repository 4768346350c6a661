package tls;

import java.security.cert.X509Certificate;

/**
 * Looks up the trusted CA certificate that signed a certificate.
 */
public interface TrustRootIndex {
    /**
     * Returns the trusted CA certificate that signed cert, or null when none did.
     */
    X509Certificate findIssuer(X509Certificate cert);
}
