package cards;

import android.content.Context;

import java.util.List;
import java.util.Set;

/** SKELETON (lead's merge step): the game helper replaces this with the real game. */
public final class Game {
    public Game(Context context, TableListener listener, Long seed, Direction mySeat) {
    }

    public void start() { throw new UnsupportedOperationException(); }
    public void nextTurn() { throw new UnsupportedOperationException(); }
    public void deal(int count) { throw new UnsupportedOperationException(); }
    public void cardPlayed(Card card, Direction seat) { throw new UnsupportedOperationException(); }
    public boolean canPlay(Card card) { throw new UnsupportedOperationException(); }
    public Direction getCurrentTurn() { throw new UnsupportedOperationException(); }
    public int getDealtCount() { throw new UnsupportedOperationException(); }
    public int getPlayerCount() { return 4; }
    public Deck getDeck() { throw new UnsupportedOperationException(); }
    public List<Player> getSeats() { throw new UnsupportedOperationException(); }
    public Direction nextDirection(Direction direction) { throw new UnsupportedOperationException(); }
    public void prepareNextSet() { throw new UnsupportedOperationException(); }
    public void setHokm(Suit suit) { throw new UnsupportedOperationException(); }
    public void setRemoteSeats(Set<Direction> seats) { throw new UnsupportedOperationException(); }
    public void setLocalRemoteSeats(Set<Direction> seats) { throw new UnsupportedOperationException(); }
    public void setPhase(int phase) { throw new UnsupportedOperationException(); }
}
