/*
 * Follows the same outline as PinyinEngine but drives the lighter PinyinInputLite front end. It
 * has its own Listener, so its connection and word list are kept apart from the pinyin engine's.
 * onInput decides for each string whether it is bopomofo to compose or plain text to commit.
 */
package app.ime.chinese;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import java.util.List;

import app.ime.pinyin.PinyinInputLite;

import com.android.inputmethod.pinyin.BopomofoToPinyin;

/**
 * Chinese zhuyin input: bopomofo symbols build the composition through the zhuyin front end, anything else is
 * committed as text; results are shown as for pinyin.
 */
public class ZhuyinEngine {

    private static final ZhuyinEngine instance = new ZhuyinEngine();

    private final PinyinEngine.Listener listener = new PinyinEngine.Listener();
    private final PinyinInputLite handler = new PinyinInputLite(listener);

    public static ZhuyinEngine getInstance() {
        return instance;
    }

    public void loadDictionary(String sysDir, String userDir) {
        handler.updateCandidates(sysDir, userDir);
    }

    public void startInput(InputConnection connection, EditorInfo info, boolean restarting) {
        handler.reset(connection, info == null ? 0 : info.initialSelEnd, false);
    }

    public void handleKeyEvent(KeyEvent event) {
        handler.onKeyEvent(event);
    }

    /** Types text; "" commits what is composed. */
    public void onInput(String text) {
        // Only a non-empty string that wholly matches the bopomofo pattern is composed; a string
        // with any character outside the pattern goes to appendText whole, as does the empty
        // string.
        if (!text.isEmpty() && BopomofoToPinyin.bopomofoPattern.matcher(text).matches()) {
            handler.updateInput(text);
        } else {
            handler.appendText(text);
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
        // Rebinds to the last connection its Listener received, with the cursor at 0.
        handler.reset(listener.connection, 0, false);
    }

    public List<String> getCandidates() {
        return listener.candidates;
    }
}
