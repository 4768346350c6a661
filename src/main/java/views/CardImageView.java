package views;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

import com.calvotor.personal.my.hokm.R;

import cards.Card;
import cards.Direction;

/**
 * The view of one card on the table. It starts face down; its face is the drawable named by
 * Card.shortName(). The direction is the seat the card belongs to.
 */
public class CardImageView extends AppCompatImageView {
    private final Card card;
    private Direction direction;
    private boolean faceUp;

    public CardImageView(Card card, Context context) {
        super(context);
        this.card = card;
        // faceUp starts false, so the back is drawn first.
        refresh();
    }

    public Card getCard() { return card; }
    public Direction getDirection() { return direction; }
    /**
     * null until set.
     */
    public void setDirection(Direction direction) { this.direction = direction; }

    public void showFace() {
        faceUp = true;
        refresh();
    }

    /** Shows the face, upright and at full size. */
    public void reset() {
        setRotation(0f);
        setScaleX(1f);
        setScaleY(1f);
        showFace();
    }

    /** Draws the face or the back again, whichever the card shows. */
    public void refresh() {
        // getIdentifier returns 0 when no drawable has that name. The face is looked up even while
        // the back is shown.
        int face = getResources().getIdentifier(card.shortName(), "drawable", getContext().getPackageName());
        setImageResource(faceUp ? face : R.drawable.card_back);
    }
}
