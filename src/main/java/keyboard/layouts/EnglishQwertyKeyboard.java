/*
 * A US English keyboard that hands over to a 9-key layout when QWERTY mode is off; otherwise it
 * passes hardware characters through almost unchanged. It reads the shared ImeFlags state and the
 * current InputFieldConfig, and fetches the 9-key layouts from IMEService.keyboardPool by name.
 */
package keyboard.layouts;

import android.content.Context;

import app.attrs.ImeFlags;
import app.keyboard.InputFieldConfig;
import com.belmero.car.imeservice.IMEService;
import com.belmero.keyboard.BaseKeyboard;

public class EnglishQwertyKeyboard extends BaseKeyboard {

    @Override
    public BaseKeyboard resolveKeyboard() {
        boolean qwertyMode = ImeFlags.qwertyMode;
        // A password field forces multitap instead of T9 even when multitapMode is off.
        boolean useMultitap = ImeFlags.multitapMode || InputFieldConfig.getInstance().isPassword;
        // Outside QWERTY mode a 9-key layout is used instead
        if (!qwertyMode) {
            if (useMultitap) {
                return IMEService.keyboardPool.getKeyboard(MULTITAP_NAME);
            }
            return IMEService.keyboardPool.getKeyboard(T9_NAME);
        }
        return this;
    }

    @Override
    public int mapOptionKey(int code) {
        // Only caps lock plus shift changes anything, for example 'A' becomes 'a'; any other state
        // returns the code as is.
        return ImeFlags.capsLock && ImeFlags.shifted ? Character.toLowerCase(code) : code;
    }

    public EnglishQwertyKeyboard(Context context, int xmlId) {
        super(context, xmlId);
    }

    public static String ENGLISH_QWERTY_NAME = "ENGLISH_QWERTY";
    public static String ENGLISH_UK_NAME = "ENGLISH_UK_QWERTY";
    public static String T9_NAME = "ENGLISH_T9_9KEY";
    public static String MULTITAP_NAME = "ENGLISH_MULTITAP_9KEY";

    @Override
    public boolean isComposingKey(int primaryCode) {
        return false;
    }

    @Override
    public boolean interceptKey(int code) {
        return false;
    }

    @Override
    public boolean usesAccentCombining() {
        return false;
    }

    @Override
    public boolean isAlphabetic() {
        return true;
    }
}
