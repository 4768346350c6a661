package com.calvotor.personal.my.hokm;

import android.animation.Animator;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import functions.Function0;
import functions.Function1;

import cards.Card;
import cards.Direction;
import cards.Game;
import cards.Suit;

import com.calvotor.personal.my.hokm.bt.BluetoothService;
import com.calvotor.personal.my.hokm.bt.BtMessage;

import runtime.Checks;
import runtime.Lambda;

import session.BtManager;

import config.AppConfig;

import views.CardImageView;

import org.json.JSONObject;

import java.util.List;

import collections.CollectionUtils;

public class GameActivity extends Activity {
    /**
     * Every invoke builds a new Handler bound to the main looper. No Handler is cached.
     */
    static final class MainHandlerProvider extends Lambda
            implements Function0<Handler> {
        public static final MainHandlerProvider INSTANCE = new MainHandlerProvider();

        @Override
        public final Handler invoke() {
            return new Handler(Looper.getMainLooper());
        }

        MainHandlerProvider() {
            super(0);
        }
    }

    /**
     * Identical behaviour to MainHandlerProvider: each call returns a new main-looper Handler.
     */
    static final class MainHandlerFactory extends Lambda
            implements Function0<Handler> {
        public static final MainHandlerFactory INSTANCE = new MainHandlerFactory();

        @Override
        public final Handler invoke() {
            return new Handler(Looper.getMainLooper());
        }

        MainHandlerFactory() {
            super(0);
        }
    }

    /**
     * Turns a card face up as its animation starts. Left and right seats have their rotation reset
     * to 0 so the face is drawn upright. The view is made visible and fully opaque before any
     * frame runs.
     */
    public static final class CardRevealListener implements Animator.AnimatorListener {
        final CardImageView cardImage;

        CardRevealListener(CardImageView cardImage) {
            this.cardImage = cardImage;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            Checks.checkParam(animation, "animation");
            if (cardImage.getDirection() == Direction.RIGHT || cardImage.getDirection() == Direction.LEFT) {
                cardImage.setRotation(0f);
            }
            cardImage.showFace();
            cardImage.setVisibility(View.VISIBLE);
            cardImage.setAlpha(1f);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            Checks.checkParam(animation, "animation");
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            Checks.checkParam(animation, "animation");
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            Checks.checkParam(animation, "animation");
        }

    }

    public static final class TurnEndListener implements Animator.AnimatorListener {
        final boolean roundOver;
        final GameActivity activity;
        final Direction direction;
        final boolean lastTrick;

        TurnEndListener(boolean roundOver, GameActivity activity, Direction direction, boolean lastTrick) {
            this.roundOver = roundOver;
            this.activity = activity;
            this.direction = direction;
            this.lastTrick = lastTrick;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            Checks.checkParam(animation, "animation");

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            Checks.checkParam(animation, "animation");

            // When the round is over, the round-end screen is shown and the turn does not advance.
            // Otherwise the turn advances first, so the indicator and any queued move see the new
            // player.
            if (roundOver) {
                showRoundEnd(activity, direction, lastTrick);
            } else {
                Game game = GameActivity.getGame(activity);
                if (game == null) {
                    Checks.uninitialized("game");
                    game = null;
                }
                game.nextTurn();
                updateTurnIndicatorFor(activity);
                consumePendingMove(activity);
            }

        }

        @Override
        public void onAnimationCancel(Animator animation) {
            Checks.checkParam(animation, "animation");

        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            Checks.checkParam(animation, "animation");

        }

    }

    static final class CardRankKey extends Lambda
            implements Function1 {
        public static final CardRankKey INSTANCE = new CardRankKey();

        /**
         * Sort key: returns the card's suit.
         */
        public final Comparable<?> rankOf(CardImageView cardImage) {
            Checks.checkParam(cardImage, "it");
            return cardImage.getCard().getSuit();
        }

        @Override
        public Object invoke(Object o) {
            return rankOf((CardImageView) o);
        }

        CardRankKey() {
            super(1);
        }
    }

    static final class CardSuitKey extends Lambda
            implements Function1 {
        public static final CardSuitKey INSTANCE = new CardSuitKey();

        /**
         * Sort key: returns the card's rank.
         */
        public final Comparable<?> suitOf(CardImageView cardImage) {
            Checks.checkParam(cardImage, "it");
            return cardImage.getCard().getRank();
        }

        @Override
        public Object invoke(Object o) {
            return suitOf((CardImageView) o);
        }

        CardSuitKey() {
            super(1);
        }
    }

    public static final class CardPlayListener implements Animator.AnimatorListener {
        final Card card;
        final CardImageView cardImage;
        final GameActivity activity;

        CardPlayListener(Card card, CardImageView cardImage, GameActivity activity) {
            this.card = card;
            this.cardImage = cardImage;
            this.activity = activity;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            Checks.checkParam(animation, "animation");
            // Failures in logging or starting the sound are swallowed, so the animation still
            // runs.
            try {
                Log.d("CARD_PLAY_BT", "Animation started for card " + card.getSuit() + " " + card.getRank() + ", direction: " + cardImage.getDirection());
                Log.d("CARD_PLAY_BT", "Card visibility: " + cardImage.getVisibility() + ", position: (" + cardImage.getX() + ", " + cardImage.getY() + ")");

                startSoundFrom(activity);
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            Checks.checkParam(animation, "animation");

            try {
                Log.d("CARD_PLAY_BT", "Animation ended for card " + card.getSuit() + " " + card.getRank() + ", direction: " + cardImage.getDirection());

                // The field is checked directly before going through the getter. A missing player
                // skips the reset.
                if (activity.soundPlayer != null && activity.getSoundPlayer().isPlaying()) {
                    activity.getSoundPlayer().pause();
                    activity.getSoundPlayer().seekTo(0);
                }

                int seatIndex = cardImage.getDirection().getValue();
                Log.d("CARD_PLAY_BT", "Removing card from hands[" + seatIndex + "], current size: " + activity.getHands()[seatIndex].size());

                // The view is removed first. The hand is then re-sorted into a new mutable list
                // that replaces the array slot.
                activity.getHands()[seatIndex].remove(cardImage);
                List<CardImageView>[] hands = activity.getHands();
                hands[seatIndex] = CollectionUtils.toMutableList(sortCardsFor(activity, activity.getHands()[seatIndex]));

                Log.d("CARD_PLAY_BT", "After removal, hands[" + seatIndex + "] size: " + activity.getHands()[seatIndex].size());

                Game game = GameActivity.getGame(activity);
                if (game == null) {
                    Checks.uninitialized("game");
                    game = null;
                }
                // The game is told about the play only after the view has left the hand.
                game.cardPlayed(card, cardImage.getDirection());
                Log.d("CARD_PLAY_BT", "Called game.cardPlayed for " + card.getSuit() + " " + card.getRank());

                layoutCardsDefaults(activity, activity.getHands()[seatIndex], cardImage.getDirection(), false, 4, null);
                // Input is unlocked only when the card came from this device's seat.
                if (cardImage.getDirection() == getMySeat(activity)) {
                    setCardLocked(activity, false);
                }
                updateTurnIndicatorFor(activity);
                consumePendingMove(activity);
            } catch (Exception e) {
                Log.e("CARD_PLAY_BT", "Animation error: " + e.getMessage(), e);
                Toast.makeText(activity, "Animation error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            Checks.checkParam(animation, "animation");

        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            Checks.checkParam(animation, "animation");

        }

    }

    public static final class DealAnimationListener implements Animator.AnimatorListener {
        final Suit suit;
        final GameActivity activity;
        final boolean openPicker;

        DealAnimationListener(Suit suit, GameActivity activity, boolean openPicker) {
            this.suit = suit;
            this.activity = activity;
            this.openPicker = openPicker;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            Checks.checkParam(animation, "animation");

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            Checks.checkParam(animation, "animation");
            // A non-null suit means the hokm was decided during the deal. The icon is shown, and
            // in a Bluetooth match the suit is also sent to peers.
            if (suit != null) {

                Log.d("HOKM_BT", "Setting hokm from dealCards: " + suit.name());
                showHokmIconFor(activity, suit);
                if (isBtMatch(activity)) {
                    try {
                        Log.d("HOKM_BT", "=== SENDING AI HOKM ===");
                        Log.d("HOKM_BT", "BtSession.service is null: " + (BtManager.INSTANCE.getService() == null));
                        Log.d("HOKM_BT", "isBtMatch: " + isBtMatch(activity));

                        Log.d("HOKM_BT", "Sending AI-determined hokm (critical): " + suit.name());
                        JSONObject p = new JSONObject()
                                .put("suit", suit.name());
                        BtMessage msg = new BtMessage(
                                "hokm",
                                AppConfig.INSTANCE.getPlayerId(),
                                p.toString()
                        );
                        Log.d("HOKM_BT", "Message created: " + msg.encode());
                        BluetoothService service = BtManager.INSTANCE.getService();
                        // With no service, the message is dropped and the following log line is
                        // still written.
                        if (service != null) {
                            service.sendMessage(msg.encode());
                        }

                        Log.d("HOKM_BT", "sendCriticalMessage called successfully");

                    } catch (Exception e) {
                        Log.e("HOKM_BT", "Error sending AI hokm: " + e.getMessage());
                        Log.e("HOKM_BT", "Stack trace: ", e);
                    }
                }
            }
            // Either the hokm picker opens, or dealing continues or play begins.
            if (openPicker) {
                openHokmPicker(activity);
            } else {
                Game game = getGame(activity);
                if (game == null) {
                    Checks.uninitialized("game");
                    game = null;
                }
                int i = game.getDealtCount();
                Game game2 = getGame(activity);
                if (game2 == null) {
                    Checks.uninitialized("game");
                    game2 = null;
                }
                // With 4 players, 16 or more dealt cards triggers another deal of 4 each. Fewer
                // advances the turn instead.
                if (i >= game2.getPlayerCount() * 4) {
                    Game game3 = getGame(activity);
                    if (game3 == null) {
                        Checks.uninitialized("game");
                        game3 = null;
                    }
                    game3.deal(4);
                } else {
                    Game game4 = getGame(activity);
                    if (game4 == null) {
                        Checks.uninitialized("game");
                        game4 = null;
                    }
                    game4.nextTurn();
                    updateTurnIndicatorFor(activity);
                    consumePendingMove(activity);
                }
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            Checks.checkParam(animation, "animation");

        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            Checks.checkParam(animation, "animation");

        }
    }


}
