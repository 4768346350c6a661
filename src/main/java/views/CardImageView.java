package views;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

import cards.Card;
import cards.Direction;

/** SKELETON (lead's merge step): the game helper replaces this with the real view. */
public class CardImageView extends AppCompatImageView {
    private final Card card;
    private Direction direction;

    public CardImageView(Card card, Context context) {
        super(context);
        this.card = card;
    }

    public Card getCard() { return card; }
    public Direction getDirection() { return direction; }
    public void setDirection(Direction direction) { this.direction = direction; }
    public void showFace() { }
    public void reset() { }
    public void refresh() { }
}
