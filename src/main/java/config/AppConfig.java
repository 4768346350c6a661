package config;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import cards.Difficulty;
import cards.Team;
import kotlin.Pair;

/**
 * The app's stored settings and match score, kept in the default SharedPreferences that the
 * settings screen writes.
 */
public final class AppConfig {
    public static final AppConfig INSTANCE = new AppConfig();

    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_TABLE_BACKGROUND = "table_background";
    public static final String KEY_DIFFICULTY = "difficulty";
    private static final String KEY_ALLY_SETS = "ally_sets";
    private static final String KEY_OPPONENT_SETS = "opponent_sets";

    private SharedPreferences prefs;

    private AppConfig() {
    }

    public void init(Context context) {
        // Must run before any other method, since prefs stays null until then.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** The stored user id, or null when none has been stored yet. */
    public String getStoredUserId() {
        return prefs.getString(KEY_USER_ID, null);
    }

    /** The stored user id, or "P-UNKNOWN" when none has been stored yet. */
    public String getUserId() {
        String id = getStoredUserId();
        return id != null ? id : "P-UNKNOWN";
    }

    public void setUserId(String id) {
        prefs.edit().putString(KEY_USER_ID, id).apply();
    }

    /** Name of the drawable laid under the game table. */
    public String getTableBackground() {
        return prefs.getString(KEY_TABLE_BACKGROUND, "table_green");
    }

    public Difficulty getDifficulty() {
        // With nothing stored, the MEDIUM label is read, so the default difficulty is MEDIUM.
        return Difficulty.Companion.fromLabel(prefs.getString(KEY_DIFFICULTY, Difficulty.MEDIUM.getLabel()));
    }

    /** Sets won in this match: first the local player's side, then the opponents'. */
    public Pair<Integer, Integer> getScores() {
        // Stored, so the score outlives a restart until resetMatch.
        return new Pair<>(prefs.getInt(KEY_ALLY_SETS, 0), prefs.getInt(KEY_OPPONENT_SETS, 0));
    }

    /** Counts a set won by the given side. */
    public void addSet(Team winner) {
        String key = winner == Team.ALLY ? KEY_ALLY_SETS : KEY_OPPONENT_SETS;
        // Reads and then writes in two steps; apply saves in the background.
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
    }

    public void resetMatch() {
        // Zeroes both sides together in one edit.
        prefs.edit().putInt(KEY_ALLY_SETS, 0).putInt(KEY_OPPONENT_SETS, 0).apply();
    }
}
