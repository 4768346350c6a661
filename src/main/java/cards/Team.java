package cards;

/**
 * A side of the table, seen from the local player: ALLY is the local player's side.
 */
public enum Team {
    /**
     * Game gives ALLY to the seats on mySeat's side and OPPONENT to the rest.
     */
    ALLY,
    OPPONENT
}
