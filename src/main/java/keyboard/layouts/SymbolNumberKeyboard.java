/*
 * Resolves, creates and pages through the symbol and number keyboards by page name. Two static
 * tables, SYMBOL_ENTRIES and NUMBER_ENTRIES, each pair an IME language id with a first and second
 * page name and their layout XML ids. Lookups go by page name or by the language in
 * LanguageManager.usingLanguageAttributes, and fall back to entry 0, the English one, when nothing
 * matches. A caller picks a name with getSymbolName or getNumberName, builds the keyboard with
 * createSymbolKeyboard or createNumberKeyboard, and flips pages with the getNext…KeyboardName
 * methods.
 */
package keyboard.layouts;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import app.attrs.ImeFlags;
import app.keyboard.InputFieldConfig;
import app.log.Logger;
import com.belmero.car.imeservice.LanguageManager;
import com.belmero.car.keyboard.R;
import com.belmero.keyboard.BaseKeyboard;
import com.belmero.keyboard.KeyboardLayout;
import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.Optional;

import kika.qwt9.inputmethod.Resource.qwt9ini;

public class SymbolNumberKeyboard extends BaseKeyboard {
    /**
     * Kept for resource access in refreshIcons; both constructors set it.
     */
    private final Context context;

    public SymbolNumberKeyboard(Context context, int xmlId) {
        super(context, xmlId);
        this.context = context;
    }

    private static SymbolEntry findSymbolEntry(String name) {
        SymbolEntry entry;
        // findFirst keeps list order even on a parallel stream, so the earliest entry whose first
        // or second page name matches wins.
        Optional<SymbolEntry> match = SYMBOL_ENTRIES.stream().parallel()
                .filter(e -> matchesSymbolEntry(name, e))
                .findFirst();
        // Entry 0 is the default, so an unknown name yields the English entry and a warning log.
        entry = SYMBOL_ENTRIES.get(0);
        if (match.isPresent()) {
            entry = match.get();
            Logger.debug("SymKb", "find kb name form " + name + " lang:" + entry.languageId);
        } else {
            Logger.warning("SymKb", "not find kb name form " + name);
        }
        return entry;
    }

    @Override
    public BaseKeyboard resolveKeyboard() {
        return this;
    }

    public static String getNextNumberKeyboardName(String orgName) {
        NumberEntry entry = findNumberEntry(orgName);
        // Both tests fail together only when findNumberEntry fell back to entry 0 for a name it
        // does not list.
        boolean isFirstPage = entry.pageName.equals(orgName);
        boolean isSecondPage = entry.altPageName.equals(orgName);
        // Example: "NUMBER_QWERTY_NORMAL_PAGE1" gives "NUMBER_QWERTY_NORMAL_PAGE2" and back again.
        // An unknown name gives entry 0's second page, "NUMBER_QWERTY_NORMAL_PAGE2".
        String next = NUMBER_ENTRIES.get(0).altPageName;
        if (isFirstPage || isSecondPage) {
            next = isFirstPage ? entry.altPageName : entry.pageName;
        }
        Logger.debug("SymKb", "getNextNumberKeyboardName, " + orgName + " => " + next);
        return next;
    }

    public static String getNextSymbolKeyboardName(String orgName) {
        SymbolEntry entry = findSymbolEntry(orgName);
        boolean isFirstPage = entry.pageName.equals(orgName);
        boolean isSecondPage = entry.altPageName.equals(orgName);
        // This is the same toggle as for numbers. "SYMBOL_ZH_QWERTY_NORMAL_PAGE2" gives
        // "SYMBOL_ZH_QWERTY_NORMAL_PAGE1", and a name found in no entry gives
        // "SYMBOL_QWERTY_NORMAL_PAGE2".
        String next = SYMBOL_ENTRIES.get(0).altPageName;
        if (isFirstPage || isSecondPage) {
            next = isFirstPage ? entry.altPageName : entry.pageName;
        }
        Logger.debug("SymKb", "getNextSymbolKeyboardName, " + orgName + " => " + next);
        return next;
    }

    public static SymbolNumberKeyboard createNumberKeyboard(Context context, String name) {
        NumberEntry entry = findNumberEntry(name);
        // Anything other than an exact first-page match builds the second page. So an unknown name
        // opens entry 0's second page under that entry's page name.
        boolean match = entry.pageName.equals(name);
        String page = match ? entry.pageName : entry.altPageName;
        int res = match ? entry.pageResId : entry.altPageResId;
        Logger.debug("SymKb", "Number kb name, org:" + name + " page:" + page);
        return new SymbolNumberKeyboard(context, res, page);
    }

    public static String getNumberName() {
        String name;
        qwt9ini.IQQI_IME_ID languageId = LanguageManager.usingLanguageAttributes.imeId;
        Optional<NumberEntry> entry = NUMBER_ENTRIES.stream().parallel()
                .filter(e -> matchesNumberLanguage(languageId, e))
                .findFirst();
        // The result is the first page of the entry for the active IME language, or else entry 0's
        // first page. NUMBER_ENTRIES holds only the English entry, so both paths give
        // "NUMBER_QWERTY_NORMAL_PAGE1".
        name = NUMBER_ENTRIES.get(0).pageName;
        if (entry.isPresent()) {
            name = entry.get().pageName;
        }
        Log.d("SymKb", "getNumberName, ime lang id:" + languageId + " number kb name:" + name);
        return name;
    }

    private static NumberEntry findNumberEntry(String name) {
        NumberEntry entry;
        Optional<NumberEntry> match = NUMBER_ENTRIES.stream().parallel()
                .filter(e -> matchesNumberEntry(name, e))
                .findFirst();
        entry = NUMBER_ENTRIES.get(0);
        if (match.isPresent()) {
            entry = match.get();
            Logger.debug("SymKb", "find kb name form " + name + " lang:" + entry.languageId);
        } else {
            Logger.warning("SymKb", "not find kb name form " + name);
        }
        return entry;
    }

    public static SymbolNumberKeyboard createSymbolKeyboard(Context context, String name) {
        SymbolEntry entry = findSymbolEntry(name);
        boolean match = entry.pageName.equals(name);
        String page = match ? entry.pageName : entry.altPageName;
        int res = match ? entry.pageResId : entry.altPageResId;
        // A password field keeps the chosen page name but swaps in the password layout for that
        // page. For example, a request for "SYMBOL_ZH_QWERTY_NORMAL_PAGE2" loads
        // symbols_kbd_password_page2.
        if (InputFieldConfig.getInstance().isPassword) {
            res = match ? R.xml.symbols_kbd_password_page1 : R.xml.symbols_kbd_password_page2;
        }
        Logger.debug("SymKb", "Symbol kb name, org:" + name + " page:" + page);
        return new SymbolNumberKeyboard(context, res, page);
    }

    public static String getSymbolName() {
        String name;
        qwt9ini.IQQI_IME_ID languageId = LanguageManager.usingLanguageAttributes.imeId;
        Optional<SymbolEntry> entry = SYMBOL_ENTRIES.stream().parallel()
                .filter(e -> matchesSymbolLanguage(languageId, e))
                .findFirst();
        // Example: IQQI_IME_Chinese_CN gives "SYMBOL_ZH_QWERTY_NORMAL_PAGE1"; any other language
        // gives "SYMBOL_QWERTY_NORMAL_PAGE1".
        name = SYMBOL_ENTRIES.get(0).pageName;
        if (entry.isPresent()) {
            name = entry.get().pageName;
        }
        Log.d("SymKb", "getSymbolName, ime lang id:" + languageId + " symbol kb name:" + name);
        return name;
    }

    public static boolean isPhoneKeyboard(String name) {
        // Matches only these two exact names; neither appears in the entry tables.
        return name.equals("PHONE_KBD_PAGE1") || name.equals("PHONE_KBD_PAGE2");
    }

    private static boolean matchesSymbolEntry(String name, SymbolEntry entry) {
        return entry.pageName.equals(name) || entry.altPageName.equals(name);
    }

    private static boolean matchesNumberEntry(String name, NumberEntry entry) {
        return entry.pageName.equals(name) || entry.altPageName.equals(name);
    }

    @Override
    public int mapOptionKey(int code) {
        return code;
    }

    @Override
    public void refreshIcons() {
        // The base refresh runs first, so the right-to-left delete icon set below is applied after
        // it.
        super.refreshIcons();
        Resources res = this.context.getResources();
        // Right-to-left languages use their own icon on this key
        if (ImeFlags.languageValue == LanguageManager.Language.HEBREW.getValue() || ImeFlags.languageValue == LanguageManager.Language.ARABIC.getValue()) {
            KeyboardLayout.KeyData keyData = this.deleteKey;
            // No icon is set when deleteKey is null.
            if (keyData != null) {
                keyData.icon = ResourcesCompat.getDrawable(res, BaseKeyboard.ThemeResIds.rtlDeleteIcon, null);
            }
        }
    }

    public SymbolNumberKeyboard(Context context, int xmlId, String kbName) {
        super(context, xmlId);
        this.context = context;
        // The given page name becomes the layout name, so a keyboard built from a password XML
        // still carries the symbol page name.
        setLayoutName(kbName);
    }

    public static boolean isNumberKeyboard(String name) {
        // The check is by prefix only, so any name starting with NUMBER_ counts, whether or not
        // NUMBER_ENTRIES lists it.
        return name.startsWith("NUMBER_");
    }

    public static boolean hasNextPage(String name) {
        return getNextPage(name) != null;
    }

    /** The second page of a symbol or number keyboard's first page; null for any other name. */
    public static String getNextPage(String name) {
        // Symbol entries are searched before number entries. Only a first-page name returns
        // something, so a second page has no next page.
        for (SymbolEntry entry : SYMBOL_ENTRIES) {
            if (entry.pageName.equals(name)) {
                return entry.altPageName;
            }
        }
        for (NumberEntry entry : NUMBER_ENTRIES) {
            if (entry.pageName.equals(name)) {
                return entry.altPageName;
            }
        }
        return null;
    }

    public static boolean hasPreviousPage(String name) {
        return getPreviousPage(name) != null;
    }

    /** The first page of a symbol or number keyboard's second page; null for any other name. */
    public static String getPreviousPage(String name) {
        // This mirrors getNextPage: only a second-page name maps back, e.g.
        // "NUMBER_QWERTY_NORMAL_PAGE2" to "NUMBER_QWERTY_NORMAL_PAGE1".
        for (SymbolEntry entry : SYMBOL_ENTRIES) {
            if (entry.altPageName.equals(name)) {
                return entry.pageName;
            }
        }
        for (NumberEntry entry : NUMBER_ENTRIES) {
            if (entry.altPageName.equals(name)) {
                return entry.pageName;
            }
        }
        return null;
    }

    public static boolean isSymbolKeyboard(String name) {
        return name.startsWith("SYMBOL_");
    }

    private static boolean matchesNumberLanguage(qwt9ini.IQQI_IME_ID languageId, NumberEntry entry) {
        // Enum constants are singletons, so identity comparison matches equal language ids.
        return entry.languageId == languageId;
    }

    private static boolean matchesSymbolLanguage(qwt9ini.IQQI_IME_ID languageId, SymbolEntry entry) {
        return entry.languageId == languageId;
    }

    @Override
    public boolean interceptKey(int code) {
        return false;
    }

    @Override
    public boolean isComposingKey(int primaryCode) {
        return false;
    }

    @Override
    public boolean usesAccentCombining() {
        return false;
    }

    @Override
    public boolean isAlphabetic() {
        return false;
    }

    /**
     * One language's pair of symbol pages: the first page's name and layout XML id, then the
     * second page's.
     */
    private static class SymbolEntry {
        final qwt9ini.IQQI_IME_ID languageId;
        final String pageName;
        final int pageResId;
        final String altPageName;
        final int altPageResId;

        SymbolEntry(qwt9ini.IQQI_IME_ID languageId, String pageName, int pageResId, String altPageName, int altPageResId) {
            this.languageId = languageId;
            this.pageName = pageName;
            this.pageResId = pageResId;
            this.altPageName = altPageName;
            this.altPageResId = altPageResId;
        }
    }

    /**
     * One language's pair of number pages, laid out like SymbolEntry.
     */
    private static class NumberEntry {
        final qwt9ini.IQQI_IME_ID languageId;
        final String pageName;
        final int pageResId;
        final String altPageName;
        final int altPageResId;

        NumberEntry(qwt9ini.IQQI_IME_ID languageId, String pageName, int pageResId, String altPageName, int altPageResId) {
            this.languageId = languageId;
            this.pageName = pageName;
            this.pageResId = pageResId;
            this.altPageName = altPageName;
            this.altPageResId = altPageResId;
        }
    }

    /**
     * This initializer runs before the static block below, which adds to the list, because static
     * initializers run in source order.
     */
    private static ArrayList<SymbolEntry> SYMBOL_ENTRIES = new ArrayList<>();
    private static ArrayList<NumberEntry> NUMBER_ENTRIES;
    static {
        qwt9ini.IQQI_IME_ID englishId = qwt9ini.IQQI_IME_ID.IQQI_IME_English_US;
        // The English entry goes in first, because entry 0 of each table is the fallback for every
        // failed lookup.
        SYMBOL_ENTRIES.add(new SymbolEntry(englishId, "SYMBOL_QWERTY_NORMAL_PAGE1", R.xml.symbols_kbd_normal_page1, "SYMBOL_QWERTY_NORMAL_PAGE2", R.xml.symbols_kbd_normal_page2));
        qwt9ini.IQQI_IME_ID chineseId = qwt9ini.IQQI_IME_ID.IQQI_IME_Chinese_CN;
        SYMBOL_ENTRIES.add(new SymbolEntry(chineseId, "SYMBOL_ZH_QWERTY_NORMAL_PAGE1", R.xml.symbols_kbd_zh_normal_page1, "SYMBOL_ZH_QWERTY_NORMAL_PAGE2", R.xml.symbols_kbd_zh_normal_page2));
        NUMBER_ENTRIES = new ArrayList<>();
        qwt9ini.IQQI_IME_ID numberLanguageId = englishId;
        NUMBER_ENTRIES.add(new NumberEntry(numberLanguageId, "NUMBER_QWERTY_NORMAL_PAGE1", R.xml.number_kbd_normal_page1, "NUMBER_QWERTY_NORMAL_PAGE2", R.xml.number_kbd_normal_page2));
    }
}
