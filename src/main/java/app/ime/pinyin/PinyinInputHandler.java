/*
 * Connects keyboard input to the shared PinyinController engine and passes each engine result to
 * the handler given to the constructor. That handler shows candidates, commits text or finishes
 * composing. Key, text, delete and selection calls report back through one ResultListener, which
 * chooses what to show from whether the engine handled the input and which key caused it. reset
 * and clearComposing instead query candidates with one-off callbacks. The constructor calls reset
 * with a null connection, so a new instance starts by committing at position 0 and clearing the
 * candidate display.
 */
package app.ime.pinyin;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;

import com.android.inputmethod.pinyin.PinyinController;

import java.util.Collections;

public class PinyinInputHandler {

    private final com.android.inputmethod.pinyin.PinyinInputHandler listener;
    private final ResultListener resultListener;
    /**
     * The field is static, so every instance of this class drives the same engine and sees its
     * composing state.
     */
    private static final PinyinController engine = PinyinController.getInstance();

    /**
     * Set only inside reset's callback. When true, a handled result shows its candidate list even
     * if the prefix is empty.
     */
    private boolean suppressCandidates;

    public PinyinInputHandler(com.android.inputmethod.pinyin.PinyinInputHandler listener) {
        this.listener = listener;
        resultListener = new ResultListener();
        reset(null, 0, false, false);
    }

    /**
     * Single letters, digits and spaces go in as key presses; anything else as text.
     */
    public void inputString(String input) {
        // Only lowercase a–z counts as a letter key; "B", an empty string or any longer string is
        // committed as text. For example, "c" maps to KEYCODE_A + 2, which is KEYCODE_C.
        if (input.length() == 1) {
            if (input.matches("[a-z]")) {
                char c = input.charAt(0);
                engine.processKey(KeyEvent.KEYCODE_A + c - 'a', c, resultListener);
            } else if (input.matches("[0-9]")) {
                char c = input.charAt(0);
                engine.processKey(KeyEvent.KEYCODE_0 + c - '0', c, resultListener);
            } else if (" ".equals(input)) {
                engine.processKey(KeyEvent.KEYCODE_SPACE, ' ', resultListener);
            } else {
                engine.commitString(input, resultListener);
            }
        } else {
            engine.commitString(input, resultListener);
        }
    }

    /**
     * Any negative index, such as -1, is sent to the engine as a space key press instead of a
     * selection.
     */
    public void selectCandidate(int i) {
        if (i >= 0) {
            engine.commitCandidate(i, resultListener);
        } else {
            engine.processKey(KeyEvent.KEYCODE_SPACE, ' ', resultListener);
        }
    }

    public void appendText(String text) {
        engine.commitString(text, resultListener);
    }

    public String getComposingText() {
        return engine.getComposingText();
    }

    public void updateCandidates(String word, String lang) {
        engine.updateUserDictionary(word, lang);
    }

    public void deleteBackward() {
        // Character 0 marks a key that carries no character, which ResultListener later turns into
        // empty text.
        engine.processKey(KeyEvent.KEYCODE_DEL, (char) 0, resultListener);
    }

    public void onKeyEvent(KeyEvent keyEvent) {
        // getUnicodeChar returns 0 for keys with no character, so those arrive with the same 0
        // marker as deleteBackward.
        engine.processKey(keyEvent.getKeyCode(), (char) keyEvent.getUnicodeChar(), resultListener);
    }

    public void clearComposing() {
        // Passing false keeps the engine's cache. Without an input connection, the candidate
        // display is cleared instead of filled.
        engine.queryCandidates(false, new PinyinController.ResultCallback() {
            @Override
            public void onResult(PinyinController.CandidateResult result) {
                if (listener.getInputConnection() == null) {
                    listener.showCandidates("", Collections.emptyList(), "");
                    return;
                }
                listener.showCandidates(result.getPrefix(), result.getCandidates(), "");
            }
        });
    }

    public void reset(final InputConnection inputConnection, final int position,
            final boolean suppress, final boolean resetCache) {
        engine.queryCandidates(resetCache, new PinyinController.ResultCallback() {
            @Override
            public void onResult(PinyinController.CandidateResult result) {
                // The commit runs before the suppress flag is stored and before candidates are
                // shown. The flag changes only when the engine answers, not when reset is called.
                listener.commitCandidate(inputConnection, position);
                suppressCandidates = suppress;
                if (inputConnection == null) {
                    listener.showCandidates("", Collections.emptyList(), "");
                    return;
                }
                listener.showCandidates(result.getPrefix(), result.getCandidates(), "");
            }
        });
    }

    private class ResultListener implements PinyinController.ResultCallback {

        @Override
        public void onResult(PinyinController.CandidateResult result) {
            // Results are dropped while there is no input connection, so nothing is shown or
            // committed into a missing editor.
            if (listener.getInputConnection() == null || result == null) {
                return;
            }
            int keyCode = result.getKeyCode();
            if (result.isHandled()) {
                String text = result.getText();
                String prefix = result.getPrefix();
                // With prefix "ni" the engine's candidates are shown. With an empty prefix an
                // empty list is shown, unless suppressCandidates is set.
                if (suppressCandidates || !TextUtils.isEmpty(prefix)) {
                    listener.showCandidates(prefix, result.getCandidates(), text);
                    return;
                } else {
                    listener.showCandidates(prefix, Collections.emptyList(), text);
                    return;
                }
            }
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                listener.showCandidates(result.getPrefix(), result.getCandidates(), "");
                // The state is refreshed before finishComposing runs.
                listener.finishComposing();
                return;
            }
            // Candidates are refreshed first and the handler's reset runs after, so the reset
            // works on the updated display.
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                // delete backward
                listener.showCandidates(result.getPrefix(), result.getCandidates(), "");
                listener.reset();
                return;
            }

            int c = result.getKeyChar();
            // A key character such as 0x4F60 becomes a one-char string; a code point above 0xFFFF
            // becomes a two-char surrogate pair. Zero or an invalid value shows no text.
            if (Character.isValidCodePoint(c) && c != 0) {
                listener.showCandidates(result.getPrefix(), result.getCandidates(),
                        new String(Character.toChars(c)));
            } else {
                listener.showCandidates(result.getPrefix(), result.getCandidates(), "");
            }
        }
    }
}
