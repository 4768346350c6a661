/*
 * Opens the settings screen, changes two list settings through their dialogs as a user would, and
 * reads the stored values back through AppConfig. choose() finds a setting's row by its title,
 * opens its list dialog and taps the matching entry. After each step it idles the main looper, so
 * the dialog is open and the choice is stored before the next call.
 */
package com.calvotor.personal.my.hokm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import cards.Difficulty;
import config.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class PreferenceActivityTest {

    /** Taps the setting with the given title, then the given choice in its list dialog. */
    private static void choose(PreferenceActivity activity, String title, String choice) {
        RecyclerView list = activity.findViewById(androidx.preference.R.id.recycler_view);
        ArrayList<View> found = new ArrayList<>();
        // Views whose text matches the title are collected, and the grandparent of the first one
        // is clicked as the setting's row.
        list.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent().getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Every entry whose label equals the choice is clicked; a choice that matches no entry
        // clicks nothing.
        for (int i = 0; i < choices.getCount(); i++) {
            if (choice.equals(choices.getItemAtPosition(i).toString())) {
                choices.performItemClick(choices.getChildAt(i), i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void choicesAreSavedAndReadBackThroughAppConfig() {
        PreferenceActivity activity = Robolectric.setupActivity(PreferenceActivity.class);
        // The defaults are the green table and medium difficulty.
        assertEquals("table_green", AppConfig.INSTANCE.getTableBackground());
        assertEquals(Difficulty.MEDIUM, AppConfig.INSTANCE.getDifficulty());

        choose(activity, "Table background", "Blue");
        choose(activity, "Computer difficulty", "Pro");

        // The labels map to stored values: "Blue" reads back as "table_blue" and "Pro" as
        // Difficulty.PRO.
        assertEquals("table_blue", AppConfig.INSTANCE.getTableBackground());
        assertEquals(Difficulty.PRO, AppConfig.INSTANCE.getDifficulty());
    }
}
