package cards;

/**
 * The four suits, in the order Card.shortName lists them, which is also the order a hand is
 * sorted in.
 */
public enum Suit {
    /**
     * Reordering these changes both the order of shortName and the order of a sorted hand.
     */
    SPADE,
    HEART,
    DIAMOND,
    CLUB
}
