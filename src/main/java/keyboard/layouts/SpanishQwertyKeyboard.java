/*
 * An alphabetic layout with accent combining off. It claims no key codes, never composes and
 * always resolves to itself.
 */
package keyboard.layouts;

import android.content.Context;

import com.belmero.keyboard.BaseKeyboard;

public class SpanishQwertyKeyboard extends BaseKeyboard {
    public static String LAYOUT_NAME = "SPANISH_QWERTY";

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

    // Maps a US QWERTY character from a hardware key to the Spanish letter at that place.
    @Override
    public int mapOptionKey(int keyCode) {
        // One leading character, the ten digits and two symbols, then the letter rows ending in
        // ",.-".
        return mapUsKey(keyCode, "º1234567890'¡qwertyuiop`+çasdfghjklñ´zxcvbnm,.-");
    }

    public SpanishQwertyKeyboard(Context context, int resourceId) {
        super(context, resourceId);
    }
}
