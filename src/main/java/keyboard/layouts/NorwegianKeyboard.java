/*
 * Norwegian layout that rewrites US QWERTY key codes through index-aligned lookup tables chosen by
 * the global shift and caps lock flags, and marks two of its outputs as composing keys. The
 * caps-and-shift case is handed to the inherited mapCapsShiftKey with the shifted input table and
 * both output tables.
 */
package keyboard.layouts;

import android.content.Context;

import com.belmero.keyboard.BaseKeyboard;

import app.attrs.ImeFlags;

public class NorwegianKeyboard extends BaseKeyboard {
    public static String LAYOUT_NAME = "NORWEGIAN_QWERTY";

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
        // Both codes come out of mapOptionKey for the same key: unshifted 93 sits at index 24 and
        // maps to 168, and shifted 125 at index 24 maps to 94.
        return keyCode == 168 || keyCode == 94;
    }

    // Maps US QWERTY key codes to the Norwegian layout; shifted keys use the shifted tables.
    @Override
    public int mapOptionKey(int keyCode) {
        // The loop below is bounded by the literal 47, so each table must hold exactly 47 entries
        // in matching key order.
        int[] keyCodes = {96, 49, 50, 51, 52, 53, 54, 55, 56, 57, 48, 45, 61, 113, 119, 101, 114, 116, 121, 117, 105, 111,
                112, 91, 93, 92, 97, 115, 100, 102, 103, 104, 106, 107, 108, 59, 39, 122, 120, 99, 118, 98, 110, 109,
                44, 46, 47};
        int[] layoutCodes = {124, 49, 50, 51, 52, 53, 54, 55, 56, 57, 48, 43, 92, 113, 119, 101, 114, 116, 121, 117, 105, 111,
                112, 229, 168, 39, 97, 115, 100, 102, 103, 104, 106, 107, 108, 248, 230, 122, 120, 99, 118, 98, 110,
                109, 44, 46, 45};
        int[] shiftedKeyCodes = {126, 33, 64, 35, 36, 37, 94, 38, 42, 40, 41, 95, 43, 81, 87, 69, 82, 84, 89, 85, 73, 79, 80, 123,
                125, 124, 65, 83, 68, 70, 71, 72, 74, 75, 76, 58, 34, 90, 88, 67, 86, 66, 78, 77, 60, 62, 63};
        int[] shiftedLayoutCodes = {167, 33, 34, 35, 164, 37, 38, 47, 40, 41, 61, 63, 96, 81, 87, 69, 82, 84, 89, 85, 73, 79, 80, 197,
                94, 42, 65, 83, 68, 70, 71, 72, 74, 75, 76, 216, 198, 90, 88, 67, 86, 66, 78, 77, 59, 58, 95};
        // Caps lock with shift gives the layout's letter in lower case, and the shifted character
        // on other keys.
        if (ImeFlags.capsLock && ImeFlags.shifted) {
            return mapCapsShiftKey(keyCode, shiftedKeyCodes, layoutCodes, shiftedLayoutCodes);
        }
        // Scans for the first match in the table for the current shift state; a code found in
        // neither table, such as 32, is returned unchanged.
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

    public NorwegianKeyboard(Context context, int resourceId) {
        super(context, resourceId);
    }
}
