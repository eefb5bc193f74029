/*
 * A Thai QWERTY keyboard that resolves to itself. It changes a hardware character only when caps
 * lock and shift are both on, lowering it, so 'K' becomes 'k'. Key construction is wrapped so that
 * the public static parsingThai flag is set while the base class builds each key from the layout
 * XML.
 */
package keyboard.layouts;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import app.attrs.ImeFlags;
import com.belmero.keyboard.BaseKeyboard;
import com.belmero.keyboard.KeyboardLayout;

public class ThaiQwertyKeyboard extends BaseKeyboard {

    public static String PAGE1_NAME = "THAI_QWERTY_PAGE1";
    public static String PAGE2_NAME = "THAI_QWERTY_PAGE2";
    /**
     * Shared by every instance of the class, and set to true only while createKey below is inside
     * super.createKey.
     */
    public static boolean parsingThai = false;

    @Override
    public BaseKeyboard resolveKeyboard() {
        return this;
    }

    @Override
    public int mapOptionKey(int code) {
        return ImeFlags.capsLock && ImeFlags.shifted ? Character.toLowerCase(code) : code;
    }

    @Override
    protected KeyboardLayout.Key createKey(Resources res, KeyboardLayout.Row param, int xmlEventType, int orientation, XmlResourceParser parser) {
        parsingThai = true;
        KeyboardLayout.Key keyData = super.createKey(res, param, xmlEventType, orientation, parser);
        // Reset after the base call returns, so building keys for other layouts sees false.
        parsingThai = false;
        return keyData;
    }

    public ThaiQwertyKeyboard(Context context, int xmlId) {
        super(context, xmlId);
    }

    @Override
    public boolean interceptKey(int code) {
        return false;
    }

    @Override
    public boolean isComposingKey(int primaryCode) {
        return false;
    }

    @Override
    public boolean usesAccentCombining() {
        return true;
    }

    @Override
    public boolean isAlphabetic() {
        return true;
    }
}
