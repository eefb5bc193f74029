package keyboard.layouts;

import com.belmero.keyboard.BaseKeyboard;

/**
 * Protected: only subclasses or this package create it, with a null context.
 */
public class KoreanKeyboard extends BaseKeyboard {
    public static String LAYOUT_PAGE1_NAME = "KOREAN_QWERTY_PAGE1";
    public static String LAYOUT_PAGE2_NAME = "KOREAN_QWERTY_PAGE2";

    protected KoreanKeyboard() {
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
