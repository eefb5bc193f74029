/*
 * Pinyin layout that reports neither alphabetic nor accent combining and composes or intercepts no
 * key; its only remapping lowers a letter when caps lock and shift are both on.
 */
package keyboard.layouts;

import android.content.Context;

import com.belmero.keyboard.BaseKeyboard;

import app.attrs.ImeFlags;

public class PinyinKeyboard extends BaseKeyboard {
    public static String LAYOUT_NAME = "PINYIN_QWERTY";

    @Override
    public boolean usesAccentCombining() {
        return false;
    }

    @Override
    public boolean isAlphabetic() {
        return false;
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
        // Reads both global ImeFlags on each call; for example 90 becomes 122 with both set, and
        // stays 90 otherwise.
        if (ImeFlags.capsLock && ImeFlags.shifted) {
            return Character.toLowerCase(keyCode);
        }
        return keyCode;
    }

    public PinyinKeyboard(Context context, int resourceId) {
        super(context, resourceId);
    }
}
