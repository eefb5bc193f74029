package keyboard.layouts;

import android.content.Context;

import com.belmero.keyboard.BaseKeyboard;

/**
 * The pool builds it from its XML; the protected constructor passes a null context and resource id 0.
 */
public class FrenchSwissQwertyKeyboard extends BaseKeyboard {

    public static String PAGE1_NAME = "FRENCH_SWISS_QWERTY_PAGE1";
    public static String PAGE2_NAME = "FRENCH_SWISS_QWERTY_PAGE2";

    protected FrenchSwissQwertyKeyboard() {
        super(null, 0);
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

    // Maps a US QWERTY character from a hardware key to the Swiss French letter at that place.
    @Override
    public int mapOptionKey(int keyCode) {
        return mapUsKey(keyCode, "§1234567890'^qwertzuiopè¨$asdfghjkléàyxcvbnm,.-");
    }

    public FrenchSwissQwertyKeyboard(Context context, int resourceId) {
        super(context, resourceId);
    }
}
