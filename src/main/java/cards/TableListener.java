package cards;

import java.util.List;

public interface TableListener {
    void onCardTaken(Card card, Direction player);
    /**
     * Carries one hand per seat plus the trump suit for that round.
     */
    void onHandDealt(
            int deckSize,
            Direction initialPlayer,
            List<Card>[] hands,
            boolean firstCardPlaceholder,
            Suit trump
    );
    /**
     * Reports the trick winner with its points and any weis cards.
     */
    void onTrickWon(Direction winner, int points, List<Card> weis, boolean topBottomBonus, boolean accReset);
    void onCardPlayed(Card card, Direction player);
    void onRoundOver();
}
