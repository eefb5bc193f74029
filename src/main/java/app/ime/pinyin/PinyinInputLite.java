package app.ime.pinyin;

import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;

import java.util.Collections;

public class PinyinInputLite {

    private final com.android.inputmethod.pinyin.a_2 imeService;
    private final LiteResultListener resultListener;
    /**
     * The engine is static and shared by all instances.
     */
    private static final com.android.inputmethod.pinyin.b_2.j_2 engine = com.android.inputmethod.pinyin.b_2.j_2.n();

    public PinyinInputLite(com.android.inputmethod.pinyin.a_2 listener) {
        this.imeService = listener;
        resultListener = new LiteResultListener();
        // A null connection makes the reset callback clear the composing text and candidates.
        reset(null, 0, false);
    }

    public void appendText(String text) {
        if (" ".equals(text)) {
            // A space is sent as a key press rather than as text.
            engine.r(KeyEvent.KEYCODE_SPACE, ' ', true, resultListener);
            return;
        }
        engine.p(text, resultListener);
    }

    public void selectCandidate(int i) {
        if (i >= 0) {
            engine.s(i, resultListener);
        } else {
            // A negative index sends Enter with no character, unlike the space used by
            // PinyinInputHandler.
            engine.r(KeyEvent.KEYCODE_ENTER, (char) 0, true, resultListener);
        }
    }

    public void appendComposing(String text) {
        engine.p(text, resultListener);
    }

    public void updateCandidates(String word, String lang) {
        engine.o(word, lang);
    }

    public void updateInput(String input) {
        engine.q(input, resultListener);
    }

    public void deleteBackward() {
        engine.r(KeyEvent.KEYCODE_DEL, (char) 0, true, resultListener);
    }

    public void onKeyEvent(KeyEvent keyEvent) {
        // Only the first event of a key press passes true. Auto-repeats pass false.
        engine.r(keyEvent.getKeyCode(), (char) keyEvent.getUnicodeChar(),
                keyEvent.getRepeatCount() == 0, resultListener);
    }

    public void clearComposing() {
        engine.t(false, new com.android.inputmethod.pinyin.b_2.g_2() {
            @Override
            public void a(com.android.inputmethod.pinyin.b_2.i_2 result) {
                if (imeService.d() == null) {
                    imeService.e("", Collections.emptyList(), "");
                    return;
                }
                imeService.e(result.c(), result.a(), "");
            }
        });
    }

    public void reset(final InputConnection inputConnection, final int position, final boolean resetCache) {
        engine.t(resetCache, new com.android.inputmethod.pinyin.b_2.g_2() {
            @Override
            public void a(com.android.inputmethod.pinyin.b_2.i_2 result) {
                // b() runs before the state is refreshed. A null connection then empties it.
                imeService.b(inputConnection, position);
                if (inputConnection == null) {
                    imeService.e("", Collections.emptyList(), "");
                    return;
                }
                imeService.e(result.c(), result.a(), "");
            }
        });
    }

    private class LiteResultListener implements com.android.inputmethod.pinyin.b_2.g_2 {

        @Override
        public void a(com.android.inputmethod.pinyin.b_2.i_2 result) {
            if (imeService.d() == null || result == null) {
                return;
            }
            int keyCode = result.d();
            // Text results always pass the candidate list through, with no suppression flag.
            if (result.f()) {
                imeService.e(result.c(), result.a(), result.b());
                return;
            }
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                imeService.e(result.c(), result.a(), "");
                imeService.c();
                return;
            }
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                // delete backward
                imeService.e(result.c(), result.a(), "");
                imeService.a();
                return;
            }

            int c;
            c = result.e();
            // A code point of 0 or an invalid one inserts nothing.
            if (Character.isValidCodePoint(c) && c != 0) {
                imeService.e(result.c(), result.a(),
                        new String(Character.toChars(c)));
            } else {
                imeService.e(result.c(), result.a(), "");
            }
        }
    }
}
