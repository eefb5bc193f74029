package keyboard.layouts;

import android.content.Context;

import com.belmero.keyboard.BaseKeyboard;

public class BihuaKeyboard extends BaseKeyboard {
    public static String LAYOUT_NAME = "BIHUA_QWERTY";

    @Override
    public boolean usesAccentCombining() {
        return false;
    }

    @Override
    public boolean isAlphabetic() {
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
    public boolean isComposingKey(int keyCode) {
        return false;
    }

    // Maps a US QWERTY character from a hardware key to the Chinese stroke letter at that place.
    @Override
    public int mapOptionKey(int keyCode) {
        return mapUsKey(keyCode, "`1234567890-=qwertyuiop[]\\asdfghjkl;'zxcvbnm,./");
    }

    public BihuaKeyboard(Context context, int resourceId) {
        super(context, resourceId);
    }
}
