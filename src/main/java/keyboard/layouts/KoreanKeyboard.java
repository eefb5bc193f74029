package keyboard.layouts;

import android.content.Context;

import com.belmero.keyboard.BaseKeyboard;

/**
 * The pool builds it from its XML; the protected constructor passes a null context.
 */
public class KoreanKeyboard extends BaseKeyboard {
    public static String LAYOUT_PAGE1_NAME = "KOREAN_QWERTY_PAGE1";
    public static String LAYOUT_PAGE2_NAME = "KOREAN_QWERTY_PAGE2";

    protected KoreanKeyboard() {
        super(null, 0);
    }

    @Override
    public boolean usesAccentCombining() {
        return true;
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

    // Maps a US QWERTY character from a hardware key to the Korean letter at that place.
    @Override
    public int mapOptionKey(int keyCode) {
        return mapUsKey(keyCode, "`1234567890-=ㅂㅈㄷㄱㅅㅛㅕㅑㅐㅔ[]\\ㅁㄴㅇㄹㅎㅗㅓㅏㅣ;'ㅋㅌㅊㅍㅠㅜㅡ,./");
    }

    public KoreanKeyboard(Context context, int resourceId) {
        super(context, resourceId);
    }
}
