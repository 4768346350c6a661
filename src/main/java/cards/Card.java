/*
 * A playing card made of a suit and a rank from 2 to 14, where 14 is the ace. It can turn itself
 * into an asset name and can be linked to the Player holding it. Two cards are equal when suit and
 * rank match, whatever player is set.
 */
package cards;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

public final class Card {
    // ═══════════════════════════════════════════════════════════
    //  Companion
    // ═══════════════════════════════════════════════════════════

    public static final class Companion {
        private Companion() {}
        public final int getAceRank()  { return Card.AceRank; }
        public final int getHighRank() { return Card.HighRank; }
        public final int getLowRank()  { return Card.LowRank; }
    }

    /**
     * Shared access point for the rank bounds; Deck builds every suit from getLowRank() up to
     * getHighRank().
     */
    public static final Companion Companion = new Companion();

    // Rank constants (Ace is the highest rank)
    private static final int LowRank  = 2;
    private static final int HighRank = 14;
    /**
     * The ace shares the value 14 with HighRank, so the ace is above the king (13) in any
     * comparison of ranks.
     */
    private static final int AceRank  = 14;

    // ═══════════════════════════════════════════════════════════
    //  Fields
    // ═══════════════════════════════════════════════════════════

    private final Suit suit;
    private final int  rank;

    /**
     * These per-instance values exist only for shortName's rank lookup; they match the numeric
     * ranks 2 through 13.
     */
    private final int twoRank   = 2;
    private final int threeRank = 3;
    private final int fourRank  = 4;
    private final int fiveRank  = 5;
    private final int sixRank   = 6;
    private final int sevenRank = 7;
    private final int eightRank = 8;
    private final int nineRank  = 9;
    private final int tenRank   = 10;
    private final int jackRank  = 11;
    private final int queenRank = 12;
    private final int kingRank  = 13;

    /**
     * The holder link is kept out of equals and hashCode, so reassigning it never changes a card's
     * identity in sets or maps.
     */
    public Player player;

    // ═══════════════════════════════════════════════════════════
    //  Constructor
    // ═══════════════════════════════════════════════════════════

    public Card(Suit suit, int rank) {
        this.suit = suit;
        this.rank = rank;
    }

    // ═══════════════════════════════════════════════════════════
    //  Public API
    // ═══════════════════════════════════════════════════════════

    /** Asset name such as "aces" or "tend": rank name followed by the suit letter. */
    public String shortName() {
        // For example, rank 10 of DIAMOND gives "ten" + "d" = "tend". A rank outside 2..14 leaves
        // rankName empty, so the result is the suit letter alone, such as "s".
        String rankName;
        if      (rank == twoRank)   rankName = "two";
        else if (rank == threeRank) rankName = "three";
        else if (rank == fourRank)  rankName = "four";
        else if (rank == fiveRank)  rankName = "five";
        else if (rank == sixRank)   rankName = "six";
        else if (rank == sevenRank) rankName = "seven";
        else if (rank == eightRank) rankName = "eight";
        else if (rank == nineRank)  rankName = "nine";
        else if (rank == tenRank)   rankName = "ten";
        else if (rank == jackRank)  rankName = "jack";
        else if (rank == queenRank) rankName = "queen";
        else if (rank == kingRank)  rankName = "king";
        else if (rank == AceRank)   rankName = "ace";
        else                        rankName = "";

        switch (suit) {
            case SPADE:   return rankName + "s";
            case HEART:   return rankName + "h";
            case DIAMOND: return rankName + "d";
            case CLUB:    return rankName + "c";
            // Any suit value not listed above throws instead of producing a name.
            default: throw new NoWhenBranchMatchedException();
        }
    }

    public Player getPlayer() {
        // The Kotlin helper throws when player is null, so the return only runs after setPlayer
        // has been called.
        if (player == null) Intrinsics.throwUninitializedPropertyAccessException("player");
        return player;
    }


    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Card)) return false;
        Card o = (Card) other;
        return suit == o.suit && rank == o.rank;
    }

    @Override
    public int hashCode() {
        // Uses only suit and rank, the same fields equals compares, so equal cards always produce
        // equal hashes.
        return 31 * suit.hashCode() + rank;
    }
    // lateinit-style: getPlayer fails until this has been called
    public void setPlayer(Player p) { this.player = p; }

    public Suit getSuit() { return suit; }
    public int  getRank() { return rank; }
}
