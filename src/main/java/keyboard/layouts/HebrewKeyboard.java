package keyboard.layouts;

import android.content.Context;
import android.content.res.Resources;

import com.belmero.keyboard.BaseKeyboard;

import app.attrs.ImeFlags;
import util.DrawableUtils;

public class HebrewKeyboard extends BaseKeyboard {
    public static String LAYOUT_NAME = "HEBREW_QWERTY";

    /**
     * Kept so refresh() can reach resources after construction.
     */
    private final Context context;

    @Override
    public boolean hasPages() {
        return false;
    }

    @Override
    public boolean usesSecondLayer() {
        return false;
    }

    @Override
    public boolean isDeadKey(int keyCode) {
        return false;
    }

    @Override
    public boolean isDuplicateAccent(int keyCode) {
        return false;
    }

    @Override
    public BaseKeyboard getSwitchedKeyboard() {
        return this;
    }

    @Override
    public int mapKeyCode(int keyCode) {
        // Caps lock with shift lowercases the code. Otherwise the code passes through unmapped.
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
    public void refresh() {
        super.refresh();
        Resources resources = this.context.getResources();
        // This runs after super.refresh(), so this drawable is the last one assigned. It is
        // skipped when keyData is null.
        if (keyData != null) {
            keyData.drawable = DrawableUtils.getDrawable(resources, BaseKeyboard.ThemeResIds.keyDrawable, null);
        }
    }
}
