package keyboard.layouts;

import android.content.Context;

import com.belmero.keyboard.BaseKeyboard;

/**
 * The pool builds it from its XML; the protected constructor passes a null context.
 */
public class JapaneseKeyboard extends BaseKeyboard {
    public static String LAYOUT_NAME = "JAPANESE_QWERTY";
    public static String LAYOUT_EN_NAME = "JAPANESE_EN_QWERTY";
    public static boolean japaneseFlag = false;

    protected JapaneseKeyboard() {
        super(null, 0);
    }

    @Override
    public boolean usesAccentCombining() {
        return false;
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

    // Maps a US QWERTY character from a hardware key to the Japanese letter at that place.
    @Override
    public int mapOptionKey(int keyCode) {
        return mapUsKey(keyCode, "`1234567890-=qwertyuiop[]\\asdfghjkl;'zxcvbnm,./");
    }

    public JapaneseKeyboard(Context context, int resourceId) {
        super(context, resourceId);
    }
}
