package util;

import java.util.regex.Pattern;

/**
 * Tells IP address literals from host names.
 */
public final class AddressUtil {
    private static final Pattern IPV4 = Pattern.compile(
            "((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
    /**
     * A loose filter: hex digits, colons and dots with at least one colon. getByName below
     * decides.
     */
    private static final Pattern IPV6 = Pattern.compile("[0-9a-fA-F:.]*:[0-9a-fA-F:.]*");

    private AddressUtil() {
    }

    /**
     * True for an IPv4 literal such as "10.0.0.1" or an IPv6 literal such as "::1"; false for a
     * host name.
     */
    public static boolean isIpAddress(String host) {
        if (IPV4.matcher(host).matches()) {
            return true;
        }
        if (!IPV6.matcher(host).matches()) {
            return false;
        }
        try {
            // A string that fits the pattern but is no valid address throws, which gives false.
            java.net.InetAddress.getByName(host);
            return true;
        } catch (java.net.UnknownHostException e) {
            return false;
        }
    }
}
