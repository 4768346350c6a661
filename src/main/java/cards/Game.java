package cards;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import config.AppConfig;
import kotlin.Pair;

/**
 * One Hokm match at a table of four seats, told to a TableListener. The hakem is found by dealing
 * face up until an ace falls; he gets five cards first and names the hokm, then the rest is dealt
 * four and four and he leads the first trick. A side that takes 7 tricks wins the set, 7 sets win
 * the match.
 *
 * Every seat has a ComputerPlayer, but only the computer seats are asked to play: this device's
 * seat waits for a tap, and seats of people on other devices wait for their messages. All decks
 * and all computer choices come from one generator made from the seed, so devices that share a
 * seed deal and play alike.
 */
public final class Game {
    private static final int PHASE_HAKEM = 1;
    /** GameActivity sets this phase once the hakem is shown: it starts the deal. */
    public static final int PHASE_DEAL = 5;
    private static final int PHASE_PLAY = 6;
    private static final int PHASE_SET_OVER = 7;
    private static final int TRICKS_PER_SET = 7;
    public static final int SETS_PER_MATCH = 7;

    private final TableListener listener;
    private final Direction mySeat;
    private final Random random;
    private final List<Player> seats = new ArrayList<>();
    private final List<Card> trick = new ArrayList<>();
    private final int[] tricks = new int[2];
    private Set<Direction> remoteSeats = new HashSet<>();
    private Set<Direction> localRemoteSeats = new HashSet<>();
    private Deck deck;
    private Direction hakem;
    private Direction leader;
    private Direction currentTurn = Direction.BOTTOM;
    private Suit hokm;
    private int phase;
    /** Cards per seat of a deal that waits for the hokm (0: none). */
    private int pendingDeal;
    /** The seat whose turn it is has been asked to play and its card has not landed yet. */
    private boolean asked;
    private int setWinnerSide = -1;

    /**
     * context is the screen the game is shown on (the rules need nothing from it); a null seed
     * gives a game of its own, a shared one the same game on every device; mySeat is this device's.
     */
    public Game(Context context, TableListener listener, Long seed, Direction mySeat) {
        this.listener = listener;
        this.mySeat = mySeat;
        // Every draw below comes from this one generator in a fixed order: seat seeds, then decks.
        // Changing that order makes devices that share a seed deal and play differently.
        random = seed != null ? new Random(seed) : new Random();
        Difficulty difficulty = AppConfig.INSTANCE.getDifficulty();
        for (Direction seat : Direction.values()) {
            Player player = new ComputerPlayer(seat, difficulty, random.nextLong());
            // Seats whose values have the same parity share a side: 0 with 2, and 1 with 3.
            player.setTeam(side(seat) == side(mySeat) ? Team.ALLY : Team.OPPONENT);
            seats.add(player);
        }
        deck = new Deck(random.nextLong());
    }

    /**
     * On a new match, deals face up round the table from BOTTOM until an ace names the hakem, then
     * shuffles a whole deck for the deal and reports onRoundOver. On a later set, deals at once.
     */
    public void start() {
        // hakem is null only before the first set; prepareNextSet keeps or passes it on.
        if (hakem != null) {
            setPhase(PHASE_DEAL);
            return;
        }
        phase = PHASE_HAKEM;
        Direction seat = Direction.BOTTOM;
        while (true) {
            // This loop ends only when an ace is drawn, so the deck must hold one.
            Card card = deck.draw();
            listener.onCardPlayed(card, seat);
            if (card.getRank() == Card.Companion.getAceRank()) break;
            seat = nextDirection(seat);
        }
        hakem = seat;
        leader = seat;
        currentTurn = seat;
        // The face-up cards are dropped; the deal uses a fresh whole deck.
        deck = new Deck(random.nextLong());
        listener.onRoundOver();
    }

    public void setPhase(int phase) {
        this.phase = phase;
        // Only PHASE_DEAL starts work; any other phase is just stored.
        if (phase != PHASE_DEAL) return;
        // Five cards each from the hakem. A computer hakem names the hokm now; this device's hakem
        // gets the picker, whose setHokm deals the rest; a remote hakem's hokm comes by message.
        List<Card>[] hands = take(5);
        boolean openPicker = hakem == mySeat;
        Suit chosen = isComputer(hakem) ? seats.get(hakem.getValue()).chooseSuit() : null;
        if (chosen != null) hokm = chosen;
        // Only this device's hakem leaves four cards pending for setHokm. Otherwise the rest comes
        // through deal.
        pendingDeal = openPicker ? 4 : 0;
        listener.onHandDealt(deck.getCards().size(), hakem, hands, openPicker, chosen);
    }

    /** Deals count cards to each seat from the hakem, once the hokm is known. */
    public void deal(int count) {
        // Without a hokm the count is kept, and setHokm deals it later.
        if (hokm == null) {
            pendingDeal = count;
            return;
        }
        pendingDeal = 0;
        List<Card>[] hands = take(count);
        listener.onHandDealt(deck.getCards().size(), hakem, hands, false, null);
    }

    public void setHokm(Suit suit) {
        hokm = suit;
        // A hokm that arrives with nothing pending deals nothing.
        if (pendingDeal > 0) deal(pendingDeal);
    }

    /** Cards still to be dealt: GameActivity deals on while a whole round of four is left. */
    public int getDealtCount() {
        // Zero outside the deal phase, so no further deal is started.
        return phase == PHASE_DEAL ? deck.getCards().size() : 0;
    }

    /**
     * Lets the seat whose turn it is act: a computer seat plays at once through onCardTaken, the
     * others are waited for. Calling it again before that card lands does nothing.
     */
    public void nextTurn() {
        // Play begins on the first turn after the deck runs out.
        if (phase == PHASE_DEAL && deck.getCards().isEmpty()) phase = PHASE_PLAY;
        if (phase != PHASE_PLAY || asked) return;
        // Set before a computer chooses, so a repeated call cannot ask the same seat twice. It is
        // also set for seats that wait, which canPlay requires.
        asked = true;
        if (!isComputer(currentTurn)) return;
        Player player = seats.get(currentTurn.getValue());
        // Copies, so the choice cannot change the trick or the hand.
        Card card = player.chooseCard(new ArrayList<>(trick), new ArrayList<>(player.getHand()),
                legalCards(player.getHand()), hokm);
        listener.onCardTaken(card, currentTurn);
    }

    /** The card of seat has landed on the table: the next seat acts, or the full trick is won. */
    public void cardPlayed(Card card, Direction seat) {
        // Cleared first, so nextTurn below can ask the next seat.
        asked = false;
        seats.get(seat.getValue()).getHand().remove(card);
        if (trick.isEmpty()) leader = seat;
        trick.add(card);
        if (trick.size() < seats.size()) {
            currentTurn = nextDirection(seat);
            nextTurn();
            return;
        }
        Direction winner = leader;
        // Walks forward from the leader as many seats as the winning index. Index 2 is the seat
        // two places after the leader.
        for (int i = winningIndex(trick, hokm); i > 0; i--) winner = nextDirection(winner);
        int side = side(winner);
        tricks[side]++;
        List<Card> cards = new ArrayList<>(trick);
        trick.clear();
        leader = winner;
        currentTurn = winner;
        // The set ends as soon as one side reaches 7 tricks, without playing out the rest.
        boolean setOver = tricks[side] >= TRICKS_PER_SET;
        boolean matchOver = false;
        if (setOver) {
            phase = PHASE_SET_OVER;
            setWinnerSide = side;
            Team team = seats.get(winner.getValue()).getTeam();
            AppConfig.INSTANCE.addSet(team);
            Pair<Integer, Integer> scores = AppConfig.INSTANCE.getScores();
            // The ALLY score is read for an ALLY winner, the OPPONENT score otherwise.
            matchOver = (team == Team.ALLY ? scores.getFirst() : scores.getSecond()) >= SETS_PER_MATCH;
            // The next set's deck, whole, for GameActivity to build its card views from.
            deck = new Deck(random.nextLong());
        }
        listener.onTrickWon(winner, tricks[side], cards, setOver, matchOver);
    }

    /** This device's seat may play card: its turn, in play, in its hand, following suit if it can. */
    public boolean canPlay(Card card) {
        List<Card> hand = seats.get(mySeat.getValue()).getHand();
        // asked must be set, so a tap counts only after nextTurn has reached this seat.
        return phase == PHASE_PLAY && asked && currentTurn == mySeat && legalCards(hand).contains(card);
    }

    /** After a set: the hakem stays if his side won it, else the next seat becomes hakem. */
    public void prepareNextSet() {
        // side(hakem) is compared with the set winner's side, 0 or 1.
        if (side(hakem) != setWinnerSide) hakem = nextDirection(hakem);
        for (Player player : seats) player.replaceHand(new ArrayList<>());
        trick.clear();
        tricks[0] = 0;
        tricks[1] = 0;
        hokm = null;
        pendingDeal = 0;
        asked = false;
        leader = hakem;
        currentTurn = hakem;
    }

    public Direction nextDirection(Direction direction) {
        // Wraps round from the last seat to the first.
        return Direction.values()[(direction.getValue() + 1) % Direction.values().length];
    }

    /** Seats of people on other devices. */
    public void setRemoteSeats(Set<Direction> seats) {
        remoteSeats = seats;
    }

    /** Seats of all people in the match, this device's included. */
    public void setLocalRemoteSeats(Set<Direction> seats) {
        localRemoteSeats = seats;
    }

    public Direction getCurrentTurn() { return currentTurn; }
    public int getPlayerCount() { return seats.size(); }
    public Deck getDeck() { return deck; }
    public List<Player> getSeats() { return seats; }

    /** Index in trick of the winning card: the highest hokm, else the highest of the suit led. */
    static int winningIndex(List<Card> trick, Suit hokm) {
        int best = 0;
        for (int i = 1; i < trick.size(); i++) {
            Card card = trick.get(i);
            Card top = trick.get(best);
            // A card of the current winner's suit wins by higher rank; another suit wins only if
            // it is hokm. Once a hokm card leads, only a higher hokm card takes over. Example,
            // hokm SPADE: HEART 10, HEART 5, SPADE 2, HEART 14 gives index 2.
            if (card.getSuit() == top.getSuit() ? card.getRank() > top.getRank() : card.getSuit() == hokm) {
                best = i;
            }
        }
        return best;
    }

    private List<Card> legalCards(List<Card> hand) {
        List<Card> legal = new ArrayList<>();
        for (Card card : hand) {
            if (trick.isEmpty() || card.getSuit() == trick.get(0).getSuit()) legal.add(card);
        }
        // A hand void in the suit led may play any card; an empty trick allows every card.
        return legal.isEmpty() ? new ArrayList<>(hand) : legal;
    }

    @SuppressWarnings("unchecked")
    private List<Card>[] take(int count) {
        // Filled by seat value, not in dealing order from the hakem.
        List<Card>[] hands = new List[seats.size()];
        // Dealing starts at the hakem, so he gets the first cards.
        Direction seat = hakem;
        for (int i = 0; i < seats.size(); i++) {
            hands[seat.getValue()] = new ArrayList<>();
            for (int j = 0; j < count; j++) {
                hands[seat.getValue()].add(deck.draw());
            }
            seats.get(seat.getValue()).getHand().addAll(hands[seat.getValue()]);
            seat = nextDirection(seat);
        }
        return hands;
    }

    private boolean isComputer(Direction seat) {
        // A computer seat is neither this device's seat nor in either remote set.
        return seat != mySeat && !remoteSeats.contains(seat) && !localRemoteSeats.contains(seat);
    }

    private static int side(Direction seat) {
        return seat.getValue() % 2;
    }
}
