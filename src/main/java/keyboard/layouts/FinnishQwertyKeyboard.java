/*
 * Maps characters from a hardware keyboard read as US QWERTY to the Finnish characters at the same
 * key places, including å, ö and ä. Each mapOptionKey call builds four parallel tables and chooses
 * between them using the shared ImeFlags capsLock and shifted flags. Caps lock with shift goes to
 * the base class's mapCapsShiftKey; otherwise the method scans for the key. The remaining
 * overrides give fixed answers, including false for accent combining.
 */
package keyboard.layouts;

import android.content.Context;

import app.attrs.ImeFlags;
import com.belmero.keyboard.BaseKeyboard;

public class FinnishQwertyKeyboard extends BaseKeyboard {

    public static String PAGE1_NAME = "FINNISH_QWERTY";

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

        int[] chars = {'§', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', '0', '+', '´',
            'q', 'w', 'e', 'r', 't', 'y', 'u', 'i', 'o', 'p', 'å', '¨', '\'',
            'a', 's', 'd', 'f', 'g', 'h', 'j', 'k', 'l', 'ö', 'ä',
            'z', 'x', 'c', 'v', 'b', 'n', 'm',
            ',', '.', '-',
        };

        int[] altUpperKeys = {'~', '!', '@', '#', '$', '%', '^', '&',
            '*', '(', ')', '_', '+',
            'Q', 'W', 'E', 'R', 'T', 'Y', 'U', 'I', 'O', 'P', '{', '}', '|',
            'A', 'S', 'D', 'F', 'G', 'H', 'J', 'K', 'L', ':', '"',
            'Z', 'X', 'C', 'V', 'B', 'N', 'M',
            '<', '>', '?',
        };

        int[] upperKeys = {'½', '!', '\"', '#', '¤', '%', '&', '/',
            '(', ')', '=', '?', '`',
            'Q', 'W', 'E', 'R', 'T', 'Y', 'U', 'I', 'O', 'P', 'Å', '^', '*',
            'A', 'S', 'D', 'F', 'G', 'H', 'J', 'K', 'L', 'Ö', 'Ä',
            'Z', 'X', 'C', 'V', 'B', 'N', 'M',
            ';', ':', '_',
        };

        // Caps lock together with shift gives the layout's letter in lower case, and the shifted
        // character on other keys
        if (ImeFlags.capsLock && ImeFlags.shifted) {
            return mapCapsShiftKey(code, altUpperKeys, chars, upperKeys);
        } else {
            // Index i names one physical key in all four tables, so they must stay 47 entries long
            // and in the same order. The bound is taken from keys and chars alone, while shifted
            // lookups index the other two tables. Example: unshifted ';' is index 35 and gives
            // 'ö'; shifted ':' at index 35 gives 'Ö'.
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
            // Codes found in neither table, such as a space, pass through unchanged.
            return code;
        }
    }

    @Override
    public boolean isComposingKey(int primaryCode) {
        // These are the int forms of ´, `, ¨ and ^, and the tables produce all four. For example,
        // chars[24] '¨' comes from the US ']' key and upperKeys[24] '^' from '}'.
        return primaryCode == 180 || primaryCode == 96 || primaryCode == 168 || primaryCode == 94;
    }

    @Override
    public boolean interceptKey(int code) {
        return false;
    }

    @Override
    public boolean usesAccentCombining() {
        return false;
    }

    public FinnishQwertyKeyboard(Context context, int xmlId) {
        super(context, xmlId);
    }

    @Override
    public boolean isAlphabetic() {
        return true;
    }
}
