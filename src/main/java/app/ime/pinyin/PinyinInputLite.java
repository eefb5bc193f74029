/*
 * Works like PinyinInputHandler but drives the shared PinyinController.SyllableBuffer engine. Key,
 * text, letter and selection calls send their results through LiteResultListener to the given
 * handler. A handled result always shows the engine's candidates, because there is no suppress
 * flag here. Key calls also pass whether the press is a first press, not a repeat. The constructor
 * resets with a null connection, which clears the candidate display.
 */
package app.ime.pinyin;

import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;

import com.android.inputmethod.pinyin.PinyinController;

import java.util.Collections;

public class PinyinInputLite {

    private final com.android.inputmethod.pinyin.PinyinInputHandler listener;
    private final LiteResultListener resultListener;
    private static final PinyinController.SyllableBuffer engine = PinyinController.SyllableBuffer.getInstance();

    public PinyinInputLite(com.android.inputmethod.pinyin.PinyinInputHandler listener) {
        this.listener = listener;
        resultListener = new LiteResultListener();
        reset(null, 0, false);
    }

    public void appendText(String text) {
        // Only an exact single space is sent as a key press, marked as a first press. Any other
        // text, including " x", is committed as text.
        if (" ".equals(text)) {
            engine.handleKey(KeyEvent.KEYCODE_SPACE, ' ', true, resultListener);
            return;
        }
        engine.commitText(text, resultListener);
    }

    /**
     * A negative index is sent as an Enter key press, not as a space as in PinyinInputHandler.
     */
    public void selectCandidate(int i) {
        if (i >= 0) {
            engine.chooseCandidate(i, resultListener);
        } else {
            engine.handleKey(KeyEvent.KEYCODE_ENTER, (char) 0, true, resultListener);
        }
    }

    /**
     * Unlike appendText, this commits a space as text too, without sending a key press.
     */
    public void appendComposing(String text) {
        engine.commitText(text, resultListener);
    }

    public void updateCandidates(String word, String lang) {
        engine.updateUserDictionary(word, lang);
    }

    /**
     * The whole string goes to the engine in one call; it is not split into keys per character as
     * in PinyinInputHandler.inputString.
     */
    public void updateInput(String input) {
        engine.inputLetter(input, resultListener);
    }

    public void deleteBackward() {
        engine.handleKey(KeyEvent.KEYCODE_DEL, (char) 0, true, resultListener);
    }

    public void onKeyEvent(KeyEvent keyEvent) {
        // A repeat count of 0 marks the first press of a key. An auto-repeated delete, for
        // example, arrives with false.
        engine.handleKey(keyEvent.getKeyCode(), (char) keyEvent.getUnicodeChar(),
                keyEvent.getRepeatCount() == 0, resultListener);
    }

    public void clearComposing() {
        // Passing false keeps the engine's cache. Without an input connection, the candidate
        // display is cleared.
        engine.refreshCandidates(false, new PinyinController.ResultCallback() {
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

    public void reset(final InputConnection inputConnection, final int position, final boolean resetCache) {
        engine.refreshCandidates(resetCache, new PinyinController.ResultCallback() {
            @Override
            public void onResult(PinyinController.CandidateResult result) {
                // commitCandidate runs before the state is refreshed. A null connection then empties it.
                listener.commitCandidate(inputConnection, position);
                if (inputConnection == null) {
                    listener.showCandidates("", Collections.emptyList(), "");
                    return;
                }
                listener.showCandidates(result.getPrefix(), result.getCandidates(), "");
            }
        });
    }

    private class LiteResultListener implements PinyinController.ResultCallback {

        @Override
        public void onResult(PinyinController.CandidateResult result) {
            // Results are dropped while there is no input connection.
            if (listener.getInputConnection() == null || result == null) {
                return;
            }
            int keyCode = result.getKeyCode();
            // A handled result shows its candidates even when the prefix is empty.
            if (result.isHandled()) {
                listener.showCandidates(result.getPrefix(), result.getCandidates(), result.getText());
                return;
            }
            // Candidates are refreshed before finishComposing runs, so composing ends on the
            // updated state.
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                listener.showCandidates(result.getPrefix(), result.getCandidates(), "");
                listener.finishComposing();
                return;
            }
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                // delete backward
                listener.showCandidates(result.getPrefix(), result.getCandidates(), "");
                listener.reset();
                return;
            }

            int c = result.getKeyChar();
            // Zero or an invalid code point shows no text. A code point above 0xFFFF becomes a
            // two-char surrogate pair.
            if (Character.isValidCodePoint(c) && c != 0) {
                listener.showCandidates(result.getPrefix(), result.getCandidates(),
                        new String(Character.toChars(c)));
            } else {
                listener.showCandidates(result.getPrefix(), result.getCandidates(), "");
            }
        }
    }
}
