/*
 * Italian layout over US QWERTY key codes: mapOptionKey looks a code up in one of two parallel
 * input tables and returns the entry at the same index from the matching layout table. The global
 * ImeFlags caps lock and shift state picks the table pair on every call, and the combined
 * caps-and-shift case goes to the inherited mapCapsShiftKey. No key composes or is intercepted.
 */
package keyboard.layouts;

import android.content.Context;

import com.belmero.keyboard.BaseKeyboard;

import app.attrs.ImeFlags;

public class ItalianKeyboard extends BaseKeyboard {
    public static String LAYOUT_NAME = "ITALIAN_QWERTY";

    @Override
    public boolean usesAccentCombining() {
        return false;
    }

    @Override
    public boolean isAlphabetic() {
        return true;
    }

    @Override
    public boolean isComposingKey(int keyCode) {
        return false;
    }

    @Override
    public boolean interceptKey(int keyCode) {
        return false;
    }

    @Override
    public BaseKeyboard resolveKeyboard() {
        return this;
    }

    // Maps US QWERTY key codes to the Italian layout; shifted keys use the shifted tables.
    @Override
    public int mapOptionKey(int keyCode) {
        // All four tables must keep 47 entries in the same key order, because the loop bound is
        // the literal 47 and a shared index links each input code to its output.
        int[] keyCodes = {96, 49, 50, 51, 52, 53, 54, 55, 56, 57, 48, 45, 61, 113, 119, 101, 114, 116, 121, 117, 105, 111,
                112, 91, 93, 92, 97, 115, 100, 102, 103, 104, 106, 107, 108, 59, 39, 122, 120, 99, 118, 98, 110, 109,
                44, 46, 47};
        int[] layoutCodes = {92, 49, 50, 51, 52, 53, 54, 55, 56, 57, 48, 39, 236, 113, 119, 101, 114, 116, 121, 117, 105, 111,
                112, 232, 43, 249, 97, 115, 100, 102, 103, 104, 106, 107, 108, 242, 224, 122, 120, 99, 118, 98, 110,
                109, 44, 46, 45};
        int[] shiftedKeyCodes = {126, 33, 64, 35, 36, 37, 94, 38, 42, 40, 41, 95, 43, 81, 87, 69, 82, 84, 89, 85, 73, 79, 80, 123,
                125, 124, 65, 83, 68, 70, 71, 72, 74, 75, 76, 58, 34, 90, 88, 67, 86, 66, 78, 77, 60, 62, 63};
        int[] shiftedLayoutCodes = {124, 33, 34, 163, 36, 37, 38, 47, 40, 41, 61, 63, 94, 81, 87, 69, 82, 84, 89, 85, 73, 79, 80, 233,
                42, 167, 65, 83, 68, 70, 71, 72, 74, 75, 76, 231, 176, 90, 88, 67, 86, 66, 78, 77, 59, 58, 95};
        // Caps lock with shift gives the layout's letter in lower case, and the shifted character
        // on other keys.
        if (ImeFlags.capsLock && ImeFlags.shifted) {
            return mapCapsShiftKey(keyCode, shiftedKeyCodes, layoutCodes, shiftedLayoutCodes);
        }
        // The first match wins, and when shifted only the shifted table is searched, so unshifted
        // 91 typed while shifted falls through unchanged. Unshifted 91 sits at index 23 and yields
        // 232; shifted 123 at the same index yields 233.
        for (int index = 0; index < 47; index++) {
            if (ImeFlags.shifted) {
                if (shiftedKeyCodes[index] == keyCode) {
                    return shiftedLayoutCodes[index];
                }
            } else if (keyCodes[index] == keyCode) {
                return layoutCodes[index];
            }
        }
        return keyCode;
    }

    public ItalianKeyboard(Context context, int resourceId) {
        super(context, resourceId);
    }
}
