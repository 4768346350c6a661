/*
 * Drives the game engine under Robolectric through a table listener that queues each follow-up
 * step a callback asks for and runs the queue in order, so whole sets play out without the
 * activity. The tests cover the draw for hakem and the five-card first deal, and how the hokm is
 * named by a computer hakem, by this device or by a remote seat. They also play a full set at
 * every difficulty and check the score it leaves, decide trick winners from forced cards, and
 * check who stays hakem across sets and at the end of a match.
 */
package cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import androidx.preference.PreferenceManager;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import config.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * Stands in for GameActivity: its animations become a queue run in order, as their end
     * listeners would run, and this seat plays the first card of its hand that canPlay allows.
     */
    private static final class Table implements TableListener {
        /**
         * Holds pending steps, which the callbacks below add and run() drains in arrival order;
         * the game does not advance until run or poll is called.
         */
        final ArrayDeque<Runnable> queue = new ArrayDeque<>();
        /**
         * Holds the cards and seats reported by onCardPlayed, in order; during start these are the
         * cards drawn to choose the hakem.
         */
        final List<Card> drawn = new ArrayList<>();
        final List<Direction> drawnSeats = new ArrayList<>();
        final List<Card> trick = new ArrayList<>();
        final List<Card> played = new ArrayList<>();
        /**
         * Holds each seat's hand size, recorded just before the first turn of a set, once dealing
         * is over.
         */
        final List<Integer> handSizesAtPlay = new ArrayList<>();
        final Game game;
        final Direction me;
        Direction hakem;
        boolean openPicker;
        Suit dealtHokm;
        List<Card> hakemFive;
        Direction lastWinner;
        int lastCount;
        boolean setOver;
        boolean matchOver;
        /**
         * Counts the cards of this seat's hand that canPlay refused on its turn, which shows the
         * follow-suit rule was exercised.
         */
        int offSuitRefused;

        Table(long seed, Direction me, Set<Direction> remote) {
            this.me = me;
            game = new Game(RuntimeEnvironment.getApplication(), this, seed, me);
            game.setRemoteSeats(remote);
        }

        void run() {
            while (!queue.isEmpty()) queue.poll().run();
        }

        List<Card> hand(Direction seat) {
            return game.getSeats().get(seat.getValue()).getHand();
        }

        boolean legal(Card card, Direction seat) {
            // Any card may lead an empty trick, and following suit is always legal; an off-suit
            // card is legal only when the seat holds no card of the suit led.
            if (trick.isEmpty() || card.getSuit() == trick.get(0).getSuit()) return true;
            for (Card c : hand(seat)) if (c.getSuit() == trick.get(0).getSuit()) return false;
            return true;
        }

        /** This seat's view of its cards: every card canPlay allows is legal, and only on its turn. */
        void tap() {
            Card first = null;
            for (Card card : hand(me)) {
                // canPlay must agree with the legal check for every card, and must be false for
                // all of them when it is not this seat's turn.
                boolean expected = game.getCurrentTurn() == me && legal(card, me);
                assertEquals(expected, game.canPlay(card));
                if (expected && first == null) first = card;
                if (!expected && game.getCurrentTurn() == me) offSuitRefused++;
            }
            if (first != null) onCardTaken(first, me);
        }

        @Override
        public void onCardPlayed(Card card, Direction seat) {
            drawn.add(card);
            drawnSeats.add(seat);
        }

        @Override
        public void onRoundOver() {
            // The phase change is queued after the steps already waiting instead of being made
            // inside the callback.
            queue.add(() -> game.setPhase(5));
        }

        @Override
        public void onHandDealt(int left, Direction hakem, List<Card>[] hands, boolean openPicker, Suit hokm) {
            this.hakem = hakem;
            // Only the five-card first deal records the picker flag, the named hokm and a copy of
            // the hakem's five cards; later deals only update the hakem.
            if (hands[0].size() == 5) {
                this.openPicker = openPicker;
                dealtHokm = hokm;
                hakemFive = new ArrayList<>(hands[hakem.getValue()]);
            }
            // With the picker open, this seat names clubs. Otherwise another round of four is
            // dealt while getDealtCount is at least four per player, else play begins. The tests
            // expect 13 cards each at that point, which is 5 + 4 + 4.
            queue.add(() -> {
                if (openPicker) {
                    game.setHokm(Suit.CLUB);
                } else if (game.getDealtCount() >= game.getPlayerCount() * 4) {
                    game.deal(4);
                } else {
                    for (Player p : game.getSeats()) handSizesAtPlay.add(p.getHand().size());
                    game.nextTurn();
                    tap();
                }
            });
        }

        @Override
        public void onCardTaken(Card card, Direction seat) {
            // The engine may only offer a card that the seat holds and that follows suit when the
            // seat can.
            assertTrue(hand(seat).contains(card));
            assertTrue(legal(card, seat));
            played.add(card);
            queue.add(() -> {
                trick.add(card);
                game.cardPlayed(card, seat);
                // cardPlayed may finish the trick through onTrickWon, which empties the list and
                // queues the next turn itself; so tap runs here only while the trick is still
                // open.
                if (!trick.isEmpty()) tap();
            });
        }

        @Override
        public void onTrickWon(Direction winner, int count, List<Card> cards, boolean setOver, boolean matchOver) {
            // The engine's cards for the trick must match the ones played here, in the same order.
            assertEquals(trick, cards);
            trick.clear();
            lastWinner = winner;
            lastCount = count;
            this.setOver = setOver;
            this.matchOver = matchOver;
            // After the last trick of a set no further turn is queued, so run() stops there.
            if (!setOver) {
                queue.add(() -> {
                    game.nextTurn();
                    tap();
                });
            }
        }
    }

    /** A table whose game has been started: the hakem has been drawn. */
    private static Table started(long seed, Direction me, Direction... remote) {
        Table t = new Table(seed, me, new HashSet<>(Arrays.asList(remote)));
        t.game.start();
        return t;
    }

    /**
     * Feeds cards straight to cardPlayed, moving from the leader around the table, without taking
     * them from any hand, so a test can force the outcome of a trick.
     */
    private static void playTrick(Table t, Direction leader, Card... cards) {
        for (Card card : cards) {
            t.trick.add(card);
            t.game.cardPlayed(card, leader);
            leader = t.game.nextDirection(leader);
        }
    }

    @Test
    public void hakemIsTheSeatOfTheFirstAceAndDealsFiveEachFromAWholeDeck() {
        Table t = started(3, Direction.BOTTOM);
        // During start, cards are drawn face up to the seats in Direction order until an ace
        // appears; only the last drawn card may be an ace, and its seat becomes hakem.
        int last = t.drawn.size() - 1;
        for (int i = 0; i <= last; i++) {
            assertEquals(i == last, t.drawn.get(i).getRank() == 14);
            assertEquals(Direction.values()[i % 4], t.drawnSeats.get(i));
        }
        // After the draw the deck holds all 52 cards again, before any deal.
        assertEquals(52, t.game.getDeck().getCards().size());
        // Only one queued step is run, so each seat still holds just its first five cards.
        t.queue.poll().run();
        assertEquals(t.drawnSeats.get(last), t.hakem);
        for (Player p : t.game.getSeats()) assertEquals(5, p.getHand().size());
    }

    @Test
    public void dealsThirteenEachOnceTheHokmIsKnown() {
        Table first = started(5, Direction.BOTTOM);
        Direction hakem = first.drawnSeats.get(first.drawnSeats.size() - 1);
        Direction other = first.game.nextDirection(hakem);

        // A computer hakem names the hokm with the first five cards; this device's hakem picks it.
        Table computer = started(5, other);
        computer.run();
        assertFalse(computer.openPicker);
        // A fresh medium computer given the same five cards must name the same suit that the
        // engine dealt with.
        Player probe = new ComputerPlayer(hakem, Difficulty.MEDIUM, 0);
        probe.replaceHand(computer.hakemFive);
        assertEquals(probe.chooseSuit(), computer.dealtHokm);
        Table mine = started(5, hakem);
        mine.run();
        assertTrue(mine.openPicker);
        // With the picker open the engine names no hokm itself; the queued step picks clubs for
        // this seat.
        assertNull(mine.dealtHokm);
        for (Table t : Arrays.asList(computer, mine)) {
            assertEquals(Collections.nCopies(4, 13), t.handSizesAtPlay);
            // Both tables play the whole set through to setOver, driven only by the queue.
            assertTrue(t.setOver);
        }

        // A remote hakem's hokm comes by message: the deal waits for it.
        Table remote = started(5, other, hakem);
        // Without the remote seat's hokm no further deal happens, so every hand stays at five
        // cards.
        remote.run();
        assertNull(remote.dealtHokm);
        for (Player p : remote.game.getSeats()) assertEquals(5, p.getHand().size());
        // setHokm delivers the remote seat's choice; the deal then resumes and the hakem leads the
        // first trick.
        remote.game.setHokm(Suit.HEART);
        remote.run();
        assertEquals(Collections.nCopies(4, 13), remote.handSizesAtPlay);
        assertEquals(hakem, remote.game.getCurrentTurn());
    }

    @Test
    public void everyDifficultyPlaysASetLegallyAndInItsOwnWay() {
        Set<List<Card>> plays = new HashSet<>();
        int refused = 0;
        for (Difficulty difficulty : Difficulty.values()) {
            // The difficulty is read from shared preferences, so it is written with commit, which
            // saves at once, and the match score is reset before each table is built.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString(AppConfig.KEY_DIFFICULTY, difficulty.getLabel()).commit();
            AppConfig.INSTANCE.resetMatch();
            Table t = started(11, Direction.BOTTOM);
            t.run();
            assertTrue(t.setOver);
            // A lastCount of 7 on the final trick means the winner's side reached seven tricks,
            // which ends the set and adds one set to that team's score.
            assertEquals(7, t.lastCount);
            Team team = t.game.getSeats().get(t.lastWinner.getValue()).getTeam();
            // The first score counts ALLY sets and the second counts the other team; exactly one
            // set has been played.
            assertEquals(team == Team.ALLY ? 1 : 0, (int) AppConfig.INSTANCE.getScores().getFirst());
            assertEquals(1, AppConfig.INSTANCE.getScores().getFirst() + AppConfig.INSTANCE.getScores().getSecond());
            assertEquals(52, t.game.getDeck().getCards().size());
            plays.add(t.played);
            refused += t.offSuitRefused;
        }
        // Seed 11 deals the same cards every time, so four different play sequences show that each
        // difficulty plays differently; refused being above 0 shows that some card was refused
        // along the way.
        assertEquals(4, plays.size());
        assertTrue(refused > 0);
    }

    @Test
    public void trickGoesToTheHighestHokmElseTheHighestOfTheSuitLed() {
        // The game is never started and the hokm is set directly, so only playTrick decides the
        // tricks.
        Table t = new Table(1, Direction.BOTTOM, new HashSet<>());
        t.game.setHokm(Suit.SPADE);
        // RIGHT leads and TOP plays second. TOP's king of hearts is the highest card of the suit
        // led, and the diamond ace, being off suit, does not count.
        playTrick(t, Direction.RIGHT, new Card(Suit.HEART, 5), new Card(Suit.HEART, 13),
                new Card(Suit.DIAMOND, 14), new Card(Suit.HEART, 12));
        assertEquals(Direction.TOP, t.lastWinner);
        // The two spades are hokm and beat the led heart ace; the spade 3 outranks the 2, so
        // RIGHT, playing fourth, wins.
        playTrick(t, Direction.TOP, new Card(Suit.HEART, 14), new Card(Suit.SPADE, 2),
                new Card(Suit.CLUB, 14), new Card(Suit.SPADE, 3));
        assertEquals(Direction.RIGHT, t.lastWinner);
        // A lastCount of 1 shows each trick went to a different side, and the trick winner leads
        // the next one.
        assertEquals(1, t.lastCount);
        assertEquals(Direction.RIGHT, t.game.getCurrentTurn());
    }

    @Test
    public void hakemStaysWhenHisSideWinsTheSetElsePassesAndSevenSetsEndTheMatch() {
        Table t = started(3, Direction.BOTTOM);
        Direction hakem = t.drawnSeats.get(t.drawnSeats.size() - 1);
        Direction next = t.game.nextDirection(hakem);
        Card ace = new Card(Suit.HEART, 14);
        Card low = new Card(Suit.HEART, 2);
        // The hakem leads the heart ace each time and wins; setOver must stay false until the
        // seventh of these tricks.
        for (int i = 0; i < 7; i++) {
            assertFalse(t.setOver);
            playTrick(t, hakem, ace, low, low, low);
        }
        assertTrue(t.setOver);
        assertFalse(t.matchOver);
        t.game.prepareNextSet();
        t.game.start();
        // The hakem's own side won the set, so the same seat is hakem again.
        assertEquals(hakem, t.hakem);

        AppConfig.INSTANCE.resetMatch();
        // Six sets are already credited to the next seat's team, so winning one more set ends the
        // match.
        for (int i = 0; i < 6; i++) AppConfig.INSTANCE.addSet(t.game.getSeats().get(next.getValue()).getTeam());
        for (int i = 0; i < 7; i++) playTrick(t, next, ace, low, low, low);
        assertTrue(t.matchOver);
        t.game.prepareNextSet();
        t.game.start();
        // The other side won, so the hakem passes to next, the seat after the old hakem.
        assertEquals(next, t.hakem);
    }
}
