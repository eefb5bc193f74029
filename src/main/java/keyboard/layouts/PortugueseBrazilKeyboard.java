/*
 * Brazilian Portuguese layout that maps US QWERTY key codes through four index-aligned tables
 * picked by the global shift and caps lock flags. It treats the four codes it can emit at two of
 * those keys as composing keys. Caps lock with shift goes through the inherited mapCapsShiftKey
 * instead of the local loop.
 */
package keyboard.layouts;

import android.content.Context;

import com.belmero.keyboard.BaseKeyboard;

import app.attrs.ImeFlags;

public class PortugueseBrazilKeyboard extends BaseKeyboard {
    public static String LAYOUT_NAME = "PORTUGUESE_BRAZIL_QWERTY";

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
        // These are exactly the outputs at indices 23 and 36: unshifted 91 gives 180 and 39 gives
        // 126, while shifted 123 gives 96 and 34 gives 94.
        return keyCode == 180 || keyCode == 96 || keyCode == 126 || keyCode == 94;
    }

    // Maps US QWERTY key codes to the Brazilian Portuguese layout; shifted keys use the shifted tables.
    @Override
    public int mapOptionKey(int keyCode) {
        // Each table has 47 entries to match the fixed loop bound below, and an entry's index ties
        // one physical key across all four tables.
        int[] keyCodes = {96, 49, 50, 51, 52, 53, 54, 55, 56, 57, 48, 45, 61, 113, 119, 101, 114, 116, 121, 117, 105, 111,
                112, 91, 93, 92, 97, 115, 100, 102, 103, 104, 106, 107, 108, 59, 39, 122, 120, 99, 118, 98, 110, 109,
                44, 46, 47};
        int[] layoutCodes = {39, 49, 50, 51, 52, 53, 54, 55, 56, 57, 48, 45, 61, 113, 119, 101, 114, 116, 121, 117, 105, 111,
                112, 180, 91, 93, 97, 115, 100, 102, 103, 104, 106, 107, 108, 231, 126, 122, 120, 99, 118, 98, 110, 109,
                44, 46, 45};
        int[] shiftedKeyCodes = {126, 33, 64, 35, 36, 37, 94, 38, 42, 40, 41, 95, 43, 81, 87, 69, 82, 84, 89, 85, 73, 79, 80, 123,
                125, 124, 65, 83, 68, 70, 71, 72, 74, 75, 76, 58, 34, 90, 88, 67, 86, 66, 78, 77, 60, 62, 63};
        int[] shiftedLayoutCodes = {34, 33, 64, 35, 36, 37, 168, 38, 42, 40, 41, 95, 43, 81, 87, 69, 82, 84, 89, 85, 73, 79, 80, 96,
                123, 125, 65, 83, 68, 70, 71, 72, 74, 75, 76, 199, 94, 90, 88, 67, 86, 66, 78, 77, 59, 58, 95};
        // Caps lock with shift gives the layout's letter in lower case, and the shifted character
        // on other keys.
        if (ImeFlags.capsLock && ImeFlags.shifted) {
            return mapCapsShiftKey(keyCode, shiftedKeyCodes, layoutCodes, shiftedLayoutCodes);
        }
        // Returns the first index match for the current shift state, for example unshifted 59 at
        // index 35 gives 231 and shifted 58 gives 199; unmatched codes pass through.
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

    public PortugueseBrazilKeyboard(Context context, int resourceId) {
        super(context, resourceId);
    }
}
