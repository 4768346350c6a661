/*
 * Declares a Callback whose create method takes no arguments and returns an object.
 */
package callbacks;

import core.Callback;

public interface Supplier extends Callback {
    Object create();
}
