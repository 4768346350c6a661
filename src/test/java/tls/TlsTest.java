/*
 * Tests OkHostnameVerifier and CertificateChainCleaner against four certificates read once from
 * /tls/certs.pem. Hostname tests call the verifier directly, or through a proxy session. Chain
 * tests give the cleaner a presented list that starts with the leaf, plus a trust manager that
 * trusts one CA. They check the ordered chain that comes back or that it is refused.
 */
package tls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.junit.Test;

public class TlsTest {
    /** leaf (*.example.com, example.com, 127.0.0.1) <- intermediate <- root; other: unrelated root. */
    static final X509Certificate[] CERTS = load();
    /**
     * The indexes follow the order of the certificates in the PEM file.
     */
    static final X509Certificate LEAF = CERTS[0], INTER = CERTS[1], ROOT = CERTS[2], OTHER = CERTS[3];

    private final OkHostnameVerifier verifier = OkHostnameVerifier.INSTANCE;

    @Test
    public void wildcardMatchesExactlyOneLeftmostLabel() {
        // A wildcard covers exactly one whole leftmost label. Case and a trailing dot on either
        // side are ignored, so a.b. has one label too many and the bare domain has none.
        assertTrue(verifier.matchesWildcard("www.example.com", "*.example.com"));
        assertTrue(verifier.matchesWildcard("www.example.com.", "*.Example.com"));
        assertFalse(verifier.matchesWildcard("a.b.example.com", "*.example.com"));
        assertFalse(verifier.matchesWildcard("example.com", "*.example.com"));
        assertFalse(verifier.matchesWildcard("www.example.com", "w*.example.com"));
        assertFalse(verifier.matchesWildcard("www.example.com", "*.*.com"));
        assertFalse(verifier.matchesWildcard(".example.com", "example.com"));
        assertTrue(verifier.matchesWildcard("example.com", "example.com."));
    }

    @Test
    public void ipHostsMatchOnlyIpNamesAndOthersOnlyDnsNames() {
        assertTrue(verifier.verifyHost("127.0.0.1", LEAF));
        assertFalse(verifier.verifyHost("127.0.0.2", LEAF));
        assertTrue(verifier.verifyHost("WWW.Example.com", LEAF));
        assertTrue(verifier.verifyHost("example.com", LEAF));
        assertFalse(verifier.verifyHost("example.org", LEAF));
        assertFalse(verifier.verifyHost("::1", LEAF));
    }

    @Test
    public void verifyUsesThePeerLeafAndFailsOnAnUnverifiedPeer() {
        // The proxy answers every session method with the leaf. With unverified set it throws
        // SSLPeerUnverifiedException instead, and verify turns that into false.
        assertTrue(verifier.verify("www.example.com", session(false)));
        assertFalse(verifier.verify("www.example.org", session(false)));
        assertFalse(verifier.verify("www.example.com", session(true)));
    }

    @Test
    public void chainIsBuiltUpToATrustedSelfSignedRoot() throws Exception {
        // The unrelated root is dropped, and ROOT is added from the trust store though it was
        // never presented, giving leaf, intermediate, root.
        List<X509Certificate> clean = clean(trusting(ROOT), OTHER, INTER, LEAF);
        assertEquals(Arrays.asList(LEAF, INTER, ROOT), clean);
    }

    @Test
    public void chainEndingInATrustedIntermediateIsAccepted() throws Exception {
        // Building stops at a trusted intermediate, and no root is appended.
        assertEquals(Arrays.asList(LEAF, INTER), clean(trusting(INTER), INTER));
    }

    @Test(expected = SSLPeerUnverifiedException.class)
    public void untrustedChainIsRefused() throws Exception {
        // Neither presented certificate leads to the one trusted CA, so the chain is refused.
        clean(trusting(OTHER), INTER, ROOT);
    }

    @SuppressWarnings("unchecked")
    static List<X509Certificate> clean(X509TrustManager trustManager, X509Certificate... rest) throws Exception {
        List<X509Certificate> presented = new ArrayList<>();
        presented.add(LEAF);
        presented.addAll(Arrays.asList(rest));
        return CertificateChainCleaner.get(trustManager).buildCertificateChain(presented, "www.example.com");
    }

    static X509TrustManager trusting(X509Certificate ca) throws Exception {
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null makes an empty key store, so the trust manager trusts only the single
        // entry added next.
        store.load(null, null);
        store.setCertificateEntry("ca", ca);
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(store);
        return (X509TrustManager) factory.getTrustManagers()[0];
    }

    private static SSLSession session(boolean unverified) {
        return (SSLSession) Proxy.newProxyInstance(SSLSession.class.getClassLoader(), new Class<?>[] {SSLSession.class},
                (proxy, method, args) -> {
                    if (unverified) throw new SSLPeerUnverifiedException("no peer");
                    return new Certificate[] {LEAF};
                });
    }

    static X509Certificate[] load() {
        // Any read or parse failure becomes an IllegalStateException, which fails the class's
        // static setup.
        try (InputStream in = TlsTest.class.getResourceAsStream("/tls/certs.pem")) {
            return CertificateFactory.getInstance("X.509").generateCertificates(in).toArray(new X509Certificate[0]);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
