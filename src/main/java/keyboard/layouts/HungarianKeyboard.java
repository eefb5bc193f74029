/*
 * Hungarian layout that reports itself alphabetic with accent combining, composes and intercepts
 * no keys, and changes key codes only by lowering letters when caps lock and shift are both on in
 * ImeFlags.
 */
package keyboard.layouts;

import android.content.Context;

import com.belmero.keyboard.BaseKeyboard;

import app.attrs.ImeFlags;

public class HungarianKeyboard extends BaseKeyboard {
    public static String LAYOUT_PAGE1_NAME = "HUNGARIAN_QWERTY_PAGE1";
    public static String LAYOUT_PAGE2_NAME = "HUNGARIAN_QWERTY_PAGE2";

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
    public boolean usesAccentCombining() {
        return true;
    }

    @Override
    public boolean isAlphabetic() {
        return true;
    }

    @Override
    public int mapOptionKey(int keyCode) {
        // With both flags on, 66 returns 98; with either flag off the code comes back as given.
        if (ImeFlags.capsLock && ImeFlags.shifted) {
            return Character.toLowerCase(keyCode);
        }
        return keyCode;
    }

    public HungarianKeyboard(Context context, int resourceId) {
        super(context, resourceId);
    }
}
