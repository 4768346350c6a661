/*
 * Checks a host name against the subject alternative names of the peer's leaf certificate. verify
 * takes the first peer certificate and calls verifyHost. IP literals are compared
 * case-insensitively with iPAddress entries; other hosts are lowercased and matched against
 * dNSName entries through matchesWildcard. matchesWildcard makes both names end in a dot and
 * accepts an exact match or a leading '*.' label that covers exactly one host label. The class
 * holds no state, and its private constructor leaves INSTANCE as the only instance.
 */
package tls;

import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

import util.AddressUtil;

/**
 * Hostname verifier that checks the subject alternative names of the peer certificate.
 */
public final class OkHostnameVerifier implements HostnameVerifier {

    public static final OkHostnameVerifier INSTANCE = new OkHostnameVerifier();

    /**
     * These are the GeneralName tags returned by getSubjectAlternativeNames: 2 for dNSName, 7 for
     * iPAddress.
     */
    private static final int ALT_DNS_NAME = 2;
    private static final int ALT_IPA_NAME = 7;

    /**
     * Returns IP address names before DNS names, each group in certificate order.
     */
    public static List getSubjectAltNames(X509Certificate certificate) {
        List ipAddresses = getSubjectAltNamesOfType(certificate, ALT_IPA_NAME);
        List dnsNames = getSubjectAltNamesOfType(certificate, ALT_DNS_NAME);
        List result = new ArrayList<>(ipAddresses.size() + dnsNames.size());
        //noinspection unchecked
        result.addAll(ipAddresses);
        //noinspection unchecked
        result.addAll(dnsNames);
        return result;
    }

    private static List getSubjectAltNamesOfType(X509Certificate certificate, int type) {
        List result = new ArrayList();
        try {
            Collection subjectAltNames = certificate.getSubjectAlternativeNames();
            // A certificate without the extension yields an empty list, as does a parse failure
            // caught below.
            if (null == subjectAltNames) {
                return Collections.emptyList();
            }
            for (List entry : (Collection<List>) subjectAltNames) {
                // Malformed entries lacking a type and value are skipped rather than failing the
                // whole lookup.
                if (null == entry || entry.size() < 2) {
                    continue;
                }
                Integer altNameType = (Integer) entry.get(0);
                if (null == altNameType) {
                    continue;
                }
                if (altNameType == type) {
                    String altName = (String) entry.get(1);
                    if (null != altName) {
                        result.add(altName);
                    }
                }
            }
            return result;
        } catch (CertificateParsingException e) {
            return Collections.emptyList();
        }
    }

    private OkHostnameVerifier() {
    }

    private boolean matchesDnsNames(String hostname, X509Certificate certificate) {
        // The host is lowercased here because matchesWildcard lowercases only the pattern.
        hostname = hostname.toLowerCase(Locale.US);
        List subjectAltNames = getSubjectAltNamesOfType(certificate, ALT_DNS_NAME);
        for (String subjectAltName : (List<String>) subjectAltNames) {
            if (matchesWildcard(hostname, subjectAltName)) {
                return true;
            }
        }
        return false;
    }

    private boolean matchesIpAddress(String address, X509Certificate certificate) {
        List ipAddressNames = getSubjectAltNamesOfType(certificate, ALT_IPA_NAME);
        for (int i = 0, size = ipAddressNames.size(); i < size; i++) {
            // The case-insensitive comparison lets hex digits in IPv6 literals match in either
            // case.
            if (address.equalsIgnoreCase((String) ipAddressNames.get(i))) {
                return true;
            }
        }
        return false;
    }

    public boolean verifyHost(String host, X509Certificate certificate) {
        return AddressUtil.isIpAddress(host) ? matchesIpAddress(host, certificate) : matchesDnsNames(host, certificate);
    }

    /**
     * @return true if url and pattern match
     */
    public boolean matchesWildcard(String url, String pattern) {
        if ((url == null) || (url.length() == 0) || (url.startsWith("."))) {
            return false;
        }
        if (url.endsWith("..")) {
            return false;
        }
        if ((pattern == null) || (pattern.length() == 0) || (pattern.startsWith("."))) {
            return false;
        }
        if (pattern.endsWith("..")) {
            return false;
        }

        // Appending a trailing dot makes absolute and relative forms compare equal, e.g.
        // 'example.com.' and 'example.com'.
        if (!url.endsWith(".")) {
            url += '.';
        }
        if (!pattern.endsWith(".")) {
            pattern += '.';
        }
        pattern = pattern.toLowerCase(Locale.US);

        // only a single '*' at the start of the pattern is supported
        if (!pattern.contains("*")) {
            //not a wildcarded pattern
            return url.equals(pattern);
        }
        // wildcard patterns must look like *.domain.tld
        if ((!pattern.startsWith("*.")) || (pattern.indexOf('*', 1) != -1)) {
            return false;
        }

        // A shorter host cannot match. For example, 'example.com.' (12 characters) fails against
        // '*.example.com.' (14), so the wildcard never covers the bare domain.
        if (url.length() < pattern.length()) {
            return false;
        }

        // a bare "*." pattern matches nothing
        if ("*.".equals(pattern)) {
            return false;
        }

        // compare ending of url to pattern
        final String ending = pattern.substring(1); //subtract leading '*'
        if (!url.endsWith(ending)) {
            return false;
        }

        // the part matched by '*' must not contain a '.'
        final int ndx_end = url.length() - ending.length();
        if (ndx_end > 0) {
            final int ndx_sep = url.lastIndexOf('.', ndx_end - 1);
            if (ndx_sep != -1) {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean verify(String host, SSLSession session) {
        try {
            // Only the leaf certificate is checked. An unverified peer throws
            // SSLPeerUnverifiedException, a subclass of SSLException, so verify returns false.
            X509Certificate certificate = (X509Certificate) session.getPeerCertificates()[0];
            return verifyHost(host, certificate);
        } catch (SSLException e) {
            return false;
        }
    }

}
