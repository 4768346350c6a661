package cards;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The computer at one seat. It always plays a legal card; how it picks one depends on the
 * difficulty:
 * EASY plays any legal card at random (from its own seeded generator);
 * MEDIUM takes the trick with its cheapest winning card when it can, else throws its lowest, and
 * leads its highest card;
 * HARD also leaves a trick its partner is winning, saves its hokm cards (leads an ace or its lowest
 * plain card);
 * PRO also draws the hokm out when it holds four or more of it, and when it wins in the suit led
 * while players are still to follow, wins with its highest card.
 */
public final class ComputerPlayer extends Player {
    private final Direction seat;
    private final Difficulty difficulty;
    private final Random random;

    public ComputerPlayer(Direction seat, Difficulty difficulty, long seed) {
        super(seat.name(), new ArrayList<>());
        this.seat = seat;
        this.difficulty = difficulty;
        this.random = new Random(seed);
    }

    @Override
    public Direction getSeat() {
        return seat;
    }

    @Override
    public Card chooseCard(List<Card> trick, List<Card> playable, List<Card> legal, Suit trump) {
        if (difficulty == Difficulty.EASY) {
            return legal.get(random.nextInt(legal.size()));
        }
        // HARD and PRO share the partner and lead rules; PRO adds to them below.
        boolean strong = difficulty == Difficulty.HARD || difficulty == Difficulty.PRO;
        if (trick.isEmpty()) {
            if (!strong) return pick(legal, trump, true, false);
            // The count is over the whole hand. When leading, legal is the whole hand, so four
            // hokm cards there make sure pick finds one.
            if (difficulty == Difficulty.PRO && count(playable, trump) >= 4) return pick(legal, trump, true, true);
            for (Card card : legal) {
                // A plain ace is led first. Otherwise the lowest card is led, which keeps the hokm
                // cards back.
                if (card.getRank() == Card.Companion.getAceRank() && card.getSuit() != trump) return card;
            }
            return pick(legal, trump, false, false);
        }
        // The partner played two cards before this one.
        if (strong && trick.size() >= 2 && Game.winningIndex(trick, trump) == trick.size() - 2) {
            // The lowest card ranks plain below hokm, so a void seat throws a plain card rather
            // than ruff its partner's trick.
            return pick(legal, trump, false, false);
        }
        List<Card> winners = new ArrayList<>();
        for (Card card : legal) {
            // A card wins only if it becomes the winning index once it is added to a copy of the
            // trick.
            List<Card> after = new ArrayList<>(trick);
            after.add(card);
            if (Game.winningIndex(after, trump) == trick.size()) winners.add(card);
        }
        if (winners.isEmpty()) return pick(legal, trump, false, false);
        // Fewer than three cards down means players still play after this one. A winner in the
        // suit led can be overtaken by them. When void, the winners are hokm cards and PRO still
        // ruffs low.
        boolean othersFollow = trick.size() < 3 && winners.get(0).getSuit() == trick.get(0).getSuit();
        return pick(winners, trump, difficulty == Difficulty.PRO && othersFollow, false);
    }

    /**
     * The highest or lowest card; plain cards count below hokm cards unless onlyHokm, which asks for
     * the highest hokm card.
     */
    private static Card pick(List<Card> cards, Suit trump, boolean highest, boolean onlyHokm) {
        Card best = null;
        for (Card card : cards) {
            if (onlyHokm && card.getSuit() != trump) continue;
            // Ties between equal values, such as plain cards of two suits with one rank: asking
            // for the highest keeps the earlier card, asking for the lowest takes the later one.
            if (best == null || (value(card, trump) > value(best, trump)) == highest) best = card;
        }
        // Null when cards is empty, or when onlyHokm is set and no hokm card is among them.
        return best;
    }

    private static int value(Card card, Suit trump) {
        // A hokm card adds 100, which is above any rank, so every hokm card outranks every plain
        // card: a hokm 2 scores 102 and a plain 14 scores 14.
        return card.getRank() + (card.getSuit() == trump ? 100 : 0);
    }

    private static int count(List<Card> cards, Suit suit) {
        int n = 0;
        for (Card card : cards) {
            if (card.getSuit() == suit) n++;
        }
        return n;
    }
}
