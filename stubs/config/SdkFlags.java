package config;

/**
 * Stand-in for the Adivery SDK's flag that the MBridge adapter writes: whether the network runs
 * in local mode.
 */
public final class SdkFlags {
    public static boolean localMode;
}
