/*
 * Difficulty levels, each with a lowercase label. The Companion turns a label back into its level.
 */
package cards;

import kotlin.jvm.internal.Intrinsics;

public enum Difficulty {
    EASY("easy"),
    MEDIUM("medium"),
    HARD("hard"),
    PRO("pro");

    // ── Companion ────────────────────────────────────────────────
    public static final class Companion {
        private Companion() {}
        /**
         * Matching is exact and case-sensitive. "medium", null and unknown text such as "Hard" all
         * give MEDIUM.
         */
        public final Difficulty fromLabel(String label) {
            if (Intrinsics.areEqual(label, EASY.getLabel())) return EASY;
            if (Intrinsics.areEqual(label, HARD.getLabel())) return HARD;
            if (Intrinsics.areEqual(label, PRO.getLabel()))  return PRO;
            return MEDIUM; // default fallback
        }
    }

    public static final Difficulty.Companion Companion = new Difficulty.Companion();
    private final String label;

    Difficulty(String label) { this.label = label; }
    public String getLabel() { return label; }
}
