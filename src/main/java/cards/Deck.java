/*
 * Builds one card for each suit and each rank between Card's bounds, shuffles them and then deals
 * from the end of the list.
 */
package cards;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import kotlin.collections.CollectionsKt;

public final class Deck {
    private List<Card> cards = new ArrayList<>();

    /**
     * A non-null startState seeds the shuffle, so the same seed always gives the same card order;
     * null uses an unseeded shuffle.
     */
    public Deck(Long startState) {
        for (Suit suit : Suit.values()) {
            int rank = Card.Companion.getLowRank();
            int high = Card.Companion.getHighRank();
            if (rank > high) continue;
            for (int i = rank; i <= high; i++) {
                cards.add(new Card(suit, rank));
                if (rank == high) break; // avoid overflow guard
                rank++;
            }
        }

        if (startState != null) {
            Collections.shuffle(cards, new Random(startState));
        } else {
            Collections.shuffle(cards);
        }
    }

    /**
     * Returns the live list, so any change through it also changes what draw returns.
     */
    public List<Card> getCards() { return cards; }

    /**
     * Takes the last card, which is the top of the deck. An empty deck makes last() throw
     * NoSuchElementException.
     */
    public Card draw() {
        Card result = (Card) CollectionsKt.last(cards);
        cards.remove(CollectionsKt.getLastIndex(cards));
        return result;
    }
}
