package core;

import callbacks.Supplier;

/**
 * A value computed once, by its supplier, on the first getValue call; later calls return it.
 */
public final class LazyValue {
    private Supplier initializer;
    private Object value;

    LazyValue(Supplier initializer) {
        this.initializer = initializer;
    }

    public synchronized Object getValue() {
        // A null initializer marks the value as computed, so a null result is not computed again.
        // If create throws, the next call tries again.
        if (initializer != null) {
            value = initializer.create();
            initializer = null;
        }
        return value;
    }
}
