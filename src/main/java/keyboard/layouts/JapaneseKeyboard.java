package keyboard.layouts;

import com.belmero.keyboard.BaseKeyboard;

/**
 * Protected: only subclasses or this package create it, with a null context.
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
        return true;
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

    @Override
    public int mapOptionKey(int keyCode) {
        return keyCode;
    }
}
