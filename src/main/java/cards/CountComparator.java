/*
 * Sorts Pairs by their integer second value from largest to smallest, because the arguments are
 * swapped before compareValues.
 */
package cards;

import kotlin.Pair;
import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

public final class CountComparator implements Comparator {
    @Override
    public final int compare(Object t, Object t1) {
        return ComparisonsKt.compareValues(((Number)((Pair)t1).getSecond()).intValue(), ((Number)((Pair)t).getSecond()).intValue());
    }
}
