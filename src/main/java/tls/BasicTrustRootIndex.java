/*
 * Groups CA certificates by subject principal into insertion-ordered sets. findIssuer fetches
 * candidates by a certificate's issuer principal and returns the first whose public key verifies
 * the certificate's signature, or null when none does. Equal certificates under one subject
 * collapse into a single set entry. Equality and hash code come from the whole subject map.
 */
package tls;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

/**
 * Indexes trusted CA certificates by subject so that the issuer of a
 * certificate can be looked up.
 */
public final class BasicTrustRootIndex implements TrustRootIndex {
    private final Map certificatesBySubject = new LinkedHashMap<>();

    public BasicTrustRootIndex(X509Certificate... caCerts) {
        for (X509Certificate caCert : caCerts) {
            X500Principal subject = caCert.getSubjectX500Principal();

            // Creates the set on the first certificate seen for a subject; later certificates with
            // that subject join the same set.
            Set subjectCertificates = (Set) certificatesBySubject.get(subject);
            if (subjectCertificates == null) {
                subjectCertificates = new LinkedHashSet<>(1);
                certificatesBySubject.put(subject, subjectCertificates);
            }
            subjectCertificates.add(caCert);
        }
    }

    @Override
    public X509Certificate findIssuer(X509Certificate cert) {
        X500Principal subject = cert.getIssuerX500Principal();

        Set subjectCertificates = (Set) certificatesBySubject.get(subject);
        if (subjectCertificates == null) {
            return null;
        }

        for (X509Certificate caCert : (Set<X509Certificate>) subjectCertificates) {
            PublicKey publicKey = caCert.getPublicKey();
            // Any failed verification moves on to the next candidate that has the same subject.
            try {
                cert.verify(publicKey);
                return caCert;
            } catch (Exception ignored) {
            }
        }

        return null;
    }

    @Override
    public boolean equals(Object other) {
        return (other == this) || ((other instanceof BasicTrustRootIndex) && ((BasicTrustRootIndex) other).certificatesBySubject.equals(certificatesBySubject));
    }

    @Override
    public int hashCode() {
        return certificatesBySubject.hashCode();
    }
}
