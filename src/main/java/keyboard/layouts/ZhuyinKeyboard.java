/*
 * Zhuyin layout that turns US QWERTY key codes into Zhuyin symbol codes through one index-aligned
 * table pair. It consults the shared IMEService composing buffer to catch repeated tone marks.
 * Shift alone does not change the mapping, and caps lock with shift lowers the code and skips the
 * table.
 */
package keyboard.layouts;

import android.content.Context;

import com.belmero.car.imeservice.IMEService;
import com.belmero.keyboard.BaseKeyboard;

import app.attrs.ImeFlags;
import app.input.InputBuffer;

public class ZhuyinKeyboard extends BaseKeyboard {
    public static String LAYOUT_NAME = "ZHUYIN_QWERTY";

    @Override
    public boolean isComposingKey(int keyCode) {
        // 729 is what key code 55 maps to at index 7 in mapOptionKey; 95 is matched as given.
        return keyCode == 729 || keyCode == 95;
    }

    // True when a tone mark is typed right after another tone mark in the composing buffer.
    @Override
    public boolean interceptKey(int keyCode) {
        // The count check comes first so getCode is never asked for index -1; with an empty buffer
        // the method returns false for any key.
        if (IMEService.composingBuffer.getCodeCount() > 0 && (keyCode == 95 || keyCode == 711 || keyCode == 715 || keyCode == 714 || keyCode == 729)) {
            InputBuffer inputBuffer = IMEService.composingBuffer;
            int lastCode = inputBuffer.getCode(inputBuffer.getCodeCount() - 1);
            // For example, a buffer ending in 711 followed by key 729 returns true, while a buffer
            // ending in 12549 returns false.
            if (lastCode == 95 || lastCode == 711 || lastCode == 715 || lastCode == 714 || lastCode == 729) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public BaseKeyboard resolveKeyboard() {
        return this;
    }

    @Override
    public boolean usesAccentCombining() {
        return false;
    }

    @Override
    public boolean isAlphabetic() {
        return false;
    }

    // Maps US QWERTY key codes to the Zhuyin symbols on the same keys.
    @Override
    public int mapOptionKey(int keyCode) {
        int[] keyCodes = {96, 49, 50, 51, 52, 53, 54, 55, 56, 57, 48, 45, 61, 113, 119, 101, 114, 116, 121, 117, 105, 111,
                112, 91, 93, 92, 97, 115, 100, 102, 103, 104, 106, 107, 108, 59, 39, 122, 120, 99, 118, 98, 110, 109,
                44, 46, 47};
        int[] layoutCodes = {96, 12549, 12553, 711, 715, 12563, 714, 729, 12570, 12574, 12578, 12582, 61, 12550, 12554, 12557,
                12560, 12564, 12567, 12583, 12571, 12575, 12579, 91, 93, 92, 12551, 12555, 12558, 12561, 12565, 12568,
                12584, 12572, 12576, 12580, 39, 12552, 12556, 12559, 12562, 12566, 12569, 12585, 12573, 12577, 12581};
        if (ImeFlags.capsLock && ImeFlags.shifted) {
            return Character.toLowerCase(keyCode);
        }
        // Both tables hold 47 entries to match this bound; 113 at index 13 yields 12550, while
        // uppercase 81 is not in the table and passes through.
        for (int index = 0; index < 47; index++) {
            if (keyCodes[index] == keyCode) {
                return layoutCodes[index];
            }
        }
        return keyCode;
    }

    public ZhuyinKeyboard(Context context, int resourceId) {
        super(context, resourceId);
    }
}
