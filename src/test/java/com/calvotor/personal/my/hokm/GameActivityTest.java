/*
 * Plays the game screen end to end under Robolectric, with animations ending at their first frame
 * and this seat's cards tapped as a user would tap them. Each run plays to the round-end dialog
 * and checks its score text. It then uses Next, Restart and Exit in turn, checking the deal, the
 * card faces and the number of sets played after each.
 */
package com.calvotor.personal.my.hokm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import config.AppConfig;
import kotlin.Pair;
import views.CardImageView;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    private GameActivity activity;

    @Before
    public void setUp() {
        // Animations end at their first frame, as with the animator duration scale set to off.
        ValueAnimator.setDurationScale(0f);
        // The activity is built from an explicit intent, the way the menu starts it.
        activity = Robolectric.buildActivity(GameActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)).setup().get();
    }

    /** Runs the table for a while, choosing clubs when the hokm picker is open; returns the dialog showing. */
    private Dialog step() {
        // Advancing the main looper by 100 ms lets posted animation ends and engine steps run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        // The hokm picker is recognised by its club button; clicking it names clubs so the deal
        // can go on.
        if (dialog.findViewById(R.id.btn_club) != null) dialog.findViewById(R.id.btn_club).performClick();
        return dialog;
    }

    /** On each turn taps the cards of the hand in order until one is taken; stops at the round-end dialog. */
    private Dialog playToRoundEnd() {
        // 3000 steps bound the loop, so a game that stalls fails with the error below instead of
        // hanging.
        for (int i = 0; i < 3000; i++) {
            Dialog dialog = step();
            if (dialog != null && dialog.findViewById(R.id.action_next) != null) return dialog;
            TextView status = activity.findViewById(R.id.tv_status);
            // Cards are tapped only while the status shows this seat's turn.
            if (!status.getText().toString().equals(activity.getString(R.string.turn_yours))) continue;
            // The hand is copied because a taken card leaves it during the click. A refused card
            // shows the not-valid toast, so the first tap with no toast is the card that was
            // taken.
            for (CardImageView card : new ArrayList<>(activity.getHands()[0])) {
                ShadowToast.reset();
                card.performClick();
                if (ShadowToast.shownToastCount() == 0) break;
                assertEquals(activity.getString(R.string.not_valid_card), ShadowToast.getTextOfLatestToast());
            }
        }
        throw new AssertionError("the set did not end");
    }

    private int setsPlayed() {
        // Together the two counts give the number of sets played in the current match.
        Pair<Integer, Integer> scores = AppConfig.INSTANCE.getScores();
        return scores.getFirst() + scores.getSecond();
    }

    private void assertDealt() {
        // Up to 200 steps wait for the four-card rounds until this seat holds 13 cards.
        for (int i = 0; i < 200 && activity.getHands()[0].size() < 13; i++) step();
        assertEquals(13, activity.getHands()[0].size());
        // This seat's cards show their faces, the others' their backs.
        for (List<CardImageView> hand : activity.getHands()) {
            for (CardImageView card : hand) {
                // Each card's face is looked up by its short name; an id of 0 would mean no
                // drawable exists for that card.
                int face = activity.getResources().getIdentifier(card.getCard().shortName(), "drawable", activity.getPackageName());
                assertNotEquals(0, face);
                assertEquals(hand == activity.getHands()[0] ? face : R.drawable.card_back,
                        shadowOf(card.getDrawable()).getCreatedFromResId());
            }
        }
    }

    @Test
    public void playsSetsFromTheMenuIntentWithNextRestartAndExit() {
        Dialog end = playToRoundEnd();
        assertEquals(1, setsPlayed());
        Pair<Integer, Integer> scores = AppConfig.INSTANCE.getScores();
        assertEquals(activity.getString(R.string.current_sets, scores.getFirst(), scores.getSecond()),
                ((TextView) end.findViewById(R.id.score_text)).getText().toString());

        end.findViewById(R.id.action_next).performClick();
        assertFalse(end.isShowing());
        // The first five cards are in hand, but a card tapped during the deal is not taken.
        assertEquals(5, activity.getHands()[0].size());
        ShadowToast.reset();
        activity.getHands()[0].get(0).performClick();
        assertEquals(activity.getString(R.string.not_valid_card), ShadowToast.getTextOfLatestToast());
        assertEquals(5, activity.getHands()[0].size());
        assertDealt();
        end = playToRoundEnd();
        assertEquals(2, setsPlayed());

        end.findViewById(R.id.action_restart).performClick();
        // Restart clears the match: both counts return to 0 and the score label shows zero.
        assertEquals(0, setsPlayed());
        assertEquals("You: 0", ((TextView) activity.findViewById(R.id.human_score)).getText().toString());
        assertDealt();
        end = playToRoundEnd();
        assertEquals(1, setsPlayed());

        end.findViewById(R.id.action_exit).performClick();
        // Exit finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
