/*
 * Wraps one pinyin front end, PinyinInputHandler, behind calls from the keyboard. Key events,
 * typed text, deletes and candidate picks go straight to the handler, and the handler reports back
 * through the Listener. The Listener holds the shared state: the InputConnection it was last
 * handed and the current word list. It turns each report into a commit, a composing-text update
 * and a new candidate bar. startInput or reset binds the handler to a field before typing, and
 * loadDictionary points it at the dictionary folders.
 */
package app.ime.chinese;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.candidate.ui.Candidate;
import app.ime.pinyin.PinyinInputHandler;
import app.keyboard.InputHelper;

import com.belmero.car.imeservice.IMEService;

/**
 * Chinese pinyin input: feeds the typed keys to the pinyin front end and shows its results, the composition in the
 * field, the Chinese words in the candidate bar, and the chosen text committed.
 */
public class PinyinEngine {

    /**
     * Created eagerly with the class; callers of getInstance share this handler and its Listener.
     */
    private static final PinyinEngine instance = new PinyinEngine();

    /**
     * Package-visible so ZhuyinEngine can reuse the class; it must exist before handler is built,
     * which the field order ensures.
     */
    final Listener listener = new Listener();
    private final PinyinInputHandler handler = new PinyinInputHandler(listener);

    public static PinyinEngine getInstance() {
        return instance;
    }

    public void loadDictionary(String sysDir, String userDir) {
        handler.updateCandidates(sysDir, userDir);
    }

    public void startInput(InputConnection connection, EditorInfo info, boolean restarting) {
        // A null EditorInfo puts the cursor at 0.
        handler.reset(connection, info == null ? 0 : info.initialSelEnd, true, false);
    }

    public void handleKeyEvent(KeyEvent event) {
        handler.onKeyEvent(event);
    }

    /** Types text; "" commits what is composed. */
    public void onInput(String text) {
        if (text.isEmpty()) {
            handler.appendText(text);
        } else {
            handler.inputString(text);
        }
    }

    public void onDelete() {
        handler.deleteBackward();
    }

    public void selectCandidate(int index) {
        handler.selectCandidate(index);
    }

    /** "" ends the composition. */
    public void setComposition(String text) {
        handler.clearComposing();
    }

    public void reset() {
        // Rebinds to the connection last passed to commitCandidate rather than a fresh one; before
        // any such call that connection is null.
        handler.reset(listener.connection, 0, true, false);
    }

    /** The candidates for what is being composed. */
    public List<String> getCandidates() {
        return listener.candidates;
    }

    /** Receives the front end's results for the field it is bound to. */
    static class Listener implements com.android.inputmethod.pinyin.PinyinInputHandler {
        InputConnection connection;
        List<String> candidates = Collections.emptyList();

        @Override
        public void showCandidates(String composing, List<String> words, String commit) {
            // Next words after a commit are no pending input.
            candidates = TextUtils.isEmpty(composing) ? Collections.<String>emptyList() : words;
            // The word list above is updated even without a field, so getCandidates stays current.
            if (connection == null) {
                return;
            }
            // Committing before setting the composition keeps the chosen text in front of the new
            // composing span; an empty composing string clears the span.
            if (!TextUtils.isEmpty(commit)) {
                connection.commitText(commit, 1);
            }
            connection.setComposingText(TextUtils.isEmpty(composing) ? "" : composing, 1);
            // The bar gets every word even when composing is empty, so after a commit it shows
            // follow-on words while getCandidates reports none.
            if (IMEService.imeController != null) {
                List<Candidate> items = new ArrayList<>();
                for (int i = 0; i < words.size(); i++) {
                    // Each word's position in the list is passed along as its third value.
                    items.add(new Candidate(words.get(i), composing, i, false));
                }
                IMEService.imeController.updateCandidates(items);
            }
        }

        @Override
        public void commitCandidate(InputConnection conn, int cursor) {
            connection = conn;
        }

        /** The engine had nothing to delete: the field deletes. */
        @Override
        public void reset() {
            InputHelper.getInstance().sendDeleteKey();
        }

        /** The engine had nothing to enter: the field gets the enter key. */
        @Override
        public void finishComposing() {
            InputHelper.getInstance().sendEnterKey();
        }

        @Override
        public InputConnection getInputConnection() {
            return connection;
        }
    }
}
