/*
 * Maps the keyboard's numeric language values to localized names, display names and per-language
 * engine attributes, and picks and saves the active language. Language.fromValue turns a stored
 * int into a constant, and getLanguageName and getLanguageValueByName convert between that int and
 * the resource name string. The same name string is the key checked against the enabled-language
 * set and IMEService.languageList. applyLanguageAttributes rewrites the one shared
 * usingLanguageAttributes object in place, so readers see whichever language was applied last.
 * updateLanguageFromLocale chains the steps: locale code to value, enabled check, attribute apply,
 * list check, then commitUsingLanguage, which writes ImeFlags.languageValue and the preference
 * that isUsingLanguage reads through.
 */
package com.belmero.car.imeservice;

import android.content.Context;
import android.util.Log;

import app.attrs.ImeFlags;
import com.belmero.car.keyboard.R;
import keyboard.view.PreferenceStore;

import java.util.Set;

import kika.qwt9.inputmethod.Resource.qwt9ini.IQQI_IME_ID;

/**
 * Every member is static, so the class holds process-wide state: one attributes object here and,
 * through ImeFlags, the committed language value. None of the methods synchronize. Callers that
 * apply attributes and read them from different threads must order those calls themselves.
 */
public class LanguageManager
{
    /***********************************************************************
      Input method languages
    ***********************************************************************/
    public enum Language
    {
        /**
         * Value 0 is also the fallback returned by fromValue, getLanguageValueByName and
         * updateLanguageFromLocale, so renumbering this constant changes every one of those
         * fallbacks.
         */
        ENGLISH_US              (0),
        CHINESE_SIMP_PINYIN     (1),
        CHINESE_TRAD_ZHUYIN     (2),
        CHINESE_TRAD_WUXIAMI    (3),
        SPANISH_ES              (4),
        CHINESE_TRAD_CANGJIE    (5),
        JAPANESE                (6),
        FRENCH                  (7),
        CZECH                   (8),
        DANISH                  (9),
        ARABIC                  (10),
        DUTCH                   (11),
        FINNISH                 (12),
        GERMAN                  (13),
        ITALIAN                 (14),
        NORWEGIAN               (15),
        POLISH                  (16),
        PORTUGUESE_BR           (17),
        RUSSIAN                 (18),
        SWEDISH                 (19),
        TURKISH                 (20),
        FRENCH_SWISS            (21),
        KOREAN                  (22),
        PORTUGUESE_PT           (23),

        UKRAINIAN               (24),
        PERSIAN                 (25),
        CHINESE_SIMP_BIHUA      (26),
        
        HUNGARIAN               (27),
        BULGARIAN               (28),
        GREEK                   (29),
        ROMANIAN                (30),
        SLOVAK                  (31),
        THAI                    (32),
        /**
         * The handwriting entry has its own name and display-name resources, but
         * applyLanguageAttributes sends it to the default branch. Applying it therefore loads the
         * English US attributes.
         */
        CHINESE_SIMP_HAND_WRITE (33),
        CROATIAN                (34),
        SERBIAN                 (35),
        HEBREW                  (36),
        /**
         * Besides locale-based selection, updateLanguageFromLocale uses this value as its fallback
         * when the applied language name is absent from IMEService.languageList. That fallback is
         * separate from the ENGLISH_US fallback used elsewhere.
         */
        ENGLISH_UK              (37),
        INDONESIAN              (38),
        /**
         * The semicolon closes the constant list so the field, constructor and methods below can
         * follow inside the enum body.
         */
        ;
        
        /**
         * This is the persisted number for the constant. fromValue is the only reverse mapping, so
         * its cases must agree with these numbers exactly.
         */
        private int value;
        Language(int value) {
            this.value = value;
        }
        
        /**
         * Reverses getValue with an explicit switch rather than an ordinal lookup, so each case
         * must repeat the number given in the constant list. Any number outside 0 to 38, such as
         * -1 or 39, yields ENGLISH_US instead of throwing or returning null. Example:
         * fromValue(37) returns ENGLISH_UK, fromValue(13) returns GERMAN, and fromValue(39)
         * returns ENGLISH_US.
         */
        public static Language fromValue(int value) {
            switch (value) {
                case 0:
                    return ENGLISH_US;
                case 1:
                    return CHINESE_SIMP_PINYIN;
                case 2:
                    return CHINESE_TRAD_ZHUYIN;
                case 3:
                    return CHINESE_TRAD_WUXIAMI;
                case 4:
                    return SPANISH_ES;
                case 5:
                    return CHINESE_TRAD_CANGJIE;
                case 6:
                    return JAPANESE;
                case 7:
                    return FRENCH;
                case 8:
                    return CZECH;
                case 9:
                    return DANISH;
                case 10:
                    return ARABIC;
                case 11:
                    return DUTCH;
                case 12:
                    return FINNISH;
                case 13:
                    return GERMAN;
                case 14:
                    return ITALIAN;
                case 15:
                    return NORWEGIAN;
                case 16:
                    return POLISH;
                case 17:
                    return PORTUGUESE_BR;
                case 18:
                    return RUSSIAN;
                case 19:
                    return SWEDISH;
                case 20:
                    return TURKISH;
                case 21:
                    return FRENCH_SWISS;
                case 22:
                    return KOREAN;
                case 23:
                    return PORTUGUESE_PT;
                    
                case 24:
                    return UKRAINIAN;
                case 25:
                    return PERSIAN;
                case 26:
                    return CHINESE_SIMP_BIHUA;
                    
                case 27:
                    return HUNGARIAN;
                case 28:
                    return BULGARIAN;
                case 29:
                    return GREEK;
                case 30:
                    return ROMANIAN;
                case 31:
                    return SLOVAK;
                case 32:
                    return THAI;
                case 33:
                    return CHINESE_SIMP_HAND_WRITE;
                case 34:
                    return CROATIAN;
                case 35:
                    return SERBIAN;
                case 36:
                    return HEBREW;
                case 37:
                    return ENGLISH_UK;
                case 38:
                    return INDONESIAN;
                // Catches every number not listed above. Callers such as getLanguageName,
                // applyLanguageAttributes' callers and isUsingLanguage therefore never receive
                // null and need no range check of their own.
                default:
                    return ENGLISH_US;
            }
        }
        
        /**
         * Returns the persisted number, which is the form passed to commitUsingLanguage and
         * getLanguageName and stored in ImeFlags.languageValue.
         */
        public int getValue() {
            return value;
        }
    }
    
    /**
     * This is the single shared attributes object for the active language. The methods here only
     * rewrite its fields in place, so a reference a caller holds sees every later apply. Its
     * string and id fields stay null until applyLanguageAttributes first runs.
     */
    public static LanguageAttributes usingLanguageAttributes;
    
    /**
     * Mutable record of per-language settings with public fields and no validation. Each branch of
     * applyLanguageAttributes assigns all eleven fields together, so a partly filled instance only
     * exists before the first apply.
     */
    public static class LanguageAttributes {
        /**
         * Holds the language's resource name string, which is the exact text
         * IMEService.languageList.indexOfLanguage is asked about in updateLanguageFromLocale. In
         * every branch except the shared default, it is the same resource getLanguageName returns
         * for that language.
         */
        public String languageName;
        /**
         * User-facing label taken from a display-name resource. For the named resources,
         * getLanguageDisplayName returns the same string when given this object's languageName.
         */
        public String displayName;
        /**
         * Holds an id constant from the imported IQQI_IME_ID type. Several languages share one
         * value: ENGLISH_US and ENGLISH_UK do, as do FRENCH and FRENCH_SWISS, and three Chinese
         * styles share the TW entry.
         */
        public IQQI_IME_ID imeId;
        /**
         * Holds one of two fixed engine name strings, chosen per language. It is not derived from
         * imeId or engineId: FRENCH and FRENCH_SWISS share imeId and engineId 12, yet they hold
         * different strings here.
         */
        public String engineName;
        /**
         * Numeric engine selector set per language. Values repeat, for example 20 for KOREAN,
         * HUNGARIAN and several later entries, and PORTUGUESE_PT holds -1. This field alone
         * therefore cannot identify a language.
         */
        public int engineId;
        /**
         * Lower-case language code for the applied language, such as en, zh, iw or in. It is
         * written as a literal in each branch.
         */
        public String localeLanguage;
        /**
         * Upper-case country code, left empty for ARABIC, DUTCH, FINNISH and PERSIAN. Anything
         * reading it must accept a blank value.
         */
        public String localeCountry;
        /**
         * True only for ARABIC, PERSIAN and HEBREW after an apply. The false initializer covers
         * the period before the first apply.
         */
        public boolean rightToLeft = false;
        /**
         * Every branch of applyLanguageAttributes writes true, so this field never marks a
         * language off. Enabled filtering instead goes through PreferenceStore in
         * isLanguageEnabled.
         */
        public boolean enabled = true;
        /**
         * Starts false, but applyLanguageAttributes sets it true for most languages. It stays
         * false for the five Chinese input styles with their own branches and for JAPANESE.
         */
        public boolean shortcutsEnabled = false;
        /**
         * Set false for the five Chinese styles with their own branches. It is true for every
         * other branch, including JAPANESE and the default.
         */
        public boolean autoCorrect = true;
    }
    
    static {
        // Creates the shared object eagerly, so usingLanguageAttributes is never a null reference.
        // Its name, id and locale fields remain unset until applyLanguageAttributes runs.
        usingLanguageAttributes = new LanguageAttributes();
    }
    
    /**
     * Makes a value the active language in two places: the in-memory ImeFlags.languageValue that
     * isUsingLanguage reads, and the int preference saved for later runs. It leaves
     * usingLanguageAttributes untouched, so callers apply attributes for the same value to keep
     * the two in step, as updateLanguageFromLocale does. No range check is made: 99 would be
     * stored as given and read back as ENGLISH_US through fromValue.
     */
    public static void commitUsingLanguage(Context context, int usingLanguageValue) {
        Log.i("IMEService", "commitUsingLanguage: usingLanguageValue=" + usingLanguageValue);
        ImeFlags.languageValue = usingLanguageValue;
        // The key string must match the one used wherever the saved language is read back. It is
        // spelled out inline rather than shared through a constant.
        PreferenceStore.setInt(context, "ime_language_preference_key", usingLanguageValue);
    }
    
    /**
     * Returns the localized name resource for a numeric value, resolved through the context's
     * resources, so the same value can give different text after a configuration change. The value
     * passes through fromValue first, so 99 yields the English US name. The returned text is the
     * key that isLanguageEnabled looks up in the enabled set.
     */
    public static String getLanguageName(Context context, int language) {
        switch (Language.fromValue(language)) {
        case ENGLISH_UK:
            return context.getResources().getString(R.string.ime_language_english_uk_name);
        case ENGLISH_US:
            return context.getResources().getString(R.string.ime_language_english_name);
        case CHINESE_SIMP_PINYIN:
            return context.getResources().getString(R.string.ime_language_chinese_pinyin_name);
        case CHINESE_TRAD_ZHUYIN:
            return context.getResources().getString(R.string.ime_language_chinese_zhuyin_name);
        case CHINESE_TRAD_CANGJIE:
            return context.getResources().getString(R.string.ime_language_chinese_cangjie_name);
        case CHINESE_TRAD_WUXIAMI:
            return context.getResources().getString(R.string.ime_language_chinese_wuxiami_name);
        case SPANISH_ES:
            return context.getResources().getString(R.string.ime_language_spanish_name);
        case JAPANESE:
            return context.getResources().getString(R.string.ime_language_japanese_name);
        case FRENCH:
            return context.getResources().getString(R.string.ime_language_french_name);
        case CZECH:
            return context.getResources().getString(R.string.ime_language_czech_name);
        case DANISH:
            return context.getResources().getString(R.string.ime_language_danish_name);
        case ARABIC:
            return context.getResources().getString(R.string.ime_language_arabic_name);
        case DUTCH:
            return context.getResources().getString(R.string.ime_language_dutch_name);
        case FINNISH:
            return context.getResources().getString(R.string.ime_language_finnish_name);
        case GERMAN:
            return context.getResources().getString(R.string.ime_language_german_name);
        case ITALIAN:
            return context.getResources().getString(R.string.ime_language_italian_name);
        case NORWEGIAN:
            return context.getResources().getString(R.string.ime_language_norwegian_name);
        case POLISH:
            return context.getResources().getString(R.string.ime_language_polish_name);
        case PORTUGUESE_BR:
            return context.getResources().getString(R.string.ime_language_portuguese_br_name);
        case PERSIAN:
            return context.getResources().getString(R.string.ime_language_persian_name);
        case PORTUGUESE_PT:
            return context.getResources().getString(R.string.ime_language_portuguese_pt_name);
        case RUSSIAN:
            return context.getResources().getString(R.string.ime_language_russian_name);
        case SWEDISH:
            return context.getResources().getString(R.string.ime_language_swedish_name);
        case TURKISH:
            return context.getResources().getString(R.string.ime_language_turkish_name);
        case FRENCH_SWISS:
            return context.getResources().getString(R.string.ime_language_french_swiss_name);
        case KOREAN:
            return context.getResources().getString(R.string.ime_language_korean_name);
        case HUNGARIAN:
            return context.getResources().getString(R.string.ime_language_hungarian_name);
        case BULGARIAN:
            return context.getResources().getString(R.string.ime_language_bulgarian_name);
        case GREEK:
            return context.getResources().getString(R.string.ime_language_greek_name);
        case ROMANIAN:
            return context.getResources().getString(R.string.ime_language_romanian_name);
        case SLOVAK:
            return context.getResources().getString(R.string.ime_language_slovak_name);
        case THAI:
            return context.getResources().getString(R.string.ime_language_thai_name);
        case INDONESIAN:
            return context.getResources().getString(R.string.ime_language_indonesian_name);
        case HEBREW:
            return context.getResources().getString(R.string.ime_language_hebrew_name);
        // Here the handwriting value keeps its own name. applyLanguageAttributes instead gives it
        // the English US languageName, so the enabled check and the applied name can differ for
        // this one language.
        case CHINESE_SIMP_HAND_WRITE:
            return context.getResources().getString(R.string.ime_language_chinese_simp_hand_write_name);
        case CHINESE_SIMP_BIHUA:
            return context.getResources().getString(R.string.ime_language_chinese_bihua_name);
        case UKRAINIAN:
            return context.getResources().getString(R.string.ime_language_ukrainian_name);
        case CROATIAN:
            return context.getResources().getString(R.string.ime_language_croatian_name);
        case SERBIAN:
            return context.getResources().getString(R.string.ime_language_serbian_name);
        }
        
        // Every constant has a case above, so this line runs only if a constant is added without
        // one. Java still requires it because a switch over an enum does not count as exhaustive
        // for definite return.
        return context.getResources().getString(R.string.ime_language_english_name);
    }
    
    /**
     * Inverse of getLanguageName. It compares the text with each language's name resource in turn,
     * using exact, case-sensitive equals, and returns the first match's value. The comparison uses
     * the current resources, so a name saved under other resources may not match and then yields
     * 0, the ENGLISH_US value. A null name throws NullPointerException at the first comparison. If
     * two resources ever held the same text, the branch tested first would win.
     */
    public static int getLanguageValueByName(Context context, String name) {
        // Each branch fetches its resource string again and nothing is cached. The cost grows with
        // the position of the matching branch, and an unknown name costs one lookup per branch.
        if (name.equals(context.getResources().getString(R.string.ime_language_english_name))) {
            return Language.ENGLISH_US.getValue();
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_english_uk_name))) {
            return Language.ENGLISH_UK.getValue();
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_chinese_pinyin_name))) {
            return Language.CHINESE_SIMP_PINYIN.getValue();
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_chinese_bihua_name))) {
            return Language.CHINESE_SIMP_BIHUA.getValue();
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_chinese_zhuyin_name))) {
            return Language.CHINESE_TRAD_ZHUYIN.getValue();
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_chinese_wuxiami_name))) {
            return Language.CHINESE_TRAD_WUXIAMI.getValue();
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_spanish_name))) {
            return Language.SPANISH_ES.getValue();
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_chinese_cangjie_name))) {
            return Language.CHINESE_TRAD_CANGJIE.getValue();
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_japanese_name))) {
            return Language.JAPANESE.getValue();
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_french_name))) {
            return Language.FRENCH.getValue();
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_czech_name))) {
            return Language.CZECH.getValue();
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_danish_name))) {
            return Language.DANISH.getValue();
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_arabic_name))) {
            return Language.ARABIC.getValue();
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_dutch_name))) {
            return Language.DUTCH.getValue();
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_finnish_name))) {
            return Language.FINNISH.getValue();
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_german_name))) {
            return Language.GERMAN.getValue();
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_italian_name))) {
            return Language.ITALIAN.getValue();
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_norwegian_name))) {
            return Language.NORWEGIAN.getValue();
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_persian_name))) {
            return Language.PERSIAN.getValue();
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_polish_name))) {
            return Language.POLISH.getValue();
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_portuguese_br_name))) {
            return Language.PORTUGUESE_BR.getValue();
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_portuguese_pt_name))) {
            return Language.PORTUGUESE_PT.getValue();
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_russian_name))) {
            return Language.RUSSIAN.getValue();
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_swedish_name))) {
            return Language.SWEDISH.getValue();
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_turkish_name))) {
            return Language.TURKISH.getValue();
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_french_swiss_name))) {
            return Language.FRENCH_SWISS.getValue();
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_korean_name))) {
            return Language.KOREAN.getValue();
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_ukrainian_name))) {
            return Language.UKRAINIAN.getValue();
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_hungarian_name))) {
            return Language.HUNGARIAN.getValue();
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_bulgarian_name))) {
            return Language.BULGARIAN.getValue();
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_greek_name))) {
            return Language.GREEK.getValue();
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_romanian_name))) {
            return Language.ROMANIAN.getValue();
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_slovak_name))) {
            return Language.SLOVAK.getValue();
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_thai_name))) {
            return Language.THAI.getValue();
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_chinese_simp_hand_write_name))) {
            return Language.CHINESE_SIMP_HAND_WRITE.getValue();
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_croatian_name))) {
            return Language.CROATIAN.getValue();
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_serbian_name))) {
            return Language.SERBIAN.getValue();
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_hebrew_name))) {
            return Language.HEBREW.getValue();
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_arabic_name))) {
            return Language.ARABIC.getValue();
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_indonesian_name))) {
            return Language.INDONESIAN.getValue();
        }
        
        // Unmatched names fall back to the ENGLISH_US value rather than an error. A caller cannot
        // tell a miss from a genuine English US match by the result alone.
        return Language.ENGLISH_US.getValue();
    }
    
    /**
     * Maps a name string, as returned by getLanguageName, to its display-name resource using the
     * same ordered, exact equals comparisons as getLanguageValueByName. Unlike that method it does
     * not fall back to English: an unknown name returns an empty string, so a caller that shows
     * the result must handle a blank label. A null name throws NullPointerException at the first
     * comparison.
     */
    public static String getLanguageDisplayName(Context context, String name) {
        if (name.equals(context.getResources().getString(R.string.ime_language_english_name))) {
            // The plain English name maps to the US display string, which is the same display
            // string applyLanguageAttributes stores for ENGLISH_US and for the default branch.
            return context.getResources().getString(R.string.ime_language_english_us_display_name);
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_english_uk_name))) {
            return context.getResources().getString(R.string.ime_language_english_uk_display_name);
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_chinese_pinyin_name))) {
            return context.getResources().getString(R.string.ime_language_chinese_pinyin_display_name);
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_chinese_bihua_name))) {
            return context.getResources().getString(R.string.ime_language_chinese_bihua_display_name);
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_chinese_zhuyin_name))) {
            return context.getResources().getString(R.string.ime_language_chinese_zhuyin_display_name);
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_chinese_wuxiami_name))) {
            return context.getResources().getString(R.string.ime_language_chinese_wuxiami_display_name);
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_spanish_name))) {
            return context.getResources().getString(R.string.ime_language_spanish_display_name);
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_chinese_cangjie_name))) {
            return context.getResources().getString(R.string.ime_language_chinese_cangjie_display_name);
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_japanese_name))) {
            return context.getResources().getString(R.string.ime_language_japanese_display_name);
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_french_name))) {
            return context.getResources().getString(R.string.ime_language_french_display_name);
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_czech_name))) {
            return context.getResources().getString(R.string.ime_language_czech_display_name);
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_danish_name))) {
            return context.getResources().getString(R.string.ime_language_danish_display_name);
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_arabic_name))) {
            return context.getResources().getString(R.string.ime_language_arabic_display_name);
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_dutch_name))) {
            return context.getResources().getString(R.string.ime_language_dutch_display_name);
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_finnish_name))) {
            return context.getResources().getString(R.string.ime_language_finnish_display_name);
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_german_name))) {
            return context.getResources().getString(R.string.ime_language_german_display_name);
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_italian_name))) {
            return context.getResources().getString(R.string.ime_language_italian_display_name);
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_norwegian_name))) {
            return context.getResources().getString(R.string.ime_language_norwegian_display_name);
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_persian_name))) {
            return context.getResources().getString(R.string.ime_language_persian_display_name);
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_polish_name))) {
            return context.getResources().getString(R.string.ime_language_polish_display_name);
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_portuguese_br_name))) {
            // The Brazilian name maps to the portuguese_brazil display resource, the same one
            // applyLanguageAttributes stores for PORTUGUESE_BR.
            return context.getResources().getString(R.string.ime_language_portuguese_brazil_display_name);
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_portuguese_pt_name))) {
            return context.getResources().getString(R.string.ime_language_portuguese_pt_display_name);
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_russian_name))) {
            return context.getResources().getString(R.string.ime_language_russian_display_name);
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_swedish_name))) {
            return context.getResources().getString(R.string.ime_language_swedish_display_name);
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_turkish_name))) {
            return context.getResources().getString(R.string.ime_language_turkish_display_name);
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_french_swiss_name))) {
            return context.getResources().getString(R.string.ime_language_french_swiss_display_name);
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_korean_name))) {
            return context.getResources().getString(R.string.ime_language_korean_display_name);
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_ukrainian_name))) {
            return context.getResources().getString(R.string.ime_language_ukrainian_display_name);
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_hungarian_name))) {
            return context.getResources().getString(R.string.ime_language_hungarian_display_name);
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_bulgarian_name))) {
            return context.getResources().getString(R.string.ime_language_bulgarian_display_name);
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_greek_name))) {
            return context.getResources().getString(R.string.ime_language_greek_display_name);
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_romanian_name))) {
            return context.getResources().getString(R.string.ime_language_romanian_display_name);
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_slovak_name))) {
            return context.getResources().getString(R.string.ime_language_slovak_display_name);
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_thai_name))) {
            return context.getResources().getString(R.string.ime_language_thai_display_name);
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_chinese_simp_hand_write_name))) {
            return context.getResources().getString(R.string.ime_language_chinese_simp_hand_write_display_name);
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_croatian_name))) {
            return context.getResources().getString(R.string.ime_language_croatian_display_name);
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_serbian_name))) {
            return context.getResources().getString(R.string.ime_language_serbian_display_name);
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_hebrew_name))) {
            return context.getResources().getString(R.string.ime_language_hebrew_display_name);
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_arabic_name))) {
            return context.getResources().getString(R.string.ime_language_arabic_display_name);
        }
        else if (name.equals(context.getResources().getString(R.string.ime_language_indonesian_name))) {
            return context.getResources().getString(R.string.ime_language_indonesian_display_name);
        }
        
        // Reached only when no name resource matched. The caller gets an empty string instead of
        // null.
        return "";
    }
    
    /**
     * Decides whether a numeric language is allowed by looking its name up in the stored set of
     * enabled language names. A null set counts every language as enabled, while a non-null set
     * enables only the names it contains. Because the test goes through getLanguageName, the set
     * must hold the exact strings those resources give. Example: value 13 becomes the German name,
     * and the method returns true only if that exact string is in the set.
     */
    private static boolean isLanguageEnabled(Context context, int imeLanguageValue) {
        Set<String> enableLan = PreferenceStore.getEnabledLanguages(context);
    
        // Converts the value to the text form the set is compared in. Out-of-range values become
        // the English US name through fromValue.
        String name = LanguageManager.getLanguageName(context, imeLanguageValue);
    
        Log.i("changeLanguage", "enableLan= " + enableLan + ", name=" + name);
    
        // The null check comes after the name lookup and the log call, so a null set is still
        // logged before the early return.
        if (enableLan == null) {
            return true;
        }
        
        // Membership uses the set's equals-based contains, so any difference in case or spacing
        // between the stored name and the resource text makes the language count as disabled.
        if (enableLan.contains(name)) {
            return true;
        }
        
        return false;
    }
    
    /**
     * Overwrites every field of the shared usingLanguageAttributes with fixed settings for one
     * language. It returns nothing, and callers read the shared object afterwards. It reads only
     * context resources and, for CHINESE_TRAD_CANGJIE, one stored int. It changes neither ImeFlags
     * nor the saved language preference, so commitUsingLanguage has to be called separately. A
     * null language throws NullPointerException at the switch.
     */
    public static void applyLanguageAttributes(Context context, Language language) {
        switch (language) {
            // Each case writes all eleven fields, so nothing from the previously applied language
            // survives a switch. A new case must also assign every field to keep that true.
            case ENGLISH_US:
                usingLanguageAttributes.languageName = context.getResources().getString(R.string.ime_language_english_name);
                usingLanguageAttributes.displayName = context.getResources().getString(R.string.ime_language_english_us_display_name);
                usingLanguageAttributes.imeId = IQQI_IME_ID.IQQI_IME_English_US;
                usingLanguageAttributes.engineId = 0;
                usingLanguageAttributes.engineName = "KIKA";
                usingLanguageAttributes.localeLanguage = "en";
                usingLanguageAttributes.localeCountry = "US";
                usingLanguageAttributes.rightToLeft = false;
                usingLanguageAttributes.enabled = true;
                usingLanguageAttributes.shortcutsEnabled = true;
                usingLanguageAttributes.autoCorrect = true;
                break;
    
            // Shares imeId, engineId 0 and the engine name string with ENGLISH_US. Only the name
            // resources and the country UK differ.
            case ENGLISH_UK:
                usingLanguageAttributes.languageName = context.getResources().getString(R.string.ime_language_english_uk_name);
                usingLanguageAttributes.displayName = context.getResources().getString(R.string.ime_language_english_uk_display_name);
                usingLanguageAttributes.imeId = IQQI_IME_ID.IQQI_IME_English_US;
                usingLanguageAttributes.engineId = 0;
                usingLanguageAttributes.engineName = "KIKA";
                usingLanguageAttributes.localeLanguage = "en";
                usingLanguageAttributes.localeCountry = "UK";
                usingLanguageAttributes.rightToLeft = false;
                usingLanguageAttributes.enabled = true;
                usingLanguageAttributes.shortcutsEnabled = true;
                usingLanguageAttributes.autoCorrect = true;
                break;
                
            // The five Chinese styles with their own cases switch off both shortcutsEnabled and
            // autoCorrect. Most other languages keep both on.
            case CHINESE_SIMP_PINYIN:
                usingLanguageAttributes.languageName = context.getResources().getString(R.string.ime_language_chinese_pinyin_name);
                usingLanguageAttributes.displayName = context.getResources().getString(R.string.ime_language_chinese_pinyin_display_name);
                usingLanguageAttributes.imeId = IQQI_IME_ID.IQQI_IME_Chinese_CN;
                usingLanguageAttributes.engineId = 1;
                usingLanguageAttributes.engineName = "IQQI";
                usingLanguageAttributes.localeLanguage = "zh";
                usingLanguageAttributes.localeCountry = "CN";
                usingLanguageAttributes.rightToLeft = false;
                usingLanguageAttributes.enabled = true;
                usingLanguageAttributes.shortcutsEnabled = false;
                usingLanguageAttributes.autoCorrect = false;
                break;
            
            case CHINESE_TRAD_ZHUYIN:
                usingLanguageAttributes.languageName = context.getResources().getString(R.string.ime_language_chinese_zhuyin_name);
                usingLanguageAttributes.displayName = context.getResources().getString(R.string.ime_language_chinese_zhuyin_display_name);
                usingLanguageAttributes.imeId = IQQI_IME_ID.IQQI_IME_Chinese_TW;
                usingLanguageAttributes.engineId = 2;
                usingLanguageAttributes.engineName = "IQQI";
                usingLanguageAttributes.localeLanguage = "zh";
                usingLanguageAttributes.localeCountry = "TW";
                usingLanguageAttributes.rightToLeft = false;
                usingLanguageAttributes.enabled = true;
                usingLanguageAttributes.shortcutsEnabled = false;
                usingLanguageAttributes.autoCorrect = false;
                break;
            
            // ZHUYIN, WUXIAMI and CANGJIE share the TW imeId, the engine name string and the zh/TW
            // locale. Among these three, only engineId tells them apart.
            case CHINESE_TRAD_WUXIAMI:
                usingLanguageAttributes.languageName = context.getResources().getString(R.string.ime_language_chinese_wuxiami_name);
                usingLanguageAttributes.displayName = context.getResources().getString(R.string.ime_language_chinese_wuxiami_display_name);
                usingLanguageAttributes.imeId = IQQI_IME_ID.IQQI_IME_Chinese_TW;
                usingLanguageAttributes.engineId = 6;
                usingLanguageAttributes.engineName = "IQQI";
                usingLanguageAttributes.localeLanguage = "zh";
                usingLanguageAttributes.localeCountry = "TW";
                usingLanguageAttributes.rightToLeft = false;
                usingLanguageAttributes.enabled = true;
                usingLanguageAttributes.shortcutsEnabled = false;
                usingLanguageAttributes.autoCorrect = false;
                break;
                
            // Differs from the other Chinese styles in two ways: it uses the other engine name
            // string, and it sets the country to HK with the HK imeId.
            case CHINESE_SIMP_BIHUA:
                usingLanguageAttributes.languageName = context.getResources().getString(R.string.ime_language_chinese_bihua_name);
                usingLanguageAttributes.displayName = context.getResources().getString(R.string.ime_language_chinese_bihua_display_name);
                usingLanguageAttributes.imeId = IQQI_IME_ID.IQQI_IME_Chinese_HK;
                usingLanguageAttributes.engineId = 5;
                usingLanguageAttributes.engineName = "KIKA";
                usingLanguageAttributes.localeLanguage = "zh";
                usingLanguageAttributes.localeCountry = "HK";
                usingLanguageAttributes.rightToLeft = false;
                usingLanguageAttributes.enabled = true;
                usingLanguageAttributes.shortcutsEnabled = false;
                usingLanguageAttributes.autoCorrect = false;
                break;
                
            case SPANISH_ES:
                usingLanguageAttributes.languageName = context.getResources().getString(R.string.ime_language_spanish_name);
                usingLanguageAttributes.displayName = context.getResources().getString(R.string.ime_language_spanish_display_name);
                usingLanguageAttributes.imeId = IQQI_IME_ID.IQQI_IME_Spanish_ES;
                usingLanguageAttributes.engineId = 15;
                usingLanguageAttributes.engineName = "KIKA";
                usingLanguageAttributes.localeLanguage = "es";
                usingLanguageAttributes.localeCountry = "ES";
                usingLanguageAttributes.rightToLeft = false;
                usingLanguageAttributes.enabled = true;
                usingLanguageAttributes.shortcutsEnabled = true;
                usingLanguageAttributes.autoCorrect = true;
                break;
                
            case CHINESE_TRAD_CANGJIE:
                usingLanguageAttributes.languageName = context.getResources().getString(R.string.ime_language_chinese_cangjie_name);
                usingLanguageAttributes.displayName = context.getResources().getString(R.string.ime_language_chinese_cangjie_display_name);
                usingLanguageAttributes.imeId = IQQI_IME_ID.IQQI_IME_Chinese_TW;
                
                // Reads a stored choice for this style. The -1 passed here is the fallback value
                // used when the preference store has no entry under this key.
                int cangjieEngineID = PreferenceStore.getInt(context, "ime_cangjie_preference_key", -1);
                // A missing entry (-1) or a stored 3 gives engineId 3, and any other stored number
                // gives 7. Examples: stored 3 gives 3, stored 7 gives 7, stored 5 also gives 7.
                if ((cangjieEngineID == -1) || (cangjieEngineID == 3)) {
                    usingLanguageAttributes.engineId = 3;
                }
                else {
                    usingLanguageAttributes.engineId = 7;
                }
                
                usingLanguageAttributes.engineName = "IQQI";
                
                usingLanguageAttributes.localeLanguage = "zh";
                usingLanguageAttributes.localeCountry = "TW";
                usingLanguageAttributes.rightToLeft = false;
                usingLanguageAttributes.enabled = true;
                usingLanguageAttributes.shortcutsEnabled = false;
                usingLanguageAttributes.autoCorrect = false;
                break;
            
            // Disables shortcuts like the Chinese styles but, unlike them, keeps autoCorrect on.
            case JAPANESE:
                usingLanguageAttributes.languageName = context.getResources().getString(R.string.ime_language_japanese_name);
                usingLanguageAttributes.displayName = context.getResources().getString(R.string.ime_language_japanese_display_name);
                usingLanguageAttributes.imeId = IQQI_IME_ID.IQQI_IME_Japanese_Kana;
                usingLanguageAttributes.engineId = 21;
                usingLanguageAttributes.engineName = "IQQI";
                usingLanguageAttributes.localeLanguage = "ja";
                usingLanguageAttributes.localeCountry = "JP";
                usingLanguageAttributes.rightToLeft = false;
                usingLanguageAttributes.enabled = true;
                usingLanguageAttributes.shortcutsEnabled = false;
                usingLanguageAttributes.autoCorrect = true;
                break;
                
            case FRENCH:
                usingLanguageAttributes.languageName = context.getResources().getString(R.string.ime_language_french_name);
                usingLanguageAttributes.displayName = context.getResources().getString(R.string.ime_language_french_display_name);
                usingLanguageAttributes.imeId = IQQI_IME_ID.IQQI_IME_French_FR;
                usingLanguageAttributes.engineId = 12;
                usingLanguageAttributes.engineName = "KIKA";
                usingLanguageAttributes.localeLanguage = "fr";
                usingLanguageAttributes.localeCountry = "FR";
                usingLanguageAttributes.rightToLeft = false;
                usingLanguageAttributes.enabled = true;
                usingLanguageAttributes.shortcutsEnabled = true;
                usingLanguageAttributes.autoCorrect = true;
                break;
                
            case CZECH:
                usingLanguageAttributes.languageName = context.getResources().getString(R.string.ime_language_czech_name);
                usingLanguageAttributes.displayName = context.getResources().getString(R.string.ime_language_czech_display_name);
                usingLanguageAttributes.imeId = IQQI_IME_ID.IQQI_IME_Czech;
                usingLanguageAttributes.engineId = 55;
                usingLanguageAttributes.engineName = "KIKA";
                usingLanguageAttributes.localeLanguage = "cs";
                usingLanguageAttributes.localeCountry = "CZ";
                usingLanguageAttributes.rightToLeft = false;
                usingLanguageAttributes.enabled = true;
                usingLanguageAttributes.shortcutsEnabled = true;
                usingLanguageAttributes.autoCorrect = true;
                break;
                
            case DANISH:
                usingLanguageAttributes.languageName = context.getResources().getString(R.string.ime_language_danish_name);
                usingLanguageAttributes.displayName = context.getResources().getString(R.string.ime_language_danish_display_name);
                usingLanguageAttributes.imeId = IQQI_IME_ID.IQQI_IME_Danish;
                usingLanguageAttributes.engineId = 30;
                usingLanguageAttributes.engineName = "KIKA";
                usingLanguageAttributes.localeLanguage = "da";
                usingLanguageAttributes.localeCountry = "DK";
                usingLanguageAttributes.rightToLeft = false;
                usingLanguageAttributes.enabled = true;
                usingLanguageAttributes.shortcutsEnabled = true;
                usingLanguageAttributes.autoCorrect = true;
                break;
                
            // First of the three right-to-left entries. Its country is left blank instead of being
            // set.
            case ARABIC:
                usingLanguageAttributes.languageName = context.getResources().getString(R.string.ime_language_arabic_name);
                usingLanguageAttributes.displayName = context.getResources().getString(R.string.ime_language_arabic_display_name);
                usingLanguageAttributes.imeId = IQQI_IME_ID.IQQI_IME_Arabic;
                usingLanguageAttributes.engineId = 22;
                usingLanguageAttributes.engineName = "KIKA";
                usingLanguageAttributes.localeLanguage = "ar";
                usingLanguageAttributes.localeCountry = "";
                usingLanguageAttributes.rightToLeft = true;
                usingLanguageAttributes.enabled = true;
                usingLanguageAttributes.shortcutsEnabled = true;
                usingLanguageAttributes.autoCorrect = true;
                break;
                
            case DUTCH:
                usingLanguageAttributes.languageName = context.getResources().getString(R.string.ime_language_dutch_name);
                usingLanguageAttributes.displayName = context.getResources().getString(R.string.ime_language_dutch_display_name);
                usingLanguageAttributes.imeId = IQQI_IME_ID.IQQI_IME_Dutch;
                usingLanguageAttributes.engineId = 33;
                usingLanguageAttributes.engineName = "KIKA";
                usingLanguageAttributes.localeLanguage = "nl";
                usingLanguageAttributes.localeCountry = "";
                usingLanguageAttributes.rightToLeft = false;
                usingLanguageAttributes.enabled = true;
                usingLanguageAttributes.shortcutsEnabled = true;
                usingLanguageAttributes.autoCorrect = true;
                break;
                
            case FINNISH:
                usingLanguageAttributes.languageName = context.getResources().getString(R.string.ime_language_finnish_name);
                usingLanguageAttributes.displayName = context.getResources().getString(R.string.ime_language_finnish_display_name);
                usingLanguageAttributes.imeId = IQQI_IME_ID.IQQI_IME_Finnish;
                usingLanguageAttributes.engineId = 37;
                usingLanguageAttributes.engineName = "KIKA";
                usingLanguageAttributes.localeLanguage = "fi";
                usingLanguageAttributes.localeCountry = "";
                usingLanguageAttributes.rightToLeft = false;
                usingLanguageAttributes.enabled = true;
                usingLanguageAttributes.shortcutsEnabled = true;
                usingLanguageAttributes.autoCorrect = true;
                break;
                
            case GERMAN:
                usingLanguageAttributes.languageName = context.getResources().getString(R.string.ime_language_german_name);
                usingLanguageAttributes.displayName = context.getResources().getString(R.string.ime_language_german_display_name);
                usingLanguageAttributes.imeId = IQQI_IME_ID.IQQI_IME_German;
                usingLanguageAttributes.engineId = 11;
                usingLanguageAttributes.engineName = "KIKA";
                usingLanguageAttributes.localeLanguage = "de";
                usingLanguageAttributes.localeCountry = "DE";
                usingLanguageAttributes.rightToLeft = false;
                usingLanguageAttributes.enabled = true;
                usingLanguageAttributes.shortcutsEnabled = true;
                usingLanguageAttributes.autoCorrect = true;
                break;
                
            case ITALIAN:
                usingLanguageAttributes.languageName = context.getResources().getString(R.string.ime_language_italian_name);
                usingLanguageAttributes.displayName = context.getResources().getString(R.string.ime_language_italian_display_name);
                usingLanguageAttributes.imeId = IQQI_IME_ID.IQQI_IME_Italian;
                usingLanguageAttributes.engineId = 13;
                usingLanguageAttributes.engineName = "KIKA";
                usingLanguageAttributes.localeLanguage = "it";
                usingLanguageAttributes.localeCountry = "IT";
                usingLanguageAttributes.rightToLeft = false;
                usingLanguageAttributes.enabled = true;
                usingLanguageAttributes.shortcutsEnabled = true;
                usingLanguageAttributes.autoCorrect = true;
                break;
                
            case NORWEGIAN:
                usingLanguageAttributes.languageName = context.getResources().getString(R.string.ime_language_norwegian_name);
                usingLanguageAttributes.displayName = context.getResources().getString(R.string.ime_language_norwegian_display_name);
                usingLanguageAttributes.imeId = IQQI_IME_ID.IQQI_IME_Norwegian;
                usingLanguageAttributes.engineId = 29;
                usingLanguageAttributes.engineName = "KIKA";
                usingLanguageAttributes.localeLanguage = "nb";
                usingLanguageAttributes.localeCountry = "NO";
                usingLanguageAttributes.rightToLeft = false;
                usingLanguageAttributes.enabled = true;
                usingLanguageAttributes.shortcutsEnabled = true;
                usingLanguageAttributes.autoCorrect = true;
                break;
                
            case POLISH:
                usingLanguageAttributes.languageName = context.getResources().getString(R.string.ime_language_polish_name);
                usingLanguageAttributes.displayName = context.getResources().getString(R.string.ime_language_polish_display_name);
                usingLanguageAttributes.imeId = IQQI_IME_ID.IQQI_IME_Polish;
                usingLanguageAttributes.engineId = 34;
                usingLanguageAttributes.engineName = "KIKA";
                usingLanguageAttributes.localeLanguage = "pl";
                usingLanguageAttributes.localeCountry = "PL";
                usingLanguageAttributes.rightToLeft = false;
                usingLanguageAttributes.enabled = true;
                usingLanguageAttributes.shortcutsEnabled = true;
                usingLanguageAttributes.autoCorrect = true;
                break;
                
            case PORTUGUESE_BR:
                usingLanguageAttributes.languageName = context.getResources().getString(R.string.ime_language_portuguese_br_name);
                usingLanguageAttributes.displayName = context.getResources().getString(R.string.ime_language_portuguese_brazil_display_name);
                usingLanguageAttributes.imeId = IQQI_IME_ID.IQQI_IME_Portuguese_BR;
                usingLanguageAttributes.engineId = 19;
                usingLanguageAttributes.engineName = "KIKA";
                usingLanguageAttributes.localeLanguage = "pt";
                usingLanguageAttributes.localeCountry = "BR";
                usingLanguageAttributes.rightToLeft = false;
                usingLanguageAttributes.enabled = true;
                usingLanguageAttributes.shortcutsEnabled = true;
                usingLanguageAttributes.autoCorrect = true;
                break;
                
            case PERSIAN:
                usingLanguageAttributes.languageName = context.getResources().getString(R.string.ime_language_persian_name);
                usingLanguageAttributes.displayName = context.getResources().getString(R.string.ime_language_persian_display_name);
                usingLanguageAttributes.imeId = IQQI_IME_ID.IQQI_IME_Persian;
                usingLanguageAttributes.engineId = 25;
                usingLanguageAttributes.engineName = "KIKA";
                usingLanguageAttributes.localeLanguage = "fa";
                usingLanguageAttributes.localeCountry = "";
                usingLanguageAttributes.rightToLeft = true;
                usingLanguageAttributes.enabled = true;
                usingLanguageAttributes.shortcutsEnabled = true;
                usingLanguageAttributes.autoCorrect = true;
                break;
                
            // Sets engineId to -1, the only negative engineId written in this switch. The other
            // fields follow the same pattern as PORTUGUESE_BR with the PT country.
            case PORTUGUESE_PT:
                usingLanguageAttributes.languageName = context.getResources().getString(R.string.ime_language_portuguese_pt_name);
                usingLanguageAttributes.displayName = context.getResources().getString(R.string.ime_language_portuguese_pt_display_name);
                usingLanguageAttributes.imeId = IQQI_IME_ID.IQQI_IME_Portuguese_PT;
                usingLanguageAttributes.engineId = -1;
                usingLanguageAttributes.engineName = "KIKA";
                usingLanguageAttributes.localeLanguage = "pt";
                usingLanguageAttributes.localeCountry = "PT";
                usingLanguageAttributes.rightToLeft = false;
                usingLanguageAttributes.enabled = true;
                usingLanguageAttributes.shortcutsEnabled = true;
                usingLanguageAttributes.autoCorrect = true;
                break;
                
            case RUSSIAN:
                usingLanguageAttributes.languageName = context.getResources().getString(R.string.ime_language_russian_name);
                usingLanguageAttributes.displayName = context.getResources().getString(R.string.ime_language_russian_display_name);
                usingLanguageAttributes.imeId = IQQI_IME_ID.IQQI_IME_Russian;
                usingLanguageAttributes.engineId = 14;
                usingLanguageAttributes.engineName = "KIKA";
                usingLanguageAttributes.localeLanguage = "ru";
                usingLanguageAttributes.localeCountry = "RU";
                usingLanguageAttributes.rightToLeft = false;
                usingLanguageAttributes.enabled = true;
                usingLanguageAttributes.shortcutsEnabled = true;
                usingLanguageAttributes.autoCorrect = true;
                break;
                
            case SWEDISH:
                usingLanguageAttributes.languageName = context.getResources().getString(R.string.ime_language_swedish_name);
                usingLanguageAttributes.displayName = context.getResources().getString(R.string.ime_language_swedish_display_name);
                usingLanguageAttributes.imeId = IQQI_IME_ID.IQQI_IME_Swedish;
                usingLanguageAttributes.engineId = 31;
                usingLanguageAttributes.engineName = "KIKA";
                usingLanguageAttributes.localeLanguage = "sv";
                usingLanguageAttributes.localeCountry = "SE";
                usingLanguageAttributes.rightToLeft = false;
                usingLanguageAttributes.enabled = true;
                usingLanguageAttributes.shortcutsEnabled = true;
                usingLanguageAttributes.autoCorrect = true;
                break;
                
            // Uses the same engine name string as the Chinese and Japanese entries while keeping
            // shortcuts and autoCorrect on.
            case TURKISH:
                usingLanguageAttributes.languageName = context.getResources().getString(R.string.ime_language_turkish_name);
                usingLanguageAttributes.displayName = context.getResources().getString(R.string.ime_language_turkish_display_name);
                usingLanguageAttributes.imeId = IQQI_IME_ID.IQQI_IME_Turkish;
                usingLanguageAttributes.engineId = 27;
                usingLanguageAttributes.engineName = "IQQI";
                usingLanguageAttributes.localeLanguage = "tr";
                usingLanguageAttributes.localeCountry = "TR";
                usingLanguageAttributes.rightToLeft = false;
                usingLanguageAttributes.enabled = true;
                usingLanguageAttributes.shortcutsEnabled = true;
                usingLanguageAttributes.autoCorrect = true;
                break;
                
            // Copies FRENCH's imeId and engineId 12 but stores the other engine name string and
            // the CH country. The engine name and country are what distinguish the Swiss variant
            // in the attributes.
            case FRENCH_SWISS:
                usingLanguageAttributes.languageName = context.getResources().getString(R.string.ime_language_french_swiss_name);
                usingLanguageAttributes.displayName = context.getResources().getString(R.string.ime_language_french_swiss_display_name);
                usingLanguageAttributes.imeId = IQQI_IME_ID.IQQI_IME_French_FR;
                usingLanguageAttributes.engineId = 12;
                usingLanguageAttributes.engineName = "IQQI";
                usingLanguageAttributes.localeLanguage = "fr";
                usingLanguageAttributes.localeCountry = "CH";
                usingLanguageAttributes.rightToLeft = false;
                usingLanguageAttributes.enabled = true;
                usingLanguageAttributes.shortcutsEnabled = true;
                usingLanguageAttributes.autoCorrect = true;
                break;
                
            // Uses engineId 20, which HUNGARIAN, BULGARIAN, GREEK, ROMANIAN, SLOVAK, THAI,
            // CROATIAN, SERBIAN and INDONESIAN also use, each with its own imeId.
            case KOREAN:
                usingLanguageAttributes.languageName = context.getResources().getString(R.string.ime_language_korean_name);
                usingLanguageAttributes.displayName = context.getResources().getString(R.string.ime_language_korean_display_name);
                usingLanguageAttributes.imeId = IQQI_IME_ID.IQQI_IME_Korean;
                usingLanguageAttributes.engineId = 20;
                usingLanguageAttributes.engineName = "IQQI";
                usingLanguageAttributes.localeLanguage = "ko";
                usingLanguageAttributes.localeCountry = "KR";
                usingLanguageAttributes.rightToLeft = false;
                usingLanguageAttributes.enabled = true;
                usingLanguageAttributes.shortcutsEnabled = true;
                usingLanguageAttributes.autoCorrect = true;
                break;
                
            case UKRAINIAN:
                usingLanguageAttributes.languageName = context.getResources().getString(R.string.ime_language_ukrainian_name);
                usingLanguageAttributes.displayName = context.getResources().getString(R.string.ime_language_ukrainian_display_name);
                usingLanguageAttributes.imeId = IQQI_IME_ID.IQQI_IME_Ukrainian;
                usingLanguageAttributes.engineId = 46;
                usingLanguageAttributes.engineName = "KIKA";
                usingLanguageAttributes.localeLanguage = "uk";
                usingLanguageAttributes.localeCountry = "UA";
                usingLanguageAttributes.rightToLeft = false;
                usingLanguageAttributes.enabled = true;
                usingLanguageAttributes.shortcutsEnabled = true;
                usingLanguageAttributes.autoCorrect = true;
                break;
                
            // Has its own imeId but the shared engineId 20. Code that picks behaviour by engineId
            // alone would treat it like KOREAN.
            case HUNGARIAN:
                usingLanguageAttributes.languageName = context.getResources().getString(R.string.ime_language_hungarian_name);
                usingLanguageAttributes.displayName = context.getResources().getString(R.string.ime_language_hungarian_display_name);
                usingLanguageAttributes.imeId = IQQI_IME_ID.IQQI_IME_Hungarian;
                usingLanguageAttributes.engineId = 20;
                usingLanguageAttributes.engineName = "KIKA";
                usingLanguageAttributes.localeLanguage = "hu";
                usingLanguageAttributes.localeCountry = "HU";
                usingLanguageAttributes.rightToLeft = false;
                usingLanguageAttributes.enabled = true;
                usingLanguageAttributes.shortcutsEnabled = true;
                usingLanguageAttributes.autoCorrect = true;
                break;
                
            case BULGARIAN:
                usingLanguageAttributes.languageName = context.getResources().getString(R.string.ime_language_bulgarian_name);
                usingLanguageAttributes.displayName = context.getResources().getString(R.string.ime_language_bulgarian_display_name);
                usingLanguageAttributes.imeId = IQQI_IME_ID.IQQI_IME_Bulgarian;
                usingLanguageAttributes.engineId = 20;
                usingLanguageAttributes.engineName = "KIKA";
                usingLanguageAttributes.localeLanguage = "bg";
                usingLanguageAttributes.localeCountry = "BG";
                usingLanguageAttributes.rightToLeft = false;
                usingLanguageAttributes.enabled = true;
                usingLanguageAttributes.shortcutsEnabled = true;
                usingLanguageAttributes.autoCorrect = true;
                break;
                
            case GREEK:
                usingLanguageAttributes.languageName = context.getResources().getString(R.string.ime_language_greek_name);
                usingLanguageAttributes.displayName = context.getResources().getString(R.string.ime_language_greek_display_name);
                usingLanguageAttributes.imeId = IQQI_IME_ID.IQQI_IME_Greek;
                usingLanguageAttributes.engineId = 20;
                usingLanguageAttributes.engineName = "KIKA";
                usingLanguageAttributes.localeLanguage = "el";
                usingLanguageAttributes.localeCountry = "GR";
                usingLanguageAttributes.rightToLeft = false;
                usingLanguageAttributes.enabled = true;
                usingLanguageAttributes.shortcutsEnabled = true;
                usingLanguageAttributes.autoCorrect = true;
                break;
                
            case ROMANIAN:
                usingLanguageAttributes.languageName = context.getResources().getString(R.string.ime_language_romanian_name);
                usingLanguageAttributes.displayName = context.getResources().getString(R.string.ime_language_romanian_display_name);
                usingLanguageAttributes.imeId = IQQI_IME_ID.IQQI_IME_Romanian;
                usingLanguageAttributes.engineId = 20;
                usingLanguageAttributes.engineName = "KIKA";
                usingLanguageAttributes.localeLanguage = "ro";
                usingLanguageAttributes.localeCountry = "RO";
                usingLanguageAttributes.rightToLeft = false;
                usingLanguageAttributes.enabled = true;
                usingLanguageAttributes.shortcutsEnabled = true;
                usingLanguageAttributes.autoCorrect = true;
                break;
                
            case SLOVAK:
                usingLanguageAttributes.languageName = context.getResources().getString(R.string.ime_language_slovak_name);
                usingLanguageAttributes.displayName = context.getResources().getString(R.string.ime_language_slovak_display_name);
                usingLanguageAttributes.imeId = IQQI_IME_ID.IQQI_IME_Slovak;
                usingLanguageAttributes.engineId = 20;
                usingLanguageAttributes.engineName = "KIKA";
                usingLanguageAttributes.localeLanguage = "sk";
                usingLanguageAttributes.localeCountry = "SK";
                usingLanguageAttributes.rightToLeft = false;
                usingLanguageAttributes.enabled = true;
                usingLanguageAttributes.shortcutsEnabled = true;
                usingLanguageAttributes.autoCorrect = true;
                break;
                
            case THAI:
                usingLanguageAttributes.languageName = context.getResources().getString(R.string.ime_language_thai_name);
                usingLanguageAttributes.displayName = context.getResources().getString(R.string.ime_language_thai_display_name);
                usingLanguageAttributes.imeId = IQQI_IME_ID.IQQI_IME_Thai;
                usingLanguageAttributes.engineId = 20;
                usingLanguageAttributes.engineName = "KIKA";
                usingLanguageAttributes.localeLanguage = "th";
                usingLanguageAttributes.localeCountry = "TH";
                usingLanguageAttributes.rightToLeft = false;
                usingLanguageAttributes.enabled = true;
                usingLanguageAttributes.shortcutsEnabled = true;
                usingLanguageAttributes.autoCorrect = true;
                break;
                
            case CROATIAN:
                usingLanguageAttributes.languageName = context.getResources().getString(R.string.ime_language_croatian_name);
                usingLanguageAttributes.displayName = context.getResources().getString(R.string.ime_language_croatian_display_name);
                usingLanguageAttributes.imeId = IQQI_IME_ID.IQQI_IME_Croatian;
                usingLanguageAttributes.engineId = 20;
                usingLanguageAttributes.engineName = "KIKA";
                usingLanguageAttributes.localeLanguage = "hr";
                usingLanguageAttributes.localeCountry = "HR";
                usingLanguageAttributes.rightToLeft = false;
                usingLanguageAttributes.enabled = true;
                usingLanguageAttributes.shortcutsEnabled = true;
                usingLanguageAttributes.autoCorrect = true;
                break;
                
            case SERBIAN:
                usingLanguageAttributes.languageName = context.getResources().getString(R.string.ime_language_serbian_name);
                usingLanguageAttributes.displayName = context.getResources().getString(R.string.ime_language_serbian_display_name);
                usingLanguageAttributes.imeId = IQQI_IME_ID.IQQI_IME_Serbian;
                usingLanguageAttributes.engineId = 20;
                usingLanguageAttributes.engineName = "KIKA";
                usingLanguageAttributes.localeLanguage = "sr";
                usingLanguageAttributes.localeCountry = "RS";
                usingLanguageAttributes.rightToLeft = false;
                usingLanguageAttributes.enabled = true;
                usingLanguageAttributes.shortcutsEnabled = true;
                usingLanguageAttributes.autoCorrect = true;
                break;
                
            // The language code is written iw. updateLanguageFromLocale tests the locale code for
            // the same iw text, so locale selection and these attributes agree.
            case HEBREW:
                usingLanguageAttributes.languageName = context.getResources().getString(R.string.ime_language_hebrew_name);
                usingLanguageAttributes.displayName = context.getResources().getString(R.string.ime_language_hebrew_display_name);
                usingLanguageAttributes.imeId = IQQI_IME_ID.IQQI_IME_Hebrew;
                usingLanguageAttributes.engineId = 26;
                usingLanguageAttributes.engineName = "KIKA";
                usingLanguageAttributes.localeLanguage = "iw";
                usingLanguageAttributes.localeCountry = "IL";
                usingLanguageAttributes.rightToLeft = true;
                usingLanguageAttributes.enabled = true;
                usingLanguageAttributes.shortcutsEnabled = true;
                usingLanguageAttributes.autoCorrect = true;
                break;
                
            // The language code is written in, matching the in test near the end of
            // updateLanguageFromLocale.
            case INDONESIAN:
                usingLanguageAttributes.languageName = context.getResources().getString(R.string.ime_language_indonesian_name);
                usingLanguageAttributes.displayName = context.getResources().getString(R.string.ime_language_indonesian_display_name);
                usingLanguageAttributes.imeId = IQQI_IME_ID.IQQI_IME_Indonesian;
                usingLanguageAttributes.engineId = 20;
                usingLanguageAttributes.engineName = "KIKA";
                usingLanguageAttributes.localeLanguage = "in";
                usingLanguageAttributes.localeCountry = "ID";
                usingLanguageAttributes.rightToLeft = false;
                usingLanguageAttributes.enabled = true;
                usingLanguageAttributes.shortcutsEnabled = true;
                usingLanguageAttributes.autoCorrect = true;
                break;
                
            // Has no case of its own and shares the default. Applying it yields the English US
            // attributes, including the English name in languageName.
            case CHINESE_SIMP_HAND_WRITE:
            // Every other constant has its own case, so besides the handwriting entry this branch
            // is reached only by constants added later without one.
            default:
                usingLanguageAttributes.languageName = context.getResources().getString(R.string.ime_language_english_name);
                usingLanguageAttributes.displayName = context.getResources().getString(R.string.ime_language_english_us_display_name);
                usingLanguageAttributes.imeId = IQQI_IME_ID.IQQI_IME_English_US;
                usingLanguageAttributes.engineId = 0;
                usingLanguageAttributes.engineName = "KIKA";
                usingLanguageAttributes.localeLanguage = "en";
                usingLanguageAttributes.localeCountry = "US";
                usingLanguageAttributes.rightToLeft = false;
                usingLanguageAttributes.enabled = true;
                usingLanguageAttributes.shortcutsEnabled = true;
                usingLanguageAttributes.autoCorrect = true;
                break;
                
        }
    }
    
    /**
     * Chooses the keyboard language from the stored locale code, then narrows the choice twice
     * before saving it. A disabled candidate resets to ENGLISH_US, and a candidate whose applied
     * name is not in IMEService.languageList becomes ENGLISH_UK. The list check runs last, so its
     * ENGLISH_UK fallback overrides the ENGLISH_US one. The final value is committed, and
     * usingLanguageAttributes is left holding the attributes applied for that same value.
     */
    public static void updateLanguageFromLocale(Context context) {
        PreferenceStore.getEnabledLanguages(context);
        
        int imeLanguageValue;
        // localeCode must be non-null, because the first contains call would throw otherwise. All
        // tests below are substring checks, so separators such as underscore or hyphen do not
        // matter, but case does in every test except the us check.
        String localeCode = PreferenceStore.getLocaleCode(context);
        
        Log.i("changeLanguage", "localeCode=" + localeCode);
        
        // Branches are tried top to bottom, and the first substring found anywhere in the code
        // wins, so branch order settles overlapping codes. Example: en_GB contains en, and its
        // lower-case form lacks us, so the result is ENGLISH_UK (37).
        if (localeCode.contains("en")) {
            // Only this test lower-cases the code, so en_US and en_us both give ENGLISH_US (0).
            if (localeCode.toLowerCase().contains("us")) {
                imeLanguageValue = Language.ENGLISH_US.getValue();
            }
            else {
                imeLanguageValue = Language.ENGLISH_UK.getValue();
            }
        }
        else if (localeCode.contains("es")) {
            // Example: es_ES contains no en, so it reaches this test and gives SPANISH_ES (4).
            imeLanguageValue = Language.SPANISH_ES.getValue();
        }
        else if (localeCode.contains("ja")) {
            imeLanguageValue = Language.JAPANESE.getValue();
        }
        else if (localeCode.contains("fr")) {
            // The country test is case-sensitive: fr_CH gives FRENCH_SWISS (21), while fr_FR and
            // fr_ch give FRENCH (7).
            if (localeCode.contains("CH")) {
                imeLanguageValue = Language.FRENCH_SWISS.getValue();
            }
            else {
                imeLanguageValue = Language.FRENCH.getValue();
            }
        }
        else if (localeCode.contains("cs")) {
            imeLanguageValue = Language.CZECH.getValue();
        }
        else if (localeCode.contains("da")) {
            imeLanguageValue = Language.DANISH.getValue();
        }
        else if (localeCode.contains("ar")) {
            imeLanguageValue = Language.ARABIC.getValue();
        }
        else if (localeCode.contains("nl")) {
            imeLanguageValue = Language.DUTCH.getValue();
        }
        else if (localeCode.contains("fi")) {
            imeLanguageValue = Language.FINNISH.getValue();
        }
        else if (localeCode.contains("de")) {
            // Example: de_DE passes the earlier tests without a match and gives GERMAN (13).
            imeLanguageValue = Language.GERMAN.getValue();
        }
        else if (localeCode.contains("it")) {
            imeLanguageValue = Language.ITALIAN.getValue();
        }
        else if (localeCode.contains("no") || localeCode.contains("nb")) {
            imeLanguageValue = Language.NORWEGIAN.getValue();
        }
        else if (localeCode.contains("fa")) {
            imeLanguageValue = Language.PERSIAN.getValue();
        }
        else if (localeCode.contains("pl")) {
            imeLanguageValue = Language.POLISH.getValue();
        }
        else if (localeCode.contains("pt_BR")) {
            imeLanguageValue = Language.PORTUGUESE_BR.getValue();
        }
        else if (localeCode.contains("pt")) {
            imeLanguageValue = Language.PORTUGUESE_PT.getValue();
        }
        else if (localeCode.contains("ru")) {
            imeLanguageValue = Language.RUSSIAN.getValue();
        }
        else if (localeCode.contains("sv")) {
            imeLanguageValue = Language.SWEDISH.getValue();
        }
        else if (localeCode.contains("tr")) {
            imeLanguageValue = Language.TURKISH.getValue();
        }
        else if (localeCode.contains("uk")) {
            imeLanguageValue = Language.UKRAINIAN.getValue();
        }
        else if (localeCode.contains("zh")) {
            if (localeCode.contains("CN")) {
                imeLanguageValue = Language.CHINESE_SIMP_PINYIN.getValue();
            }
            else if (localeCode.contains("TW")) {
                imeLanguageValue = Language.CHINESE_TRAD_ZHUYIN.getValue();
            }
            else if (localeCode.contains("HK")) {
                imeLanguageValue = Language.CHINESE_TRAD_CANGJIE.getValue();
            }
            else {
                imeLanguageValue = Language.ENGLISH_US.getValue();
            }
        }
        else if (localeCode.contains("ko")) {
            imeLanguageValue = Language.KOREAN.getValue();
        }
        else if (localeCode.contains("hu")) {
            imeLanguageValue = Language.HUNGARIAN.getValue();
        }
        else if (localeCode.contains("bg")) {
            imeLanguageValue = Language.BULGARIAN.getValue();
        }
        else if (localeCode.contains("el")) {
            imeLanguageValue = Language.GREEK.getValue();
        }
        else if (localeCode.contains("ro")) {
            imeLanguageValue = Language.ROMANIAN.getValue();
        }
        else if (localeCode.contains("sk")) {
            imeLanguageValue = Language.SLOVAK.getValue();
        }
        else if (localeCode.contains("th")) {
            imeLanguageValue = Language.THAI.getValue();
        }
        else if (localeCode.contains("hr")) {
            imeLanguageValue = Language.CROATIAN.getValue();
        }
        else if (localeCode.contains("sr")) {
            imeLanguageValue = Language.SERBIAN.getValue();
        }
        else if (localeCode.contains("iw")) {
            imeLanguageValue = Language.HEBREW.getValue();
        }
        else if (localeCode.contains("in")) {
            imeLanguageValue = Language.INDONESIAN.getValue();
        }
        else {
            // A code that matches no test defaults to ENGLISH_US (0).
            imeLanguageValue = Language.ENGLISH_US.getValue();
        }
        
        // The candidate must be in the enabled set, or the set must be null; otherwise the value
        // becomes ENGLISH_US (0). The reset value goes on as it is, without a second enabled
        // check.
        if (isLanguageEnabled(context, imeLanguageValue) == false) {
            int defaultImeLanguageValue = Language.ENGLISH_US.getValue(); // 默认使用英语US
            Log.i("changeLanguage", "imeLanguageValue= " + imeLanguageValue + ", 当前系统语言被禁用，重置为英语US, new imeLanguageValue=" +defaultImeLanguageValue);
            imeLanguageValue = defaultImeLanguageValue;
        }
        
        // Attributes must be applied before the list check below, because that check reads
        // languageName from the shared object rather than from imeLanguageValue.
        LanguageManager.applyLanguageAttributes(context, Language.fromValue(imeLanguageValue));
    
        Log.i("changeLanguage", "imeLanguageValue = " + imeLanguageValue + ", 更新mUsingLanguageAttributes.LANGUAGE_NAME=" + LanguageManager.usingLanguageAttributes.languageName);
        
        // Builds a comma-joined copy of the language list only for the log line, and each entry
        // gets a trailing comma and space. The loop needs IMEService.languageList and its
        // languages field to be non-null, or it throws NullPointerException.
        String joinedLanguages = "";
        for (String language : IMEService.languageList.languages) {
            joinedLanguages += (language + ", ");
        }
        
        Log.i("changeLanguage", "mIMELanguagesList= " + joinedLanguages + ", mUsingLanguageAttributes.LANGUAGE_NAME=" + LanguageManager.usingLanguageAttributes.languageName);
    
        // When indexOfLanguage returns -1 for the applied name, the value switches to ENGLISH_UK
        // (37). That replacement is committed without going back through the enabled check.
        if (IMEService.languageList.indexOfLanguage(LanguageManager.usingLanguageAttributes.languageName) == -1) {
            imeLanguageValue = Language.ENGLISH_UK.getValue();
    
            // Re-applying is needed here. Without it, usingLanguageAttributes would still describe
            // the rejected language while ENGLISH_UK is the value committed below.
            LanguageManager.applyLanguageAttributes(context, Language.fromValue(imeLanguageValue));
    
            Log.i("changeLanguage", "不在 mIMELanguagesList 中， imeLanguageValue=" + imeLanguageValue + ", mUsingLanguageAttributes.LANGUAGE_NAME=" + LanguageManager.usingLanguageAttributes.languageName);
        }
        else {
            Log.i("changeLanguage", "在 mIMELanguagesList 中");
        }
    
        Log.i("changeLanguage", "确认使用语言：imeLanguageValue=" + imeLanguageValue + ", name=" + LanguageManager.getLanguageName(context, imeLanguageValue));
        // The commit runs last, after both fallbacks, so ImeFlags.languageValue and the saved
        // preference receive only the final value, matching the attributes applied just before.
        LanguageManager.commitUsingLanguage(context, imeLanguageValue);
    }
    
    /**
     * Compares against ImeFlags.languageValue, which commitUsingLanguage writes, not against
     * usingLanguageAttributes, so a later applyLanguageAttributes call without a commit does not
     * change the answer. The flag passes through fromValue, so an out-of-range flag such as 99
     * counts as ENGLISH_US. A null argument returns false because fromValue never returns null.
     */
    public static boolean isUsingLanguage(Language language) {
        return Language.fromValue(ImeFlags.languageValue) == language;
    }
}
