/*
 * Presents any Iterable of cards as a Kotlin Grouping keyed by suit, so GroupingKt.eachCount can
 * count cards per suit; elements that are not Cards fail with ClassCastException.
 */
package cards;

import java.util.Iterator;

import kotlin.collections.Grouping;

public final class CardSequence implements Grouping {
    final Iterable cards;

    public CardSequence(Iterable cards) {
        this.cards = cards;
    }

    @Override
    public Object keyOf(Object element) {
        return ((Card) element).getSuit();
    }

    @Override
    public Iterator sourceIterator() {
        return cards.iterator();
    }
}
