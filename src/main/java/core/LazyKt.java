package core;

import callbacks.Supplier;

/**
 * Builds values that are computed on first use.
 */
public final class LazyKt {
    private LazyKt() {
    }

    /** A value that the supplier computes on the first getValue call. */
    public static LazyValue lazy(Supplier initializer) {
        // Each call makes its own LazyValue; nothing is shared between them.
        return new LazyValue(initializer);
    }
}
