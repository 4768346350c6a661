/*
 * Declares a Callback whose onResult takes one object and returns an object.
 */
package callbacks;

import core.Callback;

public interface ResultCallback extends Callback {
    Object onResult(Object target);
}
