/*
 * Defines the chain-rebuilding operation and obtains the current Platform's implementation for a
 * given trust manager.
 */
package tls;

import platform.Platform;

import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.X509TrustManager;

public abstract class CertificateChainCleaner {

    public static CertificateChainCleaner get(X509TrustManager trustManager) {
        return Platform.get().buildCertificateChainCleaner(trustManager);
    }

    public abstract List buildCertificateChain(List chain, String hostname) throws SSLPeerUnverifiedException;

}
