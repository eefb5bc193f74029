package keyboard.layouts;

import android.content.Context;

import com.belmero.keyboard.BaseKeyboard;

/**
 * Two-page layout with a second layer and no dead keys.
 */
public class PolishKeyboard extends BaseKeyboard {
    public static String LAYOUT_PAGE1_NAME = "POLISH_QWERTY_PAGE1";
    public static String LAYOUT_PAGE2_NAME = "POLISH_QWERTY_PAGE2";

    @Override
    public boolean isDeadKey(int keyCode) {
        return false;
    }

    @Override
    public boolean isDuplicateAccent(int keyCode) {
        return false;
    }

    @Override
    public boolean hasPages() {
        return true;
    }

    @Override
    public boolean usesSecondLayer() {
        return true;
    }

    @Override
    public BaseKeyboard getSwitchedKeyboard() {
        return this;
    }

    @Override
    public int mapKeyCode(int keyCode) {
        // Every code is returned as is, with no caps-lock lowercasing.
        return keyCode;
    }

    public PolishKeyboard(Context context, int resourceId) {
        super(context, resourceId);
    }
}
