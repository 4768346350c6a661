package cards;

import java.util.List;

public interface TableListener {
    void onCardTaken(Card card, Direction player);
    /**
     * Carries the cards dealt to each seat, starting with the hakem's; openPicker asks this
     * device's player to name the hokm, and hokm is the suit a computer hakem has just named.
     */
    void onHandDealt(
            int cardsLeft,
            Direction hakem,
            List<Card>[] hands,
            boolean openPicker,
            Suit hokm
    );
    /**
     * Reports the trick winner, the tricks its side has taken in this set, the trick's cards, and
     * whether the set and the match are over.
     */
    void onTrickWon(Direction winner, int trickCount, List<Card> cards, boolean setOver, boolean matchOver);
    void onCardPlayed(Card card, Direction player);
    void onRoundOver();
}
