package core;

/**
 * Marker interface that every callback in the callbacks package extends.
 */
public interface Callback {
}
