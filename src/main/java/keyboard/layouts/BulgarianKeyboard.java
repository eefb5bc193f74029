/*
 * An alphabetic layout with accent combining on. It claims no key codes, never composes and
 * resolves to itself; its pages are named by the page constants.
 */
package keyboard.layouts;

import android.content.Context;

import com.belmero.keyboard.BaseKeyboard;

public class BulgarianKeyboard extends BaseKeyboard {
    /**
     * Holds the same value as LAYOUT_PAGE1_NAME, so the plain name refers to page one.
     */
    public static String LAYOUT_NAME = "BULGARIAN_QWERTY_PAGE1";
    public static String LAYOUT_PAGE1_NAME = "BULGARIAN_QWERTY_PAGE1";
    public static String LAYOUT_PAGE2_NAME = "BULGARIAN_QWERTY_PAGE2";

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

    // Maps a US QWERTY character from a hardware key to the Bulgarian letter at that place.
    @Override
    public int mapOptionKey(int keyCode) {
        // Like the other tables, it starts with one character, the ten digits and two symbols,
        // then the letter rows.
        return mapUsKey(keyCode, "ѝ1234567890-=явертъуиопшщюасдфгхйкл;'зьцжбнм,./");
    }

    public BulgarianKeyboard(Context context, int resourceId) {
        super(context, resourceId);
    }
}
