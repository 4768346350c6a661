package config;

/**
 * Stand-in for the Adivery SDK's IronSource setting that the IronSource adapter writes: whether
 * the network runs in local mode.
 */
public final class IronSourceConfig {
    public static boolean isLocal;
}
