/*
 * Maps characters from a hardware keyboard read as US QWERTY to the Turkish Q characters at the
 * same key places, including dotless ı and dotted İ. Each mapOptionKey call builds four parallel
 * tables. It uses the shared ImeFlags capsLock and shifted flags to choose between the base
 * class's mapCapsShiftKey and a linear scan. No key counts as composing, and accent combining is
 * off.
 */
package keyboard.layouts;

import android.content.Context;

import app.attrs.ImeFlags;
import com.belmero.keyboard.BaseKeyboard;

public class TurkishQwertyKeyboard extends BaseKeyboard {

    public static String PAGE1_NAME = "TURKISH_QWERTY";

    @Override
    public BaseKeyboard resolveKeyboard() {
        return this;
    }

    @Override
    public int mapOptionKey(int code) {
        // US layout key codes and the characters they give on this layout, unshifted and shifted
        int[] keys = {'`', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', '0', '-', '=',
            'q', 'w', 'e', 'r', 't', 'y', 'u', 'i', 'o', 'p', '[', ']', '\\',
            'a', 's', 'd', 'f', 'g', 'h', 'j', 'k', 'l', ';', '\'',
            'z', 'x', 'c', 'v', 'b', 'n', 'm',
            ',', '.', '/',
        };

        int[] chars = {'\"', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', '0', '*', '-',
            'q', 'w', 'e', 'r', 't', 'y', 'u', 'ı', 'o', 'p', 'ğ', 'ü', ',',
            'a', 's', 'd', 'f', 'g', 'h', 'j', 'k', 'l', 'ş', 'i',
            'z', 'x', 'c', 'v', 'b', 'n', 'm',
            'ö', 'ç', '.',
        };

        int[] altUpperKeys = {'~', '!', '@', '#', '$', '%', '^', '&',
            '*', '(', ')', '_', '+',
            'Q', 'W', 'E', 'R', 'T', 'Y', 'U', 'I', 'O', 'P', '{', '}', '|',
            'A', 'S', 'D', 'F', 'G', 'H', 'J', 'K', 'L', ':', '"',
            'Z', 'X', 'C', 'V', 'B', 'N', 'M',
            '<', '>', '?',
        };

        int[] upperKeys = {'é', '!', '\'', '^', '+', '%', '&', '/',
            '(', ')', '=', '?', '_',
            'Q', 'W', 'E', 'R', 'T', 'Y', 'U', 'I', 'O', 'P', 'Ğ', 'Ü', ';',
            'A', 'S', 'D', 'F', 'G', 'H', 'J', 'K', 'L', 'Ş', 'İ',
            'Z', 'X', 'C', 'V', 'B', 'N', 'M',
            'Ö', 'Ç', ':',
        };

        // Caps lock together with shift gives the layout's letter in lower case, and the shifted
        // character on other keys
        if (ImeFlags.capsLock && ImeFlags.shifted) {
            return mapCapsShiftKey(code, altUpperKeys, chars, upperKeys);
        } else {
            // One index names one key in all four 47-entry tables, so their order and length must
            // match. The bound uses keys and chars, while the shifted branch reads the other two
            // tables. Examples: unshifted 'i' (index 20) gives 'ı' and ''' (index 36) gives 'i';
            // shifted 'I' gives 'I' and '"' gives 'İ'.
            for (int i = 0, length2 = Math.min(keys.length, chars.length); i < length2; i++) {
                if (ImeFlags.shifted) {
                    if (altUpperKeys[i] == code) {
                        return upperKeys[i];
                    }
                } else {
                    if (keys[i] == code) {
                        return chars[i];
                    }
                }
            }
            // A code found in neither table, such as a space, passes through unchanged.
            return code;
        }
    }

    @Override
    public boolean isComposingKey(int primaryCode) {
        return false;
    }

    @Override
    public boolean interceptKey(int code) {
        return false;
    }

    @Override
    public boolean usesAccentCombining() {
        return false;
    }

    public TurkishQwertyKeyboard(Context context, int xmlId) {
        super(context, xmlId);
    }

    @Override
    public boolean isAlphabetic() {
        return true;
    }
}
