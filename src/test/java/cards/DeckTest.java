/*
 * Checks the card model: a seeded deck holds 52 distinct cards in an order that repeats for the
 * same seed, and draw hands back the last card of the list and removes it. It also checks that
 * shortName joins a rank word to a suit letter, and that every difficulty label maps back to its
 * own difficulty.
 */
package cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

public class DeckTest {
    @Test
    public void holdsFiftyTwoDistinctCardsInASeededOrder() {
        // Distinct short names mean distinct cards. Comparing the name lists of two decks built
        // from seed 42 checks that the seed alone fixes the order.
        Deck deck = new Deck(42L);
        HashSet<String> names = new HashSet<>();
        for (Card card : deck.getCards()) {
            names.add(card.shortName());
        }
        assertEquals(52, names.size());
        assertEquals(names(deck), names(new Deck(42L)));
    }

    @Test
    public void drawRemovesTheCardItReturns() {
        Deck deck = new Deck(7L);
        // Index 51 is the last of the 52 cards, so draw must return that card and leave 51.
        Card last = deck.getCards().get(51);
        Card drawn = deck.draw();
        assertEquals(last, drawn);
        assertEquals(51, deck.getCards().size());
        assertFalse(deck.getCards().contains(drawn));
    }

    @Test
    public void shortNameIsRankWordAndSuitLetter() {
        // Rank 12 is named queen, 14 ace, 2 two and 10 ten; the suit then adds its letter, so
        // HEART gives h, SPADE s, CLUB c and DIAMOND d.
        assertEquals("queenh", new Card(Suit.HEART, 12).shortName());
        assertEquals("aces", new Card(Suit.SPADE, 14).shortName());
        assertEquals("twoc", new Card(Suit.CLUB, 2).shortName());
        assertEquals("tend", new Card(Suit.DIAMOND, 10).shortName());
    }

    @Test
    public void difficultyLabelsMapBackAndUnknownIsMedium() {
        for (Difficulty d : Difficulty.values()) {
            assertEquals(d, Difficulty.Companion.fromLabel(d.getLabel()));
        }
        // A label that no difficulty carries falls back to MEDIUM rather than failing.
        assertEquals(Difficulty.MEDIUM, Difficulty.Companion.fromLabel("impossible"));
    }

    private static List<String> names(Deck deck) {
        List<String> names = new ArrayList<>();
        for (Card card : deck.getCards()) {
            names.add(card.shortName());
        }
        return names;
    }
}
