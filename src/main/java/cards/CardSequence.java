package cards;

import java.util.Iterator;

import r0.z_2;

public final class CardSequence implements z_2 {
    final Iterable cards;

    public CardSequence(Iterable cards) {
        this.cards = cards;
    }

    @Override
    public Object a(Object element) {
        return ((Card) element).getSuit();
    }

    @Override
    public Iterator b() {
        // Each call re-iterates the backing cards, so the sequence reflects the hand's current
        // contents.
        return cards.iterator();
    }
}
