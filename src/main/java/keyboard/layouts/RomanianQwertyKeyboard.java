/*
 * An alphabetic layout with two named pages and accent combining on. It claims no key codes, never
 * composes and always resolves to itself.
 */
package keyboard.layouts;

import android.content.Context;

import com.belmero.keyboard.BaseKeyboard;

public class RomanianQwertyKeyboard extends BaseKeyboard {
    public static String PAGE1_NAME = "ROMANIAN_QWERTY_PAGE1";
    public static String PAGE2_NAME = "ROMANIAN_QWERTY_PAGE2";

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

    // Maps a US QWERTY character from a hardware key to the Romanian letter at that place.
    @Override
    public int mapOptionKey(int keyCode) {
        // Keeps the US digit row and the symbols "-=" and ",./", changing only letter and leading
        // positions.
        return mapUsKey(keyCode, "„1234567890-=qwertyuiopăîâasdfghjklșțzxcvbnm,./");
    }

    public RomanianQwertyKeyboard(Context context, int resourceId) {
        super(context, resourceId);
    }
}
