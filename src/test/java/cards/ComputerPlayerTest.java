package cards;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ComputerPlayerTest {
    private static Card c(Suit suit, int rank) {
        return new Card(suit, rank);
    }

    private static Suit hokmOf(Card... hand) {
        // Seed 1 keeps the player repeatable.
        Player player = new ComputerPlayer(Direction.RIGHT, Difficulty.MEDIUM, 1);
        player.replaceHand(Arrays.asList(hand));
        return player.chooseSuit();
    }

    @Test
    public void chooseSuitTakesTheLongestSuitAndBreaksTwoCardTiesByTheTopCard() {
        // Three or more settles it, even against an equally long suit with a higher top card.
        assertEquals(Suit.CLUB, hokmOf(c(Suit.CLUB, 2), c(Suit.CLUB, 3), c(Suit.CLUB, 4),
                c(Suit.HEART, 14), c(Suit.HEART, 13), c(Suit.HEART, 12)));
        // A strict lead settles it, whatever the other suit holds.
        assertEquals(Suit.DIAMOND, hokmOf(c(Suit.DIAMOND, 2), c(Suit.DIAMOND, 3), c(Suit.SPADE, 14),
                c(Suit.HEART, 13), c(Suit.CLUB, 12)));
        // Two against two: the higher top card wins, and equal tops go to the runner-up.
        assertEquals(Suit.HEART, hokmOf(c(Suit.HEART, 13), c(Suit.HEART, 3), c(Suit.SPADE, 4),
                c(Suit.SPADE, 5), c(Suit.CLUB, 6)));
        // Two hearts against two spades: the spade 13 beats the heart 3.
        assertEquals(Suit.SPADE, hokmOf(c(Suit.HEART, 2), c(Suit.HEART, 3), c(Suit.SPADE, 4),
                c(Suit.SPADE, 13), c(Suit.CLUB, 6)));
        assertEquals(Suit.SPADE, hokmOf(c(Suit.HEART, 14), c(Suit.HEART, 3), c(Suit.SPADE, 14),
                c(Suit.SPADE, 5), c(Suit.CLUB, 6)));
    }

    private static Card play(Difficulty difficulty, List<Card> trick, Card... hand) {
        List<Card> cards = new ArrayList<>(Arrays.asList(hand));
        List<Card> legal = new ArrayList<>();
        for (Card card : cards) {
            // Legal cards as Game builds them: follow suit, or any card when void.
            if (trick.isEmpty() || card.getSuit() == trick.get(0).getSuit()) legal.add(card);
        }
        // SPADE is the hokm in every case below.
        return new ComputerPlayer(Direction.LEFT, difficulty, 1).chooseCard(trick, cards, legal.isEmpty() ? cards : legal,
                Suit.SPADE);
    }

    @Test
    public void harderPlayersLeaveTheirPartnersTrickAndSaveOrDrawTheHokm() {
        // The partner's ten leads the trick: MEDIUM overtakes it, HARD and PRO throw low.
        List<Card> partnerWins = Arrays.asList(c(Suit.HEART, 10), c(Suit.HEART, 5));
        // The 13 is MEDIUM's cheapest winning card.
        assertEquals(c(Suit.HEART, 13), play(Difficulty.MEDIUM, partnerWins, c(Suit.HEART, 13), c(Suit.HEART, 2)));
        assertEquals(c(Suit.HEART, 2), play(Difficulty.HARD, partnerWins, c(Suit.HEART, 13), c(Suit.HEART, 2)));
        // Void in the suit, with the partner winning: MEDIUM ruffs, HARD throws a plain card.
        assertEquals(c(Suit.SPADE, 2), play(Difficulty.MEDIUM, partnerWins, c(Suit.SPADE, 2), c(Suit.CLUB, 3)));
        // For lowest, the plain CLUB 3 (value 3) comes before the hokm SPADE 2 (value 102).
        assertEquals(c(Suit.CLUB, 3), play(Difficulty.HARD, partnerWins, c(Suit.SPADE, 2), c(Suit.CLUB, 3)));
        // Second to play with the suit: PRO wins high, HARD as cheaply as it can.
        List<Card> opponentLeads = Arrays.asList(c(Suit.HEART, 9));
        // Second of four with the suit led, so others still follow and PRO takes the trick with
        // its highest card.
        assertEquals(c(Suit.HEART, 14), play(Difficulty.PRO, opponentLeads, c(Suit.HEART, 10), c(Suit.HEART, 14)));
        assertEquals(c(Suit.HEART, 10), play(Difficulty.HARD, opponentLeads, c(Suit.HEART, 10), c(Suit.HEART, 14)));
        // Leading: HARD cashes a plain ace, PRO with four hokm cards draws the hokm first.
        Card[] hand = {c(Suit.HEART, 14), c(Suit.SPADE, 5), c(Suit.SPADE, 7), c(Suit.SPADE, 9), c(Suit.SPADE, 11)};
        List<Card> none = new ArrayList<>();
        assertEquals(c(Suit.HEART, 14), play(Difficulty.HARD, none, hand));
        // Four spades are held, so PRO leads its highest hokm card, the 11, ahead of the ace.
        assertEquals(c(Suit.SPADE, 11), play(Difficulty.PRO, none, hand));
    }
}
