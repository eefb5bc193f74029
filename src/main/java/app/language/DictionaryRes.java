/*
 * Holds only int constants, one id for each language and for each Chinese input method, used to
 * name that language's dictionary.
 */
package app.language;

/**
 * The dictionary of each language. No dictionary is bundled as a resource: each is named by its language's id.
 */
public final class DictionaryRes {
    /**
     * Lies below every language id, so it can mark no language without clashing with one.
     */
    public static final int NON_LANG = -1;
    /**
     * Ids run from 0 to 49 without gaps or repeats, so a language is found by its id alone.
     */
    public static final int ENGLISH_US = 0;
    /**
     * Each Chinese input method has its own id (1, 2, 3, 5, 26, 33), so a dictionary follows the
     * method as well as the script.
     */
    public static final int CHINESE_SIMP_PINYIN = 1;
    public static final int CHINESE_TRAD_ZHUYIN = 2;
    public static final int CHINESE_TRAD_WUXIAMI = 3;
    public static final int SPANISH_ES = 4;
    public static final int CHINESE_TRAD_CANGJIE = 5;
    public static final int JAPANESE = 6;
    public static final int FRENCH = 7;
    public static final int CZECH = 8;
    public static final int DANISH = 9;
    public static final int ARABIC = 10;
    public static final int DUTCH = 11;
    public static final int FINNISH = 12;
    public static final int GERMAN = 13;
    public static final int ITALIAN = 14;
    public static final int NORWEGIAN = 15;
    public static final int POLISH = 16;
    public static final int PORTUGUESE_BR = 17;
    public static final int RUSSIAN = 18;
    public static final int SWEDISH = 19;
    public static final int TURKISH = 20;
    /**
     * Regional variants are separate ids, not offsets of the base: French is 7, Swiss French 21,
     * Canadian French 37.
     */
    public static final int FRENCH_SWISS = 21;
    public static final int KOREAN = 22;
    public static final int PORTUGUESE_PT = 23;
    public static final int UKRAINIAN = 24;
    public static final int PERSIAN = 25;
    public static final int CHINESE_SIMP_BIHUA = 26;
    public static final int HUNGARIAN = 27;
    public static final int BULGARIAN = 28;
    public static final int GREEK = 29;
    public static final int ROMANIAN = 30;
    public static final int SLOVAK = 31;
    public static final int THAI = 32;
    public static final int CHINESE_SIMP_HAND_WRITE = 33;
    public static final int CROATIAN = 34;
    public static final int SERBIAN = 35;
    public static final int MALAY = 36;
    public static final int FRENCH_CA = 37;
    public static final int SPANISH_US = 38;
    public static final int ESTONIAN = 39;
    public static final int LATVIAN = 40;
    public static final int LITHUANIAN = 41;
    public static final int HEBREW = 42;
    public static final int VIETNAMESE = 43;
    public static final int ICELAND = 44;
    public static final int IRISH = 45;
    public static final int MALTA = 46;
    public static final int SLOVENIAN = 47;
    public static final int ENGLISH_UK = 48;
    public static final int INDONESIAN = 49;
}
