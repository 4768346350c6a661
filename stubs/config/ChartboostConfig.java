package config;

/**
 * Stand-in for the Adivery SDK's Chartboost setting that the Chartboost adapter writes: whether
 * the network runs in local mode.
 */
public final class ChartboostConfig {
    public static boolean isLocal;
}
