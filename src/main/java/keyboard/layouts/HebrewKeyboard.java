/*
 * Hebrew keyboard layout with no key remapping or composing beyond a caps-plus-shift lowercase
 * rule, and it swaps in a right-to-left delete icon. The constructor keeps the Context so
 * refreshIcons can load that drawable after the base class has set its own icons.
 */
package keyboard.layouts;

import android.content.Context;
import android.content.res.Resources;

import com.belmero.keyboard.BaseKeyboard;

import app.attrs.ImeFlags;
import androidx.core.content.res.ResourcesCompat;

public class HebrewKeyboard extends BaseKeyboard {
    public static String LAYOUT_NAME = "HEBREW_QWERTY";

    /**
     * Held only for refreshIcons, which loads the delete drawable through this context's
     * resources.
     */
    private final Context context;

    @Override
    public boolean usesAccentCombining() {
        return false;
    }

    @Override
    public boolean isAlphabetic() {
        return false;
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

    @Override
    public int mapOptionKey(int keyCode) {
        // Both global ImeFlags must be set at call time; then a letter code is lowered, for
        // example 65 becomes 97, and a non-letter passes through unchanged.
        if (ImeFlags.capsLock && ImeFlags.shifted) {
            return Character.toLowerCase(keyCode);
        }
        return keyCode;
    }

    public HebrewKeyboard(Context context, int resourceId) {
        super(context, resourceId);
        this.context = context;
    }

    @Override
    public void refreshIcons() {
        super.refreshIcons();
        Resources resources = this.context.getResources();
        // This runs after super.refreshIcons(), so this drawable is the last one assigned. It is
        // skipped when deleteKey is null.
        if (deleteKey != null) {
            deleteKey.icon = ResourcesCompat.getDrawable(resources, BaseKeyboard.ThemeResIds.rtlDeleteIcon, null);
        }
    }
}
