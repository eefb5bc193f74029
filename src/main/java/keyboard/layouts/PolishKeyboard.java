/*
 * Polish layout marked alphabetic with accent combining, whose key hooks all pass through: no key
 * is composing or intercepted, and resolveKeyboard returns this instance.
 */
package keyboard.layouts;

import android.content.Context;

import com.belmero.keyboard.BaseKeyboard;

public class PolishKeyboard extends BaseKeyboard {
    public static String LAYOUT_PAGE1_NAME = "POLISH_QWERTY_PAGE1";
    public static String LAYOUT_PAGE2_NAME = "POLISH_QWERTY_PAGE2";

    @Override
    public boolean isComposingKey(int keyCode) {
        return false;
    }

    @Override
    public boolean interceptKey(int keyCode) {
        return false;
    }

    @Override
    public boolean usesAccentCombining() {
        return true;
    }

    @Override
    public boolean isAlphabetic() {
        return true;
    }

    @Override
    public BaseKeyboard resolveKeyboard() {
        return this;
    }

    @Override
    public int mapOptionKey(int keyCode) {
        // Ignores the shift and caps lock flags, so even caps-plus-shift leaves the code as given.
        return keyCode;
    }

    public PolishKeyboard(Context context, int resourceId) {
        super(context, resourceId);
    }
}
