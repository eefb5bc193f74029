package keyboard.layouts;

import android.content.Context;

import app.attrs.ImeFlags;
import com.belmero.keyboard.BaseKeyboard;

/**
 * Maps US-layout character codes to the Dutch characters at the same key positions.
 */
public class DutchQwertyKeyboard extends BaseKeyboard {

    public static String PAGE1_NAME = "DUTCH_QWERTY_PAGE1";
    public static String PAGE2_NAME = "DUTCH_QWERTY_PAGE2";

    @Override
    public BaseKeyboard resolveKeyboard() {
        return this;
    }

    /**
     * Caps lock with shift lowercases the code without using the tables. Otherwise the code is
     * looked up by position in the table for the current shift state.
     */
    @Override
    public int mapOptionKey(int code) {
        // US layout key codes and the characters they give on this layout, unshifted and shifted
        int[] keys = {(int)'`', (int)'1', (int)'2', (int)'3', (int)'4', (int)'5', (int)'6', (int)'7',
            (int)'8', (int)'9', (int)'0', (int)'-', (int)'=',
            (int)'q', (int)'w', (int)'e', (int)'r', (int)'t', (int)'y', (int)'u', (int)'i', (int)'o', (int)'p', (int)'[', (int)']', (int)'\\',
            (int)'a', (int)'s', (int)'d', (int)'f', (int)'g', (int)'h', (int)'j', (int)'k', (int)'l', (int)';', (int)'\'',
            (int)'z', (int)'x', (int)'c', (int)'v', (int)'b', (int)'n', (int)'m',
            (int)',', (int)'.', (int)'/',
        };

        // All four tables must keep the same length and order. The loop is bounded by keys and
        // chars only, but it indexes altUpperKeys and upperKeys at the same position. Example: ';'
        // sits at index 35 in keys and gives '+'.
        int[] chars = {(int)'@', (int)'1', (int)'2', (int)'3', (int)'4', (int)'5', (int)'6', (int)'7',
            (int)'8', (int)'9', (int)'0', (int)'/', (int)'°',
            (int)'q', (int)'w', (int)'e', (int)'r', (int)'t', (int)'y', (int)'u', (int)'i', (int)'o', (int)'p', (int)'¨', (int)'*', (int)'<',
            (int)'a', (int)'s', (int)'d', (int)'f', (int)'g', (int)'h', (int)'j', (int)'k', (int)'l', (int)'+', (int)'´',
            (int)'z', (int)'x', (int)'c', (int)'v', (int)'b', (int)'n', (int)'m',
            (int)',', (int)'.', (int)'-',
        };

        // Shifted lookups match the US shifted character, not the base key. So shift plus ';'
        // arrives as ':' and becomes '±' through upperKeys.
        int[] altUpperKeys = {(int)'~', (int)'!', (int)'@', (int)'#', (int)'$', (int)'%', (int)'^', (int)'&',
            (int)'*', (int)'(', (int)')', (int)'_', (int)'+',
            (int)'Q', (int)'W', (int)'E', (int)'R', (int)'T', (int)'Y', (int)'U', (int)'I', (int)'O', (int)'P', (int)'{', (int)'}', (int)'|',
            (int)'A', (int)'S', (int)'D', (int)'F', (int)'G', (int)'H', (int)'J', (int)'K', (int)'L', (int)':', (int)'"',
            (int)'Z', (int)'X', (int)'C', (int)'V', (int)'B', (int)'N', (int)'M',
            (int)'<', (int)'>', (int)'?',
        };

        int[] upperKeys = {(int)'§', (int)'!', (int)'\"', (int)'#', (int)'$', (int)'%', (int)'&', (int)'_',
            (int)'(', (int)')', (int)'\'', (int)'?', (int)'~',
            (int)'Q', (int)'W', (int)'E', (int)'R', (int)'T', (int)'Y', (int)'U', (int)'I', (int)'O', (int)'P', (int)'^', (int)'|', (int)'>',
            (int)'A', (int)'S', (int)'D', (int)'F', (int)'G', (int)'H', (int)'J', (int)'K', (int)'L', (int)'\u00b1', (int)'`',
            (int)'Z', (int)'X', (int)'C', (int)'V', (int)'B', (int)'N', (int)'M',
            (int)';', (int)':', (int)'=',
        };

        // Caps lock together with shift gives the layout's letter in lower case, and the shifted
        // character on other keys
        if (ImeFlags.capsLock && ImeFlags.shifted) {
            return mapCapsShiftKey(code, altUpperKeys, chars, upperKeys);
        } else {
            // The first matching index wins. The tables are rebuilt on every call.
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
            // A code missing from the searched table passes through unchanged, such as 'Q' while
            // not shifted.
            return code;
        }
    }

    @Override
    public boolean isComposingKey(int primaryCode) {
        return primaryCode == 180 || primaryCode == 96 || primaryCode == 176 || primaryCode == 168 || primaryCode == 94;
    }

    @Override
    public boolean interceptKey(int code) {
        return false;
    }

    @Override
    public boolean usesAccentCombining() {
        return true;
    }

    public DutchQwertyKeyboard(Context context, int xmlId) {
        super(context, xmlId);
    }

    @Override
    public boolean isAlphabetic() {
        return true;
    }
}
