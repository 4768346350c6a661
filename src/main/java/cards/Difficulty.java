package cards;

public enum Difficulty {
    EASY("easy"),
    MEDIUM("medium"),
    HARD("hard"),
    PRO("pro");

    // ── Companion ────────────────────────────────────────────────
    public static final class Companion {
        private Companion() {}
        /**
         * Any unrecognised label, including "medium" itself, maps to MEDIUM.
         */
        public final Difficulty fromLabel(String label) {
            if (d1.k_2.a(label, EASY.getLabel())) return EASY;
            if (d1.k_2.a(label, HARD.getLabel())) return HARD;
            if (d1.k_2.a(label, PRO.getLabel()))  return PRO;
            return MEDIUM; // default fallback
        }
    }

    public static final Difficulty.Companion Companion = new Difficulty.Companion();
    private final String label;

    Difficulty(String label) { this.label = label; }
    public String getLabel() { return label; }
}
