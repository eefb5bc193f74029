/*
 * An alphabetic layout with accent combining off. It claims no key codes, never composes and
 * always resolves to itself.
 */
package keyboard.layouts;

import android.content.Context;

import com.belmero.keyboard.BaseKeyboard;

public class RussianQwertyKeyboard extends BaseKeyboard {
    public static String LAYOUT_NAME = "RUSSIAN_QWERTY";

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

    // Maps a US QWERTY character from a hardware key to the Russian letter at that place.
    @Override
    public int mapOptionKey(int keyCode) {
        // The "\\" escape is one backslash, so it fills a single position of the table.
        return mapUsKey(keyCode, "ё1234567890-=йцукенгшщзхъ\\фывапролджэячсмитьбю.");
    }

    public RussianQwertyKeyboard(Context context, int resourceId) {
        super(context, resourceId);
    }
}
