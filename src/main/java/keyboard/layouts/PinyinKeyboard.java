package keyboard.layouts;

import android.content.Context;

import com.belmero.keyboard.BaseKeyboard;

import app.attrs.ImeFlags;

/**
 * Single page with no second layer, dead keys or duplicate-accent checks.
 */
public class PinyinKeyboard extends BaseKeyboard {
    public static String LAYOUT_NAME = "PINYIN_QWERTY";

    @Override
    public boolean hasPages() {
        return false;
    }

    @Override
    public boolean usesSecondLayer() {
        return false;
    }

    @Override
    public boolean isDeadKey(int keyCode) {
        return false;
    }

    @Override
    public boolean isDuplicateAccent(int keyCode) {
        return false;
    }

    @Override
    public BaseKeyboard getSwitchedKeyboard() {
        return this;
    }

    @Override
    public int mapKeyCode(int keyCode) {
        // Caps lock with shift lowercases the code. Otherwise no remapping happens.
        if (ImeFlags.capsLock && ImeFlags.shifted) {
            return Character.toLowerCase(keyCode);
        }
        return keyCode;
    }

    public PinyinKeyboard(Context context, int resourceId) {
        super(context, resourceId);
    }
}
