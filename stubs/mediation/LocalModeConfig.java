package mediation;

/**
 * Stand-in for the Adivery SDK's flag that the StartIO adapter writes: whether the network runs
 * in local mode.
 */
public final class LocalModeConfig {
    public static boolean enabled;
}
