/*
 * Declares an empty interface that extends Callback and adds no methods.
 */
package callbacks;

import core.Callback;

public interface TagF extends Callback {

}
