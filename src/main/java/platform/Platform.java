package platform;

import javax.net.ssl.X509TrustManager;

import tls.BasicTrustRootIndex;
import tls.CertificateChainBuilder;
import tls.CertificateChainCleaner;

/**
 * The platform the TLS code runs on; it chooses how certificate chains are cleaned.
 */
public class Platform {
    private static final Platform PLATFORM = new Platform();

    /**
     * One shared instance for the whole app.
     */
    public static Platform get() {
        return PLATFORM;
    }

    /**
     * Builds chains from the CA certificates that the trust manager accepts.
     */
    public CertificateChainCleaner buildCertificateChainCleaner(X509TrustManager trustManager) {
        // Every call builds a new cleaner from the issuers accepted at that moment.
        return new CertificateChainBuilder(new BasicTrustRootIndex(trustManager.getAcceptedIssuers()));
    }
}
