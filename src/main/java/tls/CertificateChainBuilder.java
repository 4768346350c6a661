/*
 * Rebuilds a peer chain from its first certificate by repeatedly finding the signer of the newest
 * link, first in the trust root index and otherwise among the remaining presented certificates.
 * The walk ends successfully at a self-signed trusted CA, or at the first dead end after a trusted
 * CA has been reached. Any other outcome throws SSLPeerUnverifiedException. isIssuedBy needs both
 * a matching distinguished name and a verifying signature.
 */
package tls;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * A certificate chain cleaner that uses trusted CA certificates to build a
 * path from a certificate to one it is signed by.
 */
public final class CertificateChainBuilder extends CertificateChainCleaner {

    private final TrustRootIndex trustRootIndex;

    public CertificateChainBuilder(TrustRootIndex trustRootIndex) {
        this.trustRootIndex = trustRootIndex;
    }

    private boolean isIssuedBy(X509Certificate certificate, X509Certificate alleged) {
        if (!certificate.getIssuerDN().equals(alleged.getSubjectDN())) {
            return false;
        }

        try {
            certificate.verify(alleged.getPublicKey());
            return true;
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    @Override
    public List buildCertificateChain(List chain, String hostname) throws SSLPeerUnverifiedException {
        // Copies the input so presented certificates can be consumed as they are used; an empty
        // chain makes removeFirst throw NoSuchElementException.
        Deque queue = new ArrayDeque<>(chain);
        List result = new ArrayList<>();
        result.add(queue.removeFirst());
        boolean foundTrustedCertificate = false;

        // At most 9 passes, each adding at most one certificate, cap the result at 10 entries.
        // Example: for leaf, intermediate and root, with only a self-signed root trusted, pass 0
        // appends the intermediate from the queue and pass 1 appends the root from the index and
        // returns all three.
        checkChain:
        for (int c = 0; c < 9; c++) {
            X509Certificate toVerify = (X509Certificate) result.get(result.size() - 1);

            X509Certificate trustedCa = trustRootIndex.findIssuer(toVerify);
            if (trustedCa != null) {
                // Skips the append only when the leaf itself is the trusted CA, so it is not
                // listed twice.
                if (result.size() > 1 || !toVerify.equals(trustedCa)) {
                    result.add(trustedCa);
                }

                if (isIssuedBy(trustedCa, trustedCa)) {
                    return result;
                }

                // A trusted CA that is not self-signed keeps the walk going to look for its own
                // issuer.
                foundTrustedCertificate = true;
                continue;
            }

            for (Iterator i = queue.iterator(); i.hasNext(); ) {
                X509Certificate signingCert = (X509Certificate) i.next();
                if (isIssuedBy(toVerify, signingCert)) {
                    i.remove();
                    result.add(signingCert);
                    continue checkChain;
                }
            }

            if (foundTrustedCertificate) {
                return result;
            }

            throw new SSLPeerUnverifiedException("Failed to find a trusted cert that signed " + toVerify);
        }

        throw new SSLPeerUnverifiedException("Certificate chain too long: " + result);
    }

    @Override
    public boolean equals(Object other) {
        return (other == this) || ((other instanceof CertificateChainBuilder) && ((CertificateChainBuilder) other).trustRootIndex.equals(trustRootIndex));
    }

    @Override
    public int hashCode() {
        return trustRootIndex.hashCode();
    }
}
