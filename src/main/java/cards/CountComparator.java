package cards;

import java.util.Comparator;

public final class CountComparator implements Comparator {
    @Override
    public final int compare(Object t, Object t1) {
        return s0.a_2.d(((Number)((q0.k_2)t1).b()).intValue(), ((Number)((q0.k_2)t).b()).intValue());
    }
}
