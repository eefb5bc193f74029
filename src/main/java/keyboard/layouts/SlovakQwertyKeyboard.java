/*
 * An alphabetic layout with two named pages and accent combining on. It claims no key codes, never
 * composes and always resolves to itself.
 */
package keyboard.layouts;

import android.content.Context;

import com.belmero.keyboard.BaseKeyboard;

public class SlovakQwertyKeyboard extends BaseKeyboard {
    public static String PAGE1_NAME = "SLOVAK_QWERTY_PAGE1";
    public static String PAGE2_NAME = "SLOVAK_QWERTY_PAGE2";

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

    // Maps a US QWERTY character from a hardware key to the Slovak letter at that place.
    @Override
    public int mapOptionKey(int keyCode) {
        // Like the Czech table, the positions after the first character hold accented letters and
        // symbols instead of the digits.
        return mapUsKey(keyCode, ";+ľščťžýáíé=´qwertzuiopú)ňasdfghjklô§yxcvbnm,.-");
    }

    public SlovakQwertyKeyboard(Context context, int resourceId) {
        super(context, resourceId);
    }
}
