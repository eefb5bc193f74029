package keyboard.layouts;

import android.content.Context;

import com.belmero.keyboard.BaseKeyboard;

/**
 * The pool builds it from its XML; the protected constructor passes a null context and resource id 0.
 */
public class GreekQwertyKeyboard extends BaseKeyboard {

    public static String PAGE1_NAME = "GREEK_QWERTY_PAGE1";
    public static String PAGE2_NAME = "GREEK_QWERTY_PAGE2";

    protected GreekQwertyKeyboard() {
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

    // Maps a US QWERTY character from a hardware key to the Greek letter at that place.
    @Override
    public int mapOptionKey(int keyCode) {
        return mapUsKey(keyCode, "`1234567890-=;ςερτυθιοπ[]\\ασδφγηξκλ΄'ζχψωβνμ,./");
    }

    public GreekQwertyKeyboard(Context context, int resourceId) {
        super(context, resourceId);
    }
}
