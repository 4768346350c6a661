package callbacks;

import core.Callback;

/**
 * Two-argument callback that combines both inputs into one result object.
 */
public interface BiResultFunction extends Callback {
    Object apply(Object first, Object second);
}
