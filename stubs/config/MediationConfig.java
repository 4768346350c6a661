package config;

/**
 * Stand-in for the Adivery SDK's shared mediation setting that the adapters write: the URL of the
 * mediation server.
 */
public final class MediationConfig {
    public static String url;
}
