/*
 * Reads and writes the keyboard's settings in the default SharedPreferences, and adds three small
 * helpers for locale, asset copying and capital words. Writes use apply, so they are queued rather
 * than written before the call returns. The language list is stored as a string set; reads return
 * a fresh copy, which getEnabledLanguages then filters against ImePreferences.
 */
package keyboard.view;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import ime.settings.ImePreferences;

/**
 * The keyboard's stored settings, in the default shared preferences.
 */
public class PreferenceStore {

    private static final String LANGUAGES_KEY = "ime_language_list_key";

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    public static void setInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /** The language list; null before it is first saved. */
    public static Set<String> getLanguageSet(Context context) {
        Set<String> stored = prefs(context).getStringSet(LANGUAGES_KEY, null);
        // The set returned by getStringSet must not be modified, so a copy is made;
        // getEnabledLanguages relies on this when it removes entries.
        return stored == null ? null : new LinkedHashSet<>(stored);
    }

    public static void saveLanguages(Context context, List<String> languages) {
        // Duplicates in the list collapse to one entry.
        prefs(context).edit().putStringSet(LANGUAGES_KEY, new LinkedHashSet<>(languages)).apply();
    }

    /** The languages of the list that are switched on in the settings; null before the list is saved. */
    public static Set<String> getEnabledLanguages(Context context) {
        Set<String> languages = getLanguageSet(context);
        if (languages != null) {
            // The filter works on the copy, so the stored list is unchanged; the result can be
            // empty but is never null once the list exists.
            languages.removeIf(name -> !ImePreferences.getInstance(context).isLanguageEnabled(name));
        }
        return languages;
    }

    /** The system locale, like "en_US". */
    public static String getLocaleCode(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        // With no country set, the code ends in an underscore, such as "en_".
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    public static boolean copyResource(Context context, String assetName, String destDir) {
        // Writes to destDir/assetName, replacing an existing file there; a missing asset or any
        // write failure returns false.
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(destDir + "/" + assetName)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** True when the word has letters and all of them are capitals, like "NASA". */
    public static boolean isUpperCaseWord(String word) {
        // "123" has no letters and gives false; "Nasa" gives false; null gives false.
        return word != null && word.chars().anyMatch(Character::isLetter) && word.equals(word.toUpperCase());
    }
}
