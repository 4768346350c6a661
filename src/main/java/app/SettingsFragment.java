package app;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.calvotor.personal.my.hokm.R;

/**
 * The settings screen: the table background and the computer's difficulty, stored in the default
 * SharedPreferences under the keys that config.AppConfig reads.
 */
public class SettingsFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Builds the screen from the preferences XML; a non-null rootKey opens the nested screen
        // with that key instead of the root.
        setPreferencesFromResource(R.xml.preferences, rootKey);
    }
}
