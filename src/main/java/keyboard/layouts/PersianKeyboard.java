package keyboard.layouts;

import android.content.Context;

import com.belmero.keyboard.BaseKeyboard;

/**
 * The pool builds it from its XML; the protected constructor passes a null context.
 */
public class PersianKeyboard extends BaseKeyboard {
    public static String LAYOUT_PAGE1_NAME = "PERSIAN_QWERTY_PAGE1";
    public static String LAYOUT_PAGE2_NAME = "PERSIAN_QWERTY_PAGE2";

    protected PersianKeyboard() {
        super(null, 0);
    }

    @Override
    public boolean usesAccentCombining() {
        return true;
    }

    @Override
    public boolean isAlphabetic() {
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
    public boolean isComposingKey(int keyCode) {
        return false;
    }

    // Maps a US QWERTY character from a hardware key to the Persian letter at that place.
    @Override
    public int mapOptionKey(int keyCode) {
        return mapUsKey(keyCode, "‍۱۲۳۴۵۶۷۸۹۰-=ضصثقفغعهخحجچ\\شسیبلاتنمکگظطزرذدپو./");
    }

    public PersianKeyboard(Context context, int resourceId) {
        super(context, resourceId);
    }
}
