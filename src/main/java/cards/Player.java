/*
 * Base class for a player who holds a hand and can pick a trump suit from it. Subclasses supply
 * the seat and the card to play in each trick. chooseSuit counts the hand per suit through
 * CardSequence, sorts those counts from largest to smallest with CountComparator, and settles a
 * close second place by comparing top cards.
 */
package cards;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.GroupingKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

// ════════════════════════════════════════════════════════════════
//  Player (abstract)
// ════════════════════════════════════════════════════════════════

public abstract class Player {
    private final String     name;
    private final List<Card> hand;

    /**
     * Set after construction; getTeam throws until setTeam has been called.
     */
    public Team team;

    public Player(String name, List<Card> initialHand) {
        // The player owns this list. replaceHand copies cards into it, so later edits to the
        // caller's list do not reach the hand.
        this.hand = new ArrayList<>();
        this.name = name;
        replaceHand(initialHand);
    }


    public void replaceHand(List<Card> newHand) {
        hand.clear();
        hand.addAll(newHand);
    }

    // ── Smart suit selection ─────────────────────────────────────
    // Most frequent suit; when the two most frequent suits tie below
    // three cards, the one holding the higher top card wins.
    public Suit chooseSuit() {
        CardSequence seq = new CardSequence(hand);
     // Only suits that occur in the hand appear, one Pair of suit and count each. An empty hand
     // therefore makes get(0) below throw.
     List<Pair<Suit, Integer>> amounts = MapsKt.toList(GroupingKt.eachCount(seq));
        amounts = CollectionsKt.sortedWith(amounts, new CountComparator());


        Suit firstSuit;

        // For example, counts 3 and 3 pick the leader at once, as do 2 and 1. Counts 2 and 2 go to
        // the top-card comparison. When the top count is under three, a second suit must exist, or
        // get(1) throws.
        if (amounts.get(0).getSecond() >= 3 || amounts.get(0).getSecond() > amounts.get(1).getSecond()) {
            firstSuit  = amounts.get(0).getFirst();
        } else {

            Suit suit = amounts.get(0).getFirst();
            int topRank = Integer.MIN_VALUE;
            Card leaderTop = null;
            for (Card c : hand) {
                if (c.getSuit() == suit && c.getRank() > topRank) {
                    topRank = c.getRank();
                    leaderTop = c;
                }
            }


            suit = amounts.get(1).getFirst();
            topRank = Integer.MIN_VALUE;
            Card runnerUpTop = null;
            for (Card c : hand) {
                if (c.getSuit() == suit && c.getRank() > topRank) {
                    topRank = c.getRank();
                    runnerUpTop = c;
                }
            }

            // Both top cards are non-null, because each suit came from the hand. Equal top ranks,
            // such as two aces, go to the runner-up. For example, with the leader's top card a
            // king (13) against the runner-up's ace (14), the check 13 > 14 fails and the
            // runner-up's suit is returned.
            if (leaderTop.getRank() > runnerUpTop.getRank()) {
                firstSuit  = amounts.get(0).getFirst();
            } else {
                firstSuit  = amounts.get(1).getFirst();
            }
        }

        return firstSuit;
    }

    public abstract Direction getSeat();

    public abstract Card chooseCard(
            List<Card> trick,
            List<Card> playable,
            List<Card> legal,
            Suit       trump
    );

    public List<Card> getHand()  { return hand; }
    public String     getName()  { return name; }
    public Team getTeam()        { if (team == null) Intrinsics.throwUninitializedPropertyAccessException("team"); return team; }
    public void setTeam(Team t)  { this.team = t; }
}
