package keyboard.layouts;

import com.belmero.keyboard.BaseKeyboard;

/**
 * Page name only. The protected constructor passes a null context and resource id 0.
 */
public class UkrainianQwertyKeyboard extends BaseKeyboard {

    public static String PAGE1_NAME = "UKRAINIAN_QWERTY";

    protected UkrainianQwertyKeyboard() {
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
