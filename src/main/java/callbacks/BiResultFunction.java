/*
 * Declares a Callback whose apply maps two typed arguments to a typed result.
 */
package callbacks;

import core.Callback;

public interface BiResultFunction<A, B, R> extends Callback {
    R apply(A first, B second);
}
