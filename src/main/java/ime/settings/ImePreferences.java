/*
 * Reads and writes IME settings in the app's default SharedPreferences, using key strings and
 * fraction values from resources. One instance is shared process-wide and keeps the Context it was
 * first created with. A language switch is found by matching the lowercased language name inside
 * the enable-key array, and English is always on. The size and prediction getters fall back to
 * resource or flag defaults.
 */
package ime.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belmero.car.imeservice.IMEService;
import com.belmero.car.keyboard.R;

import app.attrs.ImeFlags;

import java.util.Locale;

public class ImePreferences {
    private static ImePreferences instance;

    private final SharedPreferences prefs;
    private final Context context;

    private ImePreferences(Context context) {
        this.context = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Any Context passed after the first call is ignored, and the first one stays held for the
     * life of the process.
     */
    public static ImePreferences getInstance(Context context) {
        if (instance == null) {
            instance = new ImePreferences(context);
        }
        return instance;
    }

    public float getCandidateTextSize() {
        // This value is returned only when no size has ever been stored under the setting key.
        float weight = 0.3f;
        if (prefs.contains(context.getResources().getString(R.string.personal_setting_candidate_textsize_key))) {
            String strSize = prefs.getString(context.getResources().getString(R.string.personal_setting_candidate_textsize_key), "-");

            if (strSize.equals(context.getString(R.string.candidate_font_size_smallest_key))) {
                // A base and pbase of 1 return the fraction resource unscaled.
                weight = context.getResources().getFraction(R.fraction.iqqi_setting_candidate_textsize_value_smallest, 1, 1);
            } else if (strSize.equals(context.getString(R.string.candidate_font_size_small_key))) {
                weight = context.getResources().getFraction(R.fraction.iqqi_setting_candidate_textsize_value_small, 1, 1);
            } else if (strSize.equals(context.getString(R.string.candidate_font_size_medium_key))) {
                weight = context.getResources().getFraction(R.fraction.iqqi_setting_candidate_textsize_value_medium, 1, 1);
            } else if (strSize.equals(context.getString(R.string.candidate_font_size_large_key))) {
                weight = context.getResources().getFraction(R.fraction.iqqi_setting_candidate_textsize_value_large, 1, 1);
            } else {
                // Any stored string that matches none of the four named sizes selects the huge
                // size.
                weight = context.getResources().getFraction(R.fraction.iqqi_setting_candidate_textsize_value_huge, 1, 1);
            }
        }
        return weight;
    }

    /**
     * IMEService.languageList must already exist.
     */
    public int countEnabledLanguages() {
        int languageQty = 0;

        for (String languageName : IMEService.languageList.languages) {
            // Because isLanguageEnabled treats English as always on, a list holding English counts
            // at least one.
            if (isLanguageEnabled(languageName)) {
                languageQty++;
            }
        }
        return languageQty;
    }

    public boolean isLanguageEnabled(String languageName) {
        if (languageName.equals(context.getResources().getString(R.string.ime_language_english_name))) {
            return true;
        }
        // The first key, in array order, that contains the lowercased name decides. An unset key
        // counts as enabled, and a name found in no key counts as disabled.
        for (String key : context.getResources().getStringArray(R.array.keys_of_language_enable)) {
            if (key.contains(languageName.toLowerCase(Locale.US))) {
                return prefs.getBoolean(key, true);
            }
        }
        return false;
    }

    /** Stores the language's switch under the same key that isLanguageEnabled reads. */
    public void setLanguageEnabled(String languageName, boolean enabled) {
        for (String key : context.getResources().getStringArray(R.array.keys_of_language_enable)) {
            if (key.contains(languageName.toLowerCase(Locale.US))) {
                // apply() updates the in-memory value at once and writes to disk in the
                // background. If no key matches, nothing is stored.
                prefs.edit().putBoolean(key, enabled).apply();
                return;
            }
        }
    }

    public float getKeyboardTextSize() {
        // Both sizes ignore stored settings and always return their fixed resource default.
        return context.getResources().getFraction(R.fraction.keyboard_textsize_value_default, 1, 1);
    }

    public float getKeyboardWidth() {
        return context.getResources().getFraction(R.fraction.iqqi_setting_keyboard_width_value_default, 1, 1);
    }

    public boolean isPredictionEnabled() {
        return prefs.getBoolean(context.getString(R.string.input_setting_prediction_key), ImeFlags.predictionDefault);
    }
}
