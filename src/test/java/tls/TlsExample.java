/*
 * Prints, with no assertions, what verifyHost answers for three hosts against TlsTest's leaf. It
 * also prints the chain the cleaner builds from the leaf, an unrelated root and the intermediate
 * when only the root is trusted.
 */
package tls;

import java.security.cert.X509Certificate;
import java.util.List;

import org.junit.Test;

/** README example: mvn -q test -Dtest=TlsExample */
public class TlsExample {
    @Test
    public void run() throws Exception {
        for (String host : new String[] {"www.example.com", "a.b.example.com", "127.0.0.1"}) {
            System.out.println("verifyHost(" + host + ") = " + OkHostnameVerifier.INSTANCE.verifyHost(host, TlsTest.LEAF));
        }
        List<X509Certificate> chain = TlsTest.clean(TlsTest.trusting(TlsTest.ROOT), TlsTest.OTHER, TlsTest.INTER);
        System.out.println("presented: leaf, other root, intermediate; cleaned with the root trusted:");
        for (X509Certificate certificate : chain) {
            System.out.println("  " + certificate.getSubjectX500Principal().getName());
        }
    }
}
