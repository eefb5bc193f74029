/*
 * Wraps the current InputConnection of an input method service behind a shared instance, so
 * keyboard code can compose, commit, delete and read text. init captures the connection once;
 * connected records whether there was one. Most methods return early with a neutral result when
 * connected is false. When a ComposingCallback is given, composing text goes to the callback
 * instead of the editor. Begin and end batch edit calls must be paired so the editor sees the
 * grouped edits as one update.
 */
package app.keyboard;

import android.inputmethodservice.InputMethodService;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import app.language.Language;
import app.log.Logger;

public class InputHelper {

    /**
     * isWordSeparator tests with contains, so any substring of this text, such as ".,", also
     * counts as a separator.
     */
    final String wordSeparators = ".,;:!? ()[]*&@{}/<>_+=|\"`'\n";

    /**
     * Placeholder until init runs: it has no service, so connected is false and most calls do
     * nothing or return empty.
     */
    private static InputHelper instance = new InputHelper(null, null);
    public final boolean connected;
    private final ComposingCallback composingCallback;
    private final InputMethodService service;
    private final InputConnection inputConnection;
    /**
     * Set by setComposingTextAt to whether the last composing text was non-empty;
     * finishComposingText clears it only on the callback path.
     */
    public boolean hasComposingText = false;

    private InputHelper(InputMethodService service, ComposingCallback composingCallback) {
        this.composingCallback = composingCallback;
        if (service != null) {
            this.service = service;
            // The connection is read once here, so a new editor needs a new init.
            inputConnection = service.getCurrentInputConnection();
        } else {
            this.service = null;
            inputConnection = null;
        }

        connected = inputConnection != null;
    }

    private void finishOutput() {
        Logger.debug("IMETool", "finishOutput");
        try {
            if (!connected) {
                return;
            }
            inputConnection.finishComposingText();
        } catch (Exception e) {
            Logger.logError("IMETool", e.getMessage());
        }
    }

    private boolean isWordSeparator(String word) {
        boolean isSeparator = !TextUtils.isEmpty(word) && wordSeparators.contains(word);

        if (isSeparator) {
            Logger.debug("IMETool", word + "(" + isSeparator + "), wordSeparators:" + wordSeparators);
        }

        return isSeparator;
    }

    /**
     * set input text into two part - input composing text part and commit text part
     */
    public void setComposingAndCommitText(String composingText, String commitText) {
        if (!connected) {
            return;
        }
        Logger.debug("IMETool", "setComposingAndCommitText:" + composingText + " " + commitText);
        try {
            // The composing update and the commit reach the editor as one batch; endBatchEdit in
            // finally keeps the batch closed even when a call throws.
            inputConnection.beginBatchEdit();
            inputConnection.setComposingText(composingText, 1);
            // A null or empty commitText only updates the composing region.
            if (!TextUtils.isEmpty(commitText)) {
                inputConnection.commitText(commitText, 1);
            }

        } catch (Exception e) {
            Logger.logException("IMETool", e);

        } finally {
            inputConnection.endBatchEdit();
        }

    }

    public void setComposingTextAt(String text, int newCursorPosition) {
        if (!connected) {
            return;
        }
        Logger.debug("IMETool", "setComposingText:" + text);
        // text must not be null, because isEmpty is called on it.
        hasComposingText = !text.isEmpty();
        // With a callback, the editor's composing region is left alone and newCursorPosition is
        // ignored.
        if (composingCallback != null) {
            composingCallback.onComposingText(text);
        } else {
            inputConnection.setComposingText(text, newCursorPosition);
        }
    }


    public void beginBatchEdit() {
        if (!connected) {
            return;
        }
        inputConnection.beginBatchEdit();
    }

    public void commitAutoSpaceIfNeeded(Language currentLang) {
        if (needsAutoSpace(currentLang)) {
            commitSpace();
        }
    }

    public void commitText(String text, int newCursorPosition) {
        if (!connected) {
            return;
        }
        Logger.debug("IMETool", "_commitText:" + text);
        inputConnection.commitText(text, newCursorPosition);
    }

    public int deleteSelectedText() {
        if (!connected) {
            return 0;
        }
        Logger.debug("IMETool", "deleteSelectedText");

        // Committing "" replaces the selection with nothing. The return is the removed length, for
        // example 5 for a five-character selection, and 0 when nothing is selected.
        CharSequence selected = inputConnection.getSelectedText(0);
        if (!TextUtils.isEmpty(selected)) {
            inputConnection.commitText("", 1);

            return selected.length();
        }

        return 0;
    }

    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        if (!connected) {
            return false;
        }
        return inputConnection.deleteSurroundingText(beforeLength, afterLength);
    }

    public void deleteTextBeforeCursor() {
        if (!connected) {
            return;
        }
        Logger.debug("IMETool", "deleteTextBeforeCursor");

        inputConnection.beginBatchEdit();
        try {
            // Composing text is made plain first, so the deletion acts on committed text.
            finishOutput();
        } catch (Exception e) {
            Logger.logException("IMETool", e);
        }

        try {
            // The whole field length bounds how far back to read, and the text actually before the
            // cursor decides the count. For "hello world" with the cursor after "hello", 11
            // characters are requested, 5 are returned and 5 are deleted.
            CharSequence text = inputConnection.getExtractedText(new ExtractedTextRequest(), 0).text;
            int temp = text.length();

            text = inputConnection.getTextBeforeCursor(temp, 0);
            temp = text.length();
            inputConnection.deleteSurroundingText(temp, 0);
        } catch (Exception e) {
            Logger.logException("IMETool", e);
        }

        inputConnection.endBatchEdit();
    }

    public void endBatchEdit() {
        if (!connected) {
            return;
        }
        inputConnection.endBatchEdit();
    }

    public void finishComposingText() {
        if (!connected) {
            return;
        }

        Logger.debug("IMETool", "finishComposingText");

        if (composingCallback != null) {
            // With a callback, finishing sends empty composing text to it, which also sets
            // hasComposingText to false.
            setComposingText("");
        } else {
            inputConnection.finishComposingText();
        }
    }

    public String getTextBeforeCursor(int length) {
        String text = "";
        if (!connected) {
            return text;
        }
        try {
            CharSequence str = inputConnection.getTextBeforeCursor(length, 0);
            if (str != null) {
                text = str.toString();
            }
            return text;
        } catch (Exception e){
            Logger.logException("IMETool", e);
        }
        return text;
    }

    public int getCursorCapsMode(int reqModes) {
        if (!connected) {
            return 0;
        }
        return inputConnection.getCursorCapsMode(reqModes);
    }

    public String getAllText(){
        String allText = "";
        try {
            // Returns "" when there is no extracted text or any call fails.
            ExtractedText extractedText = inputConnection.getExtractedText(new ExtractedTextRequest(), 0);
            if (extractedText != null && extractedText.text != null){
                allText = extractedText.text.toString();
            }
        } catch (Exception e){
            Logger.logException("IMETool", e);
        }
        return allText;

    }

    public CharSequence getTextAfterCursor(int length, int flags) {
        if (!connected) {
            // Returns null rather than "" when not connected.
            return null;
        }
        return inputConnection.getTextAfterCursor(length, flags);
    }

    public boolean isCharBeforeCursor(char c) {
        return String.valueOf(c).equals(getCharBeforeCursor());
    }

    public boolean needsAutoSpace(Language currentLang) {
        String charBefore = getCharBeforeCursor();

        // A space is added only for languages with supportsSwipe, in plain-text fields, and after
        // a character that is neither a space nor a separator. After "cat" the previous character
        // is "t", so a space is added; after "cat." it is not.
        boolean add = currentLang.supportsSwipe && InputFieldConfig.getInstance().isPlainText
                && !charBefore.equals(" ") && !charBefore.isEmpty() && !isWordSeparator(charBefore);

        Logger.debug("IMETool", "commitAutoSpace: add space:" + add + " lang:" + currentLang.displayName
                + " langSendSupport:" + currentLang.supportsSwipe
                + " fieldTypeSupport" + InputFieldConfig.getInstance().isPlainText
                + " char:\"" + charBefore + "\"");

        return add;
    }

    public void onDelete() {
        if (!connected) {
            return;
        }

        Logger.info("IMETool", "onDelete");

        // A selection is removed as a whole, and a DEL key is sent only when nothing is selected.
        // Both happen in one batch, and the finally block closes it even after the early return.
        beginBatchEdit();
        try {
            if (deleteSelectedText() > 0) {
                return;
            }
            sendDeleteKey();

        } finally {
            endBatchEdit();
        }
    }

    public void sendEnterKey() {
        if (!connected) {
            return;
        }
        try {
            // sendDefaultEditorAction(true) runs the field's own action when it has one; otherwise
            // a plain Enter key press is sent.
            if (service.sendDefaultEditorAction(true)) {
                Logger.info("IMETool", "send default editor action");
            } else {
                Logger.info("IMETool", "send enter key");
                service.sendDownUpKeyEvents(KeyEvent.KEYCODE_ENTER);
            }
        } catch (Exception e) {
            Logger.logException("IMETool", e);
        }
    }

    public void sendKeyCode(int keyCode) {
        if (!connected) {
            return;
        }
        service.sendDownUpKeyEvents(keyCode);
    }


    /**
     * Replaces the shared instance; code holding the old instance keeps its old connection.
     */
    public static InputHelper init(InputMethodService service, ComposingCallback composingCallback) {
        InputHelper instance = new InputHelper(service, composingCallback);
        return InputHelper.instance = instance;
    }

    private void commitSpace() {
        commitText(" ", 1);
    }

    public static InputHelper getInstance() {
        return instance;
    }

    public static InputHelper init(InputMethodService service) {
        return init(service, null);
    }

    public void setComposingText(String text) {
        setComposingTextAt(text, 1);
    }

    public void sendDeleteKey() {
        sendKeyCode(KeyEvent.KEYCODE_DEL);
    }

    public String getCharBeforeCursor() {
        // Reads one character, giving "" at the start of the field or without a connection.
        return getTextBeforeCursor(1);
    }

    public InputConnection getInputConnection() {
        return inputConnection;
    }

    public boolean hasTextBeforeCursor() {
        return !getCharBeforeCursor().isEmpty();
    }


}
