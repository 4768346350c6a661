/*
 * The four table seats, each with a fixed integer from 0 (BOTTOM) to 3 (LEFT).
 */
package cards;

public enum Direction {
    BOTTOM(0),
    RIGHT(1),
    TOP(2),
    LEFT(3);

    private final int value;

    Direction(int value) { this.value = value; }

    public int getValue() { return value; }
}
