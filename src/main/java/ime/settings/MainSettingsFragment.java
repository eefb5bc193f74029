/*
 * Shows the main settings screen. onCreate inflates it and makes the language entry open
 * SettingsActivity. Dialog preferences of the custom type open a TextSizeDialogFragment, and all
 * others use the default dialog.
 */
package ime.settings;

import android.content.Intent;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.belmero.car.keyboard.R;
import com.belmero.imesettings.CustomDialogPreference;

public class MainSettingsFragment extends PreferenceFragmentCompat {

    private void setupLanguageLink() {
        // The XML resource must contain a preference with this key, or the call below fails on
        // null.
        Preference preference =
            findPreference(getResources()
                    .getString(R.string.language_setting_key));
        preference.setOnPreferenceClickListener
            (
                new Preference.OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Intent intent = new Intent();
                        intent.setClass(getContext(), SettingsActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        // Returning true marks the click as handled, so the preference does no
                        // further navigation of its own.
                        return true;
                    }
                }
            );
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.ime_main_preference_setting);

        setupLanguageLink();
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        if (preference instanceof CustomDialogPreference) {
            TextSizeDialogFragment dialogFragment =
                    TextSizeDialogFragment.newInstance(preference.getKey());
            // PreferenceDialogFragmentCompat finds its preference through the target fragment and
            // throws on creation without one, so this must be set before show.
            dialogFragment.setTargetFragment(this, 0);
            dialogFragment.show(getParentFragmentManager(), null);
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }
}
