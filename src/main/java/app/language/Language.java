/*
 * Catalogs each supported input language as a constant carrying its numeric id, display name,
 * dictionary resource, locale, keyboard type, engine, language and country codes, and four
 * capability flags. Every value is set once by the enum constructor and held in final fields. The
 * two static lookups scan the constants linearly, by id or by exact display name, and fall back to
 * NON_LANG after logging an error, so callers always get a non-null constant and must test for
 * NON_LANG themselves.
 */
package app.language;

import app.log.Logger;

public enum Language {
    /**
     * Placeholder returned by both lookups when nothing matches; its id -1 lies outside the 0 to
     * 49 range of the other entries and all four of its flags are false.
     */
    NON_LANG(-1, "NON_LANG", DictionaryRes.NON_LANG, LocaleId.None, 0, EngineType.NON, "__", "__", false, false, false, false),

    /**
     * Arguments follow the constructor order: id, display name, dictionary, locale, keyboard type,
     * engine, language code, country code, then right-to-left, prediction, correction and swipe.
     * Ids run from 0 upward in declaration order, so each ordinal equals languageId + 1, though
     * fromId matches on the field, not the ordinal.
     */
    ENGLISH_US(0, "English_US", DictionaryRes.ENGLISH_US, LocaleId.English_US, 0, EngineType.KIKA, "en", "US", false, true, true, true),
    CHINESE_SIMP_PINYIN(1, "Pinyin", DictionaryRes.CHINESE_SIMP_PINYIN, LocaleId.Chinese_CN, 1, EngineType.IQQI, "zh", "CN", false, true, false, false),
    /**
     * The three Traditional Chinese entries share LocaleId.Chinese_TW and the codes zh and TW, so
     * locale or codes alone cannot single one out; their keyboard types 2, 6 and 3 differ.
     */
    CHINESE_TRAD_ZHUYIN(2, "Zhuyin", DictionaryRes.CHINESE_TRAD_ZHUYIN, LocaleId.Chinese_TW, 2, EngineType.IQQI, "zh", "TW", false, true, false, false),
    CHINESE_TRAD_WUXIAMI(3, "Wuxiami", DictionaryRes.CHINESE_TRAD_WUXIAMI, LocaleId.Chinese_TW, 6, EngineType.IQQI, "zh", "TW", false, true, false, true),
    SPANISH_ES(4, "Spanish_ES", DictionaryRes.SPANISH_ES, LocaleId.Spanish_ES, 15, EngineType.KIKA, "es", "ES", false, true, true, true),
    CHINESE_TRAD_CANGJIE(5, "Cangjie", DictionaryRes.CHINESE_TRAD_CANGJIE, LocaleId.Chinese_TW, 3, EngineType.IQQI, "zh", "TW", false, true, false, false),
    JAPANESE(6, "Japanese", DictionaryRes.JAPANESE, LocaleId.Japanese_Kana, 21, EngineType.IQQI, "ja", "JP", false, true, false, true),
    FRENCH(7, "French", DictionaryRes.FRENCH, LocaleId.French_FR, 12, EngineType.KIKA, "fr", "FR", false, true, true, true),
    CZECH(8, "Czech", DictionaryRes.CZECH, LocaleId.Czech, 55, EngineType.KIKA, "cs", "CZ", false, true, true, true),
    DANISH(9, "Danish", DictionaryRes.DANISH, LocaleId.Danish, 30, EngineType.KIKA, "da", "DK", false, true, true, true),
    ARABIC(10, "Arabic", DictionaryRes.ARABIC, LocaleId.Arabic, 22, EngineType.KIKA, "ar", "ar", true, true, true, true),
    DUTCH(11, "Dutch", DictionaryRes.DUTCH, LocaleId.Dutch, 33, EngineType.KIKA, "nl", "nl", false, true, true, true),
    FINNISH(12, "Finnish", DictionaryRes.FINNISH, LocaleId.Finnish, 37, EngineType.KIKA, "fi", "fi", false, true, true, true),
    GERMAN(13, "German", DictionaryRes.GERMAN, LocaleId.German, 11, EngineType.KIKA, "de", "DE", false, true, true, true),
    ITALIAN(14, "Italian", DictionaryRes.ITALIAN, LocaleId.Italian, 13, EngineType.KIKA, "it", "IT", false, true, true, true),
    NORWEGIAN(15, "Norwegian", DictionaryRes.NORWEGIAN, LocaleId.Norwegian, 29, EngineType.KIKA, "no", "NO", false, true, true, true),
    POLISH(16, "Polish", DictionaryRes.POLISH, LocaleId.Polish, 34, EngineType.KIKA, "pl", "PL", false, true, true, true),
    PORTUGUESE_BR(17, "Portuguese_BR", DictionaryRes.PORTUGUESE_BR, LocaleId.Portuguese_BR, 19, EngineType.KIKA, "pt", "BR", false, true, true, true),
    RUSSIAN(18, "Russian", DictionaryRes.RUSSIAN, LocaleId.Russian, 14, EngineType.KIKA, "ru", "RU", false, true, true, true),
    SWEDISH(19, "Swedish", DictionaryRes.SWEDISH, LocaleId.Swedish, 31, EngineType.KIKA, "sv", "SE", false, true, true, true),
    TURKISH(20, "Turkish", DictionaryRes.TURKISH, LocaleId.Turkish, 27, EngineType.IQQI, "tr", "TR", false, true, true, true),
    FRENCH_SWISS(21, "French_Swiss", DictionaryRes.FRENCH_SWISS, LocaleId.French_FR, 12, EngineType.IQQI, "fr", "CH", false, true, true, true),
    KOREAN(22, "Korean", DictionaryRes.KOREAN, LocaleId.Korean, 20, EngineType.IQQI, "ko", "KR", false, true, true, true),
    PORTUGUESE_PT(23, "Portuguese_PT", DictionaryRes.PORTUGUESE_PT, LocaleId.Portuguese_PT, -1, EngineType.KIKA, "pt", "PT", false, true, true, true),
    UKRAINIAN(24, "Ukrainian", DictionaryRes.UKRAINIAN, LocaleId.Ukrainian, 46, EngineType.KIKA, "uk", "UA", false, true, true, true),
    PERSIAN(25, "Persian", DictionaryRes.PERSIAN, LocaleId.Persian, 25, EngineType.KIKA, "fa", "fa", true, true, true, true),
    CHINESE_SIMP_BIHUA(26, "Bihua", DictionaryRes.CHINESE_SIMP_BIHUA, LocaleId.Chinese_HK, 5, EngineType.KIKA, "zh", "HK", false, true, false, false),
    /**
     * Many entries from KOREAN onward share keyboard type 20, so that value does not identify a
     * single language either.
     */
    HUNGARIAN(27, "Hungarian", DictionaryRes.HUNGARIAN, LocaleId.Hungarian, 20, EngineType.KIKA, "hu", "HU", false, true, true, true),
    BULGARIAN(28, "Bulgarian", DictionaryRes.BULGARIAN, LocaleId.Bulgarian, 20, EngineType.KIKA, "bg", "BG", false, true, true, true),
    GREEK(29, "Greek", DictionaryRes.GREEK, LocaleId.Greek, 20, EngineType.KIKA, "el", "EL", false, true, true, true),
    ROMANIAN(30, "Romanian", DictionaryRes.ROMANIAN, LocaleId.Romanian, 20, EngineType.KIKA, "ro", "RO", false, true, true, true),
    SLOVAK(31, "Slovak", DictionaryRes.SLOVAK, LocaleId.Slovak, 20, EngineType.KIKA, "sk", "SK", false, true, true, true),
    THAI(32, "Thai", DictionaryRes.THAI, LocaleId.Thai, 20, EngineType.KIKA, "th", "TH", false, true, true, true),
    CHINESE_SIMP_HAND_WRITE(33, "Chinese_Simp_Hand_Write", DictionaryRes.CHINESE_SIMP_HAND_WRITE, LocaleId.Chinese_CN, 0, EngineType.KIKA, "zh", "CN", false, false, false, false),
    CROATIAN(34, "Croatian", DictionaryRes.CROATIAN, LocaleId.Croatian, 20, EngineType.KIKA, "hr", "HR", false, true, true, true),
    SERBIAN(35, "Serbian", DictionaryRes.SERBIAN, LocaleId.Serbian, 20, EngineType.KIKA, "sr", "SR", false, true, true, true),
    MALAY(36, "Malay", DictionaryRes.MALAY, LocaleId.Malay, 18, EngineType.KIKA, "ms", "MY", false, true, true, true),
    FRENCH_CA(37, "French_CA", DictionaryRes.FRENCH_CA, LocaleId.French_CA, 12, EngineType.KIKA, "fr", "CA", false, false, true, false),
    SPANISH_US(38, "Spanish_US", DictionaryRes.SPANISH_US, LocaleId.Spanish_US, 15, EngineType.KIKA, "es", "US", false, true, true, false),
    ESTONIAN(39, "Estonian", DictionaryRes.ESTONIAN, LocaleId.Estonian, 20, EngineType.KIKA, "et", "EE", false, true, true, true),
    LATVIAN(40, "Latvian", DictionaryRes.LATVIAN, LocaleId.Latvian, 20, EngineType.KIKA, "lv", "LV", false, true, true, true),
    LITHUANIAN(41, "Lithuanian", DictionaryRes.LITHUANIAN, LocaleId.Lithuanian, 20, EngineType.KIKA, "lt", "LT", false, true, true, true),
    HEBREW(42, "Hebrew", DictionaryRes.HEBREW, LocaleId.Hebrew, 20, EngineType.KIKA, "iw", "IL", true, true, true, true),
    VIETNAMESE(43, "Vietnamese", DictionaryRes.VIETNAMESE, LocaleId.Vietnamese, 20, EngineType.KIKA, "vi", "VN", false, true, true, true),
    ICELAND(44, "Iceland", DictionaryRes.ICELAND, LocaleId.Icelandic, 20, EngineType.KIKA, "is", "IS", false, true, true, true),
    /**
     * IRISH and MALTA carry LocaleId.None, the same locale as NON_LANG, so code reading only the
     * locale cannot tell them from the placeholder.
     */
    IRISH(45, "Irish", DictionaryRes.IRISH, LocaleId.None, 20, EngineType.KIKA, "ga", "IE", false, true, true, true),
    MALTA(46, "Malta", DictionaryRes.MALTA, LocaleId.None, 20, EngineType.KIKA, "mt", "MT", false, true, true, true),
    SLOVENIAN(47, "Slovenian", DictionaryRes.SLOVENIAN, LocaleId.Slovenian, 20, EngineType.KIKA, "sl", "SL", false, true, true, true),
    ENGLISH_UK(48, "English_UK", DictionaryRes.ENGLISH_UK, LocaleId.English_GB, 0, EngineType.KIKA, "en", "UK", false, true, true, true),
    INDONESIAN(49, "Indonesian", DictionaryRes.INDONESIAN, LocaleId.Indonesian, 20, EngineType.KIKA, "in", "IN", false, true, true, true);

    /**
     * Unique numeric key read back by fromId; no two constants share a value.
     */
    public final int languageId;
    /**
     * Unique key matched exactly by fromName.
     */
    public final String displayName;
    public final int dictionaryRes;
    /**
     * Several constants share one LocaleId, so this field does not map back to a single language.
     */
    public final LocaleId locale;
    public final int keyboardType;
    public final EngineType engine;
    public final String language;
    public final String country;
    /**
     * True only for ARABIC, PERSIAN and HEBREW.
     */
    public final boolean isRightToLeft;
    /**
     * False only for NON_LANG, CHINESE_SIMP_HAND_WRITE and FRENCH_CA.
     */
    public final boolean supportsPrediction;
    public final boolean supportsCorrection;
    public final boolean supportsSwipe;

    Language(int languageId, String displayName, int dictionaryRes, LocaleId locale, int keyboardType, EngineType engine, String language, String country, boolean isRightToLeft, boolean supportsPrediction, boolean supportsCorrection, boolean supportsSwipe) {
        this.languageId = languageId;
        this.displayName = displayName;
        this.dictionaryRes = dictionaryRes;
        this.locale = locale;
        this.keyboardType = keyboardType;
        this.engine = engine;
        this.language = language;
        this.country = country;
        this.isRightToLeft = isRightToLeft;
        this.supportsPrediction = supportsPrediction;
        this.supportsCorrection = supportsCorrection;
        this.supportsSwipe = supportsSwipe;
    }

    /**
     * Scans values() in declaration order and returns the first constant whose id matches; since
     * ids are unique, that is the only match. An unknown id such as 50 logs an error tagged
     * KikaLanguage and yields NON_LANG, while -1 returns NON_LANG without logging because it
     * matches that constant directly.
     */
    public static Language fromId(int languageId) {
        for (Language candidate : values()) {
            if (candidate.languageId == languageId) {
                return candidate;
            }
        }
        Logger.logError("KikaLanguage", "ID:" + languageId + " is not find");
        return Language.NON_LANG;
    }

    /**
     * Uses String.equals, so matching is exact and case-sensitive: "english_us" misses ENGLISH_US.
     * A null argument matches nothing, because equals(null) is false, and falls through to the
     * logged NON_LANG fallback; "NON_LANG" itself returns the placeholder without logging.
     */
    public static Language fromName(String displayName) {
        for (Language candidate : values()) {
            if (candidate.displayName.equals(displayName)) {
                return candidate;
            }
        }
        Logger.logError("KikaLanguage", "Name:" + displayName + " is not find");
        return Language.NON_LANG;
    }

}
