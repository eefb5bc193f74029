/*
 * Indonesian layout flagged alphabetic with accent combining; every key-handling hook passes
 * through, so codes reach the caller unchanged and no key composes or is intercepted.
 */
package keyboard.layouts;

import android.content.Context;

import com.belmero.keyboard.BaseKeyboard;

public class IndonesianKeyboard extends BaseKeyboard {
    public static String LAYOUT_PAGE1_NAME = "INDONESIAN_QWERTY_PAGE1";
    public static String LAYOUT_PAGE2_NAME = "INDONESIAN_QWERTY_PAGE2";

    @Override
    public boolean usesAccentCombining() {
        return true;
    }

    @Override
    public boolean isAlphabetic() {
        return true;
    }

    @Override
    public boolean isComposingKey(int keyCode) {
        return false;
    }

    @Override
    public boolean interceptKey(int keyCode) {
        return false;
    }

    @Override
    public BaseKeyboard resolveKeyboard() {
        return this;
    }

    @Override
    public int mapOptionKey(int keyCode) {
        // Unlike the Hungarian and Hebrew layouts, no caps-plus-shift lowering is applied here, so
        // the shift and caps lock flags have no effect.
        return keyCode;
    }

    public IndonesianKeyboard(Context context, int resourceId) {
        super(context, resourceId);
    }
}
