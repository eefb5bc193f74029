/*
 * Builds a screen of language checkboxes. onCreate inflates the base screen, makes sure
 * IMEService.languageList exists, adds a checkbox for each enable key whose language is in that
 * list, and then sets each checkbox from ImePreferences. The list must exist before checkboxes are
 * filtered against it, and the checkboxes must exist before their states are set. Each checkbox
 * key is the same string that isLanguageEnabled looks up.
 */
package ime.settings;

import android.os.Bundle;
import android.util.Log;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import com.belmero.car.imeservice.IMEService;
import com.belmero.car.imeservice.LanguageList;
import com.belmero.car.keyboard.R;

import app.dictionary.DeviceConfig;
import app.dictionary.DeviceConfigLoader;
import app.dictionary.DictionaryLoader;

import java.util.Locale;

public class ImeLanguageFragment extends PreferenceFragmentCompat {
    private final String TAG = "ImeLanguageSettingFragment";

    // Adds a checkbox for each supported language; unsupported languages are not displayed
    private void addLanguagePreferences() {
        PreferenceGroup category = getPreferenceScreen();

        String[] languageKeys = getResources().getStringArray(R.array.keys_of_language_enable);
        // Titles are read by the same index as keys, so this array must be at least as long as the
        // keys array.
        String[] languageTitle = getResources().getStringArray(R.array.titles_of_language);
        int index;
        for (index = 0; index < languageKeys.length; index++) {
            String key = languageKeys[index];
            String langKey = extractLanguageKey(key);
            if (!isSupportedLanguage(langKey)) {
                continue;
            }
            String title = languageTitle[index];
            Preference preference = new CheckBoxPreference(getContext());
            preference.setKey(key);
            preference.setTitle(title);
            preference.setLayoutResource(R.layout.custom_checkbox_preference);
            // The entry whose title equals the UK English display name is shown but disabled, so
            // the user cannot toggle it.
            if(preference.getTitle().equals(getString(R.string.ime_language_english_uk_display_name)))
            {
                preference.setEnabled(false);
            }
            category.addPreference(preference);
        }
    }

    /**
     * Compares against each listed name lowercased with Locale.US, so the argument must already be
     * lowercase to match.
     */
    private boolean isSupportedLanguage(String lang) {
        for (String language : IMEService.languageList.languages) {
            if (lang.equals(language.toLowerCase(Locale.US))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same match, but returns the name in its listed case, or an empty string when none
     * matches.
     */
    private String findSupportedLanguage(String lang) {
        for (String language : IMEService.languageList.languages) {
            if (lang.equals(language.toLowerCase(Locale.US))) {
                return language;
            }
        }
        return "";
    }

    private String extractLanguageKey(String input) {
        int indexOfLangKeyStart = 13;
        // Returns the characters from position 13 up to the first "_enable". A key whose "_enable"
        // starts at 20 yields the seven characters at 13 to 19. A key shorter than that, or
        // without "_enable" after it, makes substring throw.
        int indexOfLangKeyEnd = input.indexOf("_enable");
        return input.substring(indexOfLangKeyStart, indexOfLangKeyEnd);
    }

    /**
     * Every checkbox on the screen must have a key in the form extractLanguageKey expects; the link to the main
     * settings is left alone.
     */
    private void updateCheckedStates(ImePreferences preferences) {
        PreferenceGroup category = getPreferenceScreen();
        int number = category.getPreferenceCount();
        for (int index = 0; index < number; index++) {
            Preference pref = category.getPreference(index);
            if (!(pref instanceof CheckBoxPreference)) {
                continue;
            }
            String langKey = extractLanguageKey(pref.getKey());
            String lang = findSupportedLanguage(langKey);
            CheckBoxPreference checkBoxPref = (CheckBoxPreference) super.findPreference(pref.getKey());
            checkBoxPref.setChecked(preferences.isLanguageEnabled(lang));
        }

    }

    private void initImeService() {
        // The list is static, so the device configuration is loaded and the list built only while
        // it is still null; later fragments reuse it.
        if (IMEService.languageList != null) {
            return;
        }
        // Load the device configuration before reading the IME names
        DictionaryLoader dictionaryLoader = new DictionaryLoader();
        DeviceConfigLoader devCfgLoader = new DeviceConfigLoader();
        devCfgLoader.loadConfig(this.getContext(), dictionaryLoader.resolveInstallPath(this.getContext()));

        IMEService.languageList = new LanguageList(getContext());
        IMEService.languageList.clear();
        // With no configured names, the list falls back to the single English name, which
        // ImePreferences always reports as enabled.
        if (DeviceConfig.imeNames.length > 0) {
            for (String languageName : DeviceConfig.imeNames) {
                IMEService.languageList.add(languageName);
            }
        } else {
            IMEService.languageList.add(getResources().getString(R.string.ime_language_english_name));
        }
        IMEService.languageList.sortLanguages();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate has already called onCreatePreferences, which only logs, so the screen is
        // inflated here instead.
        addPreferencesFromResource(R.xml.ime_language_preference_setting);

        initImeService();
        addLanguagePreferences();

        ImePreferences preferences = ImePreferences.getInstance(getContext());
        updateCheckedStates(preferences);
    }


    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        Log.d(TAG, "onCreatePreferences:, key:" + rootKey);
    }

}
