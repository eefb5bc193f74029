/*
 * Drives a Pinyin input method: key presses move a four-state machine (idle, input, composing,
 * predict) that edits a ComposingBuffer, which feeds raw letters to PinyinDecoder and keeps the
 * decoded display text, composing prefix and candidate list. The key, commit, query, candidate and
 * dictionary entry points submit their work to one shared single-thread executor, so tasks run one
 * at a time, in submission order, against the shared state. Each task packs its outcome into a
 * CandidateResult and posts it to the callback on the main looper. Handlers leave text to commit
 * in pendingText; the task copies it into the result and then clears it. SyllableBuffer converts
 * bopomofo letters to pinyin and replays them as key presses through the same controller instance.
 */
package com.android.inputmethod.pinyin;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PinyinController {
    /**
     * One worker thread serves every controller and SyllableBuffer task, so tasks never overlap,
     * and the unsynchronized fields below can be shared between them.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Results are delivered by posting to the main looper, so callbacks run on the UI thread in
     * the order their tasks posted them.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ComposingBuffer composition = new ComposingBuffer();
    private static final PinyinController instance = new PinyinController();
    /**
     * Current phase of the key state machine. It starts as null and first becomes STATE_IDLE on a
     * reset, so dispatchKey handles nothing before some reset has run.
     */
    private InputState state;
    /**
     * Target total passed to fetchMoreCandidates, where 0 means every candidate the decoder
     * reports; it is never assigned after its initializer, so every fetch takes all candidates.
     */
    private int candidateLimit = 0;
    /**
     * Text a handler decided to commit. The task that built the result clears it to an empty
     * string, so it must be read before the next task runs or the text is lost.
     */
    private String pendingText;
    private PinyinController() {}

    public static PinyinController getInstance() {
        return instance;
    }

    /**
     * Handles keys while the composition is letters the decoder segmented fully or not at all.
     * Enter, D-pad center and Space commit the display text exactly as shown. Delete and lowercase
     * letters keep editing. Any other key commits the display text with that character appended,
     * so a display of "xyz" plus '1' commits "xyz1". Every path returns true, so the key is
     * consumed.
     */
    private boolean handleComposingKey(int keyCode, char keyChar) {
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_SPACE) {
            pendingText = composition.getDisplayText();
            reset();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DEL || (keyChar >= 'a' && keyChar <= 'z')) {
            return appendChar(keyCode, keyChar);
        }
        pendingText = composition.getDisplayText() + keyChar;
        reset();
        return true;
    }

    private boolean handleIdleKey(int keyCode, char keyChar) {
        // Only a lowercase letter starts a composition. Other keys are left unhandled. The state
        // stays idle until updateComposition picks input or raw composing.
        if (keyChar >= 'a' && keyChar <= 'z') {
            return appendChar(keyCode, keyChar);
        }
        return false;
    }

    /**
     * Handles keys while the decoder has split the input into spellings that have candidates.
     */
    private boolean handleInputKey(int keyCode, char keyChar) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                pendingText = composition.getDisplayText();
                reset();
                return true;
            case KeyEvent.KEYCODE_SPACE:
                // Space takes the first candidate when there is one; with no candidates it commits
                // the display text unchanged.
                if (composition.candidates.isEmpty()) {
                    pendingText = composition.getDisplayText();
                    reset();
                } else {
                    selectCandidate(0);
                }
                return true;
            // Back discards the composition and commits nothing.
            case KeyEvent.KEYCODE_BACK:
                reset();
                return true;
            default:
                // Keys that extend or edit the pinyin: letters, the apostrophe separator, Delete,
                // and tone digits 1 to 5, the digits only when the decoder has tone input enabled.
                if ((keyChar >= 'a' && keyChar <= 'z') || (composition.decoder.isToneInputEnabled() && keyChar >= '1' && keyChar <= '5') || keyChar == '\'' || keyCode == KeyEvent.KEYCODE_DEL) {
                    return appendChar(keyCode, keyChar);
                }
                // Any other character commits the first candidate, including characters already
                // chosen, followed by the key. Only ',' and '.' become full-width, so ',' with
                // candidate "你好" commits "你好，". With no candidates getCandidateText yields an
                // empty string and only the key is committed.
                String punctuation = (keyChar == ',' || keyChar == '.') ? toFullWidthPunctuation(keyChar) : String.valueOf(keyChar);
                pendingText = composition.getCandidateText(0) + punctuation;
                reset();
                return true;
        }
    }

    /**
     * Handles keys after a commit, while the candidates are predictions for the next word. A
     * lowercase letter drops the predictions and starts a new composition with that letter, and
     * updateComposition picks the next state. Every other key ends prediction and returns false,
     * so the key goes on to the editor unhandled.
     */
    private boolean handlePredictKey(int keyCode, char keyChar) {
        if (keyChar >= 'a' && keyChar <= 'z') {
            composition.reset();
            state = InputState.STATE_IDLE;
            composition.insertChar(keyChar);
            updateComposition(-1);
            return true;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DEL:
            case KeyEvent.KEYCODE_BACK:
                reset();
                return false;
            case KeyEvent.KEYCODE_ENTER:
            default:
                reset();
                return false;
        }
    }

    /**
     * Applies one editing key and re-decodes. Delete first lets retreatCursor step back over one
     * character or a whole chosen spelling. Another character is inserted only when the buffer
     * holds fewer than 95 characters, the key is not a second apostrophe in a row, and it is a
     * letter, an apostrophe, an enabled tone digit, or a space while composing. Rejected keys
     * still return true, so they are swallowed rather than passed on.
     */
    private boolean appendChar(int keyCode, char keyChar) {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            composition.retreatCursor();
            updateComposition(-1);
        } else if (!composition.isFull() && (keyChar != '\'' || !composition.isAfterApostrophe()) && ((keyChar >= 'a' && keyChar <= 'z') || keyChar == '\'' || (composition.decoder.isToneInputEnabled() && keyChar >= '1' && keyChar <= '5') || (keyChar == ' ' && InputState.STATE_COMPOSING == state))) {
            composition.insertChar(keyChar);
            updateComposition(-1);
        }
        return true;
    }

    /**
     * Returns the machine to idle and clears the buffer, which also flushes the decoder cache and
     * restarts its search.
     */
    private void reset() {
        state = InputState.STATE_IDLE;
        composition.reset();
    }

    /**
     * Re-decodes after an edit (candidateIndex -1) or applies a choice (index of the picked
     * candidate), then sets the state. In predict state the choice is a prediction; otherwise the
     * decoder searches or chooses. A choice that leaves nothing undecided, or no candidates,
     * commits the prefix through pendingText and switches to prediction. From idle the state
     * becomes input when any pinyin decoded and composing when none did. Any other state moves to
     * composing once every spelling has been chosen. An empty display resets everything.
     */
    private void updateComposition(int candidateIndex) {
        if (InputState.STATE_PREDICT != state) {
            composition.decodeInput(candidateIndex);
            composition.moveCursor(false);
        } else {
            composition.selectPrediction(candidateIndex);
        }
        if (composition.getDisplayText().length() > 0) {
            String prefix = composition.getPrefixText();
            // Example: choosing a prediction sets the display to the chosen word with
            // spellingCursor at its length. isDecodedToEnd then holds, the whole word becomes
            // pendingText, and at most its last 16 characters seed the next predictions.
            if (candidateIndex >= 0 && (composition.isDecodedToEnd() || composition.candidates.size() == 0)) {
                pendingText = prefix;
                state = InputState.STATE_PREDICT;
                composition.decoder.flushCache();
                composition.setContext(prefix);
                // setContext has put predictions in the candidate list; clearAll empties the text
                // but keeps that list, while reset would drop it, so reset is used only when no
                // predictions came back.
                if (composition.candidates.size() > 0) {
                    composition.clearAll();
                } else {
                    reset();
                }
            } else if (InputState.STATE_IDLE == state) {
                if (composition.getDecodedLength() == 0) {
                    state = InputState.STATE_COMPOSING;
                } else {
                    state = InputState.STATE_INPUT;
                }
            } else if (composition.isFullyDecoded()) {
                state = InputState.STATE_COMPOSING;
            }
        } else {
            // An empty display leaves nothing to compose, so the machine idles and the decoder
            // cache is flushed as well.
            reset();
            composition.decoder.flushCache();
        }
    }

    /**
     * Chooses a candidate by index. Out-of-range indexes, including any index when the list is
     * empty, change nothing and return false.
     */
    private boolean selectCandidate(int index) {
        if (index >= 0 && index < composition.candidates.size()) {
            updateComposition(index);
            return true;
        }
        return false;
    }

    /**
     * Routes a key to the handler for the current state and returns whether the key was consumed.
     * syncComposition also calls this directly to replay keys.
     */
    private boolean dispatchKey(int keyCode, char keyChar) {
        if (state == InputState.STATE_IDLE) {
            return handleIdleKey(keyCode, keyChar);
        }
        if (state == InputState.STATE_INPUT) {
            return handleInputKey(keyCode, keyChar);
        }
        if (state == InputState.STATE_PREDICT) {
            return handlePredictKey(keyCode, keyChar);
        }
        if (state == InputState.STATE_COMPOSING) {
            return handleComposingKey(keyCode, keyChar);
        }
        return false;
    }

    /**
     * IDLE has no composition; INPUT has decoded spellings with candidates; COMPOSING holds text
     * that was segmented fully or not at all; PREDICT offers follow-on words after a commit.
     */
    private enum InputState {
        STATE_IDLE,
        STATE_INPUT,
        STATE_COMPOSING,
        STATE_PREDICT
    }

    /**
     * Maps ASCII ',' and '.' to the full-width comma and full stop; other characters come back as
     * one-character strings.
     */
    private String toFullWidthPunctuation(char keyChar) {
        if (keyChar == ',') {
            return "，";
        }
        if (keyChar == '.') {
            return "。";
        }
        return String.valueOf(keyChar);
    }

    private String getPendingText() {
        return pendingText;
    }

    public interface ResultCallback {
        void onResult(CandidateResult result);
    }

    /**
     * Handles one key on the worker thread and reports the composing text, the text to commit and
     * the candidates. If the decoder is not initialized the task returns early and the callback is
     * not called.
     */
    public void processKey(final int keyCode, final char keyChar, final ResultCallback callback) {
        executor.submit(new Runnable() {
            public void run() {
                if (!composition.decoder.isInitialized()) {
                    return;
                }
                boolean handled = dispatchKey(keyCode, keyChar);
                String text = getComposingText();
                // The list is copied because later tasks clear and refill the buffer's list while
                // the callback may still read this result on the main thread.
                List<String> candidates = new ArrayList<String>(getCandidateList());
                // When decoding gave no candidates but text is being composed, that text is
                // offered as the only candidate so the user can still pick it.
                if (candidates.isEmpty() && !TextUtils.isEmpty(text)) {
                    candidates.add(text);
                }
                final CandidateResult result = new CandidateResult(keyCode, keyChar, text, getPendingText(), candidates, handled);
                // Cleared once captured, so a later result does not carry the same commit text
                // again.
                PinyinController.this.clearPendingText();
                mainHandler.post(new Runnable() {
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        });
    }

    private List<String> getCandidateList() {
        return composition.candidates;
    }

    public String getComposingText() {
        return composition.composingPrefix;
    }

    private void clearPendingText() {
        pendingText = "";
    }

    /**
     * Reports the current composing text and candidates without handling a key, resetting first
     * unless keepComposition is set; the result carries no commit text. A null callback is
     * accepted and only skips delivery.
     */
    public void queryCandidates(final boolean keepComposition, final ResultCallback callback) {
        executor.submit(new Runnable() {
            public void run() {
                if (!composition.decoder.isInitialized()) {
                    return;
                }
                if (!keepComposition) {
                    reset();
                }
                String text = getComposingText();
                List<String> candidates = new ArrayList<String>(getCandidateList());
                final CandidateResult result = new CandidateResult(0, 0, text, "", candidates, true);
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(result);
                        }
                    });
                }
            }
        });
    }

    /**
     * Snapshot handed to callbacks: prefix is the text still being composed, text is what should
     * be committed, candidates is the list to show, and handled says whether the key was consumed.
     * The key fields are 0 for results not caused by a key.
     */
    public static class CandidateResult {
        private List<String> candidates;
        private final int keyCode;
        private final int keyChar;
        private final boolean handled;
        private final String prefix;
        private final String text;

        CandidateResult(int keyCode, int keyChar, String prefix, String text, List<String> candidates, boolean handled) {
            this.keyCode = keyCode;
            this.keyChar = keyChar;
            this.prefix = prefix;
            this.text = text;
            this.candidates = candidates;
            this.handled = handled;
        }

        public List<String> getCandidates() { return candidates; }
        public String getText() { return text; }
        public String getPrefix() { return prefix; }
        public int getKeyCode() { return keyCode; }
        public int getKeyChar() { return keyChar; }
        public boolean isHandled() { return handled; }
    }

    /**
     * Commits text that arrives outside the key path, after resolving any composition in progress.
     */
    public void commitString(final String text, final ResultCallback callback) {
        // Written on the calling thread before the task is queued, unlike the fields the tasks
        // change on the worker thread.
        prefixEmpty = TextUtils.isEmpty(text);
        executor.submit(new Runnable() {
            @Override
            public void run() {
                if (!composition.decoder.isInitialized()) {
                    return;
                }
                String resultText;
                // With nothing being composed, text is committed as is. Otherwise the first candidate
                // is chosen and text is appended. If no candidate can be chosen, the raw composing
                // text is used.
                if (TextUtils.isEmpty(getComposingText())) {
                    resultText = text;
                } else if (composition.candidates.size() > 0 && selectCandidate(0)) {
                    resultText = getPendingText() + text;
                    clearPendingText();
                } else {
                    resultText = getComposingText() + text;
                }

                final CandidateResult result;
                // A full-width comma keeps the composition going: the current candidates, which
                // may be predictions after the choice above, are returned, and the buffer is reset
                // only if there are none.
                if ("，".equals(text)) {
                    List<String> candidates = new ArrayList<String>(instance.getCandidateList());
                    result = new CandidateResult(0, 0, "", resultText, candidates, true);
                    if (candidates.isEmpty()) {
                        reset();
                    }
                } else {
                    // Any other text ends composing: no candidates are returned and the buffer is
                    // reset.
                    result = new CandidateResult(0, 0, "", resultText, Collections.emptyList(), true);
                    reset();
                }

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        });
    }

    /**
     * Whether the text passed to the latest commitString call was null or empty.
     */
    boolean prefixEmpty = true;

    /**
     * Reinitializes the decoder with the two strings and false as the third argument. A successful
     * initialization resets the composition, which also sets the state to idle, so keys are
     * dispatched from then on.
     */
    public void updateUserDictionary(final String left, final String right) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                composition.decoder.initialize(left, right, false);
                if (composition.decoder.isInitialized()) {
                    reset();
                }
            }
        });
    }

    /**
     * Commits the candidate at candidateIndex. A valid index goes through updateComposition, and
     * the result carries the new composing text, any text to commit and the follow-on candidates.
     * An invalid index commits the raw composing text instead, and with nothing composed no
     * callback is made.
     */
    public void commitCandidate(final int candidateIndex, final ResultCallback callback) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                if (!composition.decoder.isInitialized()) {
                    return;
                }
                if (candidateIndex >= 0 && candidateIndex < composition.candidates.size()) {
                    updateComposition(candidateIndex);
                    List<String> candidates = new ArrayList<String>(getCandidateList());
                    final CandidateResult result = new CandidateResult(0, 0, getComposingText(), getPendingText(), candidates, true);
                    clearPendingText();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(result);
                        }
                    });
                    return;
                }
                // Reached for an index outside the candidate list.
                String text = getComposingText();
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                reset();
                final CandidateResult result = new CandidateResult(0, 0, "", text, Collections.emptyList(), true);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        });
    }

    /**
     * Holds the raw pinyin keys and mirrors the decoder's view of them. Letters go into
     * inputBuffer at bufferCursor; decodeInput passes them to the decoder, and applyDecoding
     * copies the decoder's spellings, chosen text and counts back into the fields that the
     * controller reads to build results. Decoder exceptions reset the buffer instead of
     * propagating.
     */
    class ComposingBuffer {
        private int lastSelection;
        /**
         * End of the decoded part within displayText; getPrefixText cuts there.
         */
        private int cursorPos;
        /**
         * Insert position in inputBuffer; updateComposition moves it to the end after each decode,
         * so typing appends.
         */
        private int bufferCursor;
        /**
         * Number of candidates the decoder reported for the last search or context; the list may
         * hold fewer until fetchMoreCandidates fills it.
         */
        private int candidateCount;
        /**
         * Length of raw input the decoder turned into spellings; characters past it are undecoded.
         */
        private int decodedEnd;
        /**
         * Spelling boundaries from the decoder: entry k+1 is where spelling k starts in
         * inputBuffer, the last entry is an end offset, and entry 0 is not read as an offset here.
         */
        private int[] segmentOffsets;
        /**
         * Zero-terminated byte copy of inputBuffer for the decoder search; 96 bytes leave room for
         * the terminator after the at most 95 characters that isFull allows.
         */
        private byte[] encodedKeys;
        /**
         * True once every spelling has been chosen, or after a prediction is picked.
         */
        private boolean fullyDecoded;
        private int prefixLength;
        List<String> candidates = new ArrayList<String>();
        /**
         * The decoder's top candidate for the whole input; its first spellingCursor characters are
         * the ones already chosen.
         */
        private String spellingText;
        /**
         * Text shown while composing: chosen characters, then the remaining spellings separated by
         * spaces, then any undecoded tail.
         */
        private String composingPrefix;
        /**
         * Position given to the decoder for the next deletion, set by retreatCursor; -1 means the
         * next decode is a plain search.
         */
        int pendingSelection = -1;
        /**
         * Chosen characters followed by the raw pinyin still open; Enter commits it as it stands.
         */
        private String displayText;
        /**
         * Number of leading characters of spellingText that have been chosen, which is also the
         * number of spellings fixed.
         */
        private int spellingCursor;
        /**
         * One entry per decode step: true after a candidate choice, false after a search whose
         * pinyin matched the raw input, so Delete can undo a choice before removing letters.
         */
        final Stack<Boolean> selectionHistory = new Stack<Boolean>();

        /**
         * Decoder singleton, also reached by SyllableBuffer through the controller instance.
         */
        private final PinyinDecoder decoder = PinyinDecoder.getInstance();
        private StringBuffer inputBuffer = new StringBuffer();
        /**
         * Set by retreatCursor: true when the deletion covers a whole chosen spelling, false for a
         * single character.
         */
        boolean lastSelectionPartial;

        ComposingBuffer() {
            decodedEnd = 0;
        }

        /**
         * Copies the decoder's state after a search, choice or deletion into the fields. A
         * negative result means failure: the count becomes 0 and every other field keeps its
         * value.
         */
        private void applyDecoding(int result) {
            candidateCount = result;
            if (result < 0) {
                candidateCount = 0;
                return;
            }
            try {
                segmentOffsets = decoder.getSpellingStarts();
                String decoded = decoder.getPinyinString(false);
                decodedEnd = decoder.getPinyinLength(true);
                spellingText = decoder.getCandidate(0);
                spellingCursor = decoder.getFixedLength();
                inputBuffer.replace(0, inputBuffer.length(), decoded);
                // Clamp the insert position, since the replaced buffer can be shorter than before.
                if (bufferCursor > inputBuffer.length()) {
                    bufferCursor = inputBuffer.length();
                }
                // The display joins the chosen characters with the raw pinyin from the start of
                // the first unchosen spelling. If input "nihao" had "你" chosen with entry 2 of the
                // offsets at 2, the display would be "你hao".
                if (spellingCursor <= spellingText.length()) {
                    displayText = spellingText.substring(0, spellingCursor) + inputBuffer.substring(segmentOffsets[spellingCursor + 1]);
                } else {
                    displayText = displayText.substring(0, spellingCursor) + inputBuffer.substring(spellingCursor, inputBuffer.length());
                }
                // The undecoded tail of inputBuffer is subtracted from the display length, so the
                // cursor marks where the decoded part ends.
                cursorPos = displayText.length();
                if (decodedEnd > 0) {
                    cursorPos -= inputBuffer.length() - decodedEnd;
                }
                // Builds the spaced prefix from the spellings not yet chosen. If the offsets were
                // {2, 0, 2, 5} for "nihao" with nothing chosen, the loop adds "ni", then a space
                // because 2 is below decodedEnd 5, then "hao" with no space, giving "ni hao".
                if (decodedEnd != 0 && candidateCount != 0) {
                    composingPrefix = spellingText.substring(0, spellingCursor);
                    for (int i = spellingCursor + 1; i < segmentOffsets.length - 1; i++) {
                        composingPrefix += inputBuffer.substring(segmentOffsets[i], segmentOffsets[i + 1]);
                        if (segmentOffsets[i + 1] < decodedEnd) {
                            composingPrefix += " ";
                        }
                    }
                    prefixLength = composingPrefix.length();
                    if (decodedEnd < inputBuffer.length()) {
                        composingPrefix += inputBuffer.substring(decodedEnd);
                    }
                } else {
                    // With nothing decoded or no candidates, the prefix is just the display text.
                    composingPrefix = displayText;
                    prefixLength = composingPrefix.length();
                }
                // All spellings are chosen when the offset array has exactly two more entries than
                // the chosen count.
                fullyDecoded = segmentOffsets.length == spellingCursor + 2;
            } catch (Exception e) {
                reset();
                return;
            }
            // Candidates are fetched only while some spelling is still open to choose.
            if (!fullyDecoded) {
                fetchMoreCandidates(PinyinController.this.candidateLimit);
            }
        }

        /**
         * Runs the decoder for the current buffer. A non-negative candidateIndex chooses that
         * candidate and records true in the history. Otherwise the keys are encoded and either
         * searched afresh or, when retreatCursor left a pendingSelection, the last step is undone:
         * a choice is cancelled, falling back to a new full search if the cancel returns 0, and a
         * search is shortened with deleteSearch. The candidate list is emptied first, so results
         * from the previous decode are not mixed in.
         */
        private void decodeInput(int candidateIndex) {
            resetCandidates();
            int result = 0;
            try {
                if (candidateIndex < 0) {
                    if (length() != 0) {
                        // Allocated on first use and reused by later searches.
                        if (encodedKeys == null) {
                            encodedKeys = new byte[96];
                        }
                        for (int i = 0; i < length(); i++) {
                            encodedKeys[i] = (byte) charAt(i);
                        }
                        encodedKeys[length()] = 0;
                        if (pendingSelection < 0) {
                            result = decoder.search(encodedKeys, length());
                            // A search counts as a history step only when the decoder's pinyin
                            // string matches the raw input exactly.
                            if (inputBuffer.toString().equals(decoder.getPinyinString(false))) {
                                selectionHistory.push(false);
                            }
                        } else {
                            boolean isAfterSpace = false;
                            if (selectionHistory.size() > 0) {
                                isAfterSpace = selectionHistory.pop();
                            }
                            if (isAfterSpace) {
                                result = decoder.cancelLastChoice();
                                if (result == 0) {
                                    decoder.resetSearch();
                                    result = decoder.search(encodedKeys, length());
                                    selectionHistory.clear();
                                }
                            } else {
                                // The last argument to deleteSearch is true outside composing
                                // state and false while composing.
                                if (InputState.STATE_COMPOSING != state) {
                                    result = 1;
                                }
                                result = decoder.deleteSearch(pendingSelection, lastSelectionPartial, result != 0);
                            }
                            // Cleared so the next edit searches normally unless retreatCursor sets
                            // it again.
                            pendingSelection = -1;
                        }
                    }
                } else {
                    result = decoder.choose(candidateIndex);
                    selectionHistory.push(true);
                }
            } catch (Exception ex) {
                reset();
                return;
            }
            applyDecoding(result);
        }

        /**
         * Picks a prediction by making it the whole composition: the candidate list holds only
         * that word, the raw input is emptied, and the display and chosen text both equal it, so
         * updateComposition treats it as decoded to the end. Outside predict state, or for a bad
         * index or a null entry, nothing changes.
         */
        private void selectPrediction(int candidateIndex) {
            if (InputState.STATE_PREDICT == state && candidateIndex >= 0 && candidateIndex < candidates.size()) {
                String selected = candidates.get(candidateIndex);
                if (selected == null) {
                    return;
                }
                resetCandidates();
                candidates.add(selected);
                inputBuffer.replace(0, inputBuffer.length(), "");
                bufferCursor = 0;
                spellingText = selected;
                spellingCursor = selected.length();
                displayText = spellingText;
                cursorPos = spellingCursor;
                fullyDecoded = true;
            }
        }

        /**
         * Empties the list and its reported count, so fetchMoreCandidates has nothing to add until
         * a new count is set.
         */
        void resetCandidates() {
            candidateCount = 0;
            candidates.clear();
            lastSelection = -1;
        }

        /**
         * Clears the composed text and history like reset, but keeps the candidates and the
         * decoder's state, so predictions loaded by setContext stay available.
         */
        void clearAll() {
            inputBuffer.delete(0, inputBuffer.length());
            decodedEnd = 0;
            bufferCursor = 0;
            spellingText = "";
            spellingCursor = 0;
            fullyDecoded = false;
            displayText = "";
            composingPrefix = "";
            cursorPos = 0;
            prefixLength = 0;
            selectionHistory.clear();
        }

        /**
         * Inserts at the cursor and steps past it; callers check isFull first.
         */
        void insertChar(char c) {
            inputBuffer.insert(bufferCursor, c);
            bufferCursor++;
        }

        /**
         * True when the character just before the cursor is an apostrophe, which lets appendChar
         * refuse a doubled separator; false at the start of the buffer.
         */
        boolean isAfterApostrophe() {
            if (inputBuffer.length() >= bufferCursor) {
                return bufferCursor > 0 && inputBuffer.charAt(bufferCursor - 1) == '\'';
            }
            return false;
        }

        /**
         * Extends the list to startCandidate entries, a total rather than a start index; 0 or
         * anything above candidateCount means every reported candidate. Only the missing range is
         * requested: with 3 held and 10 reported, 7 entries starting at index 3 are fetched. Input
         * states read word candidates for the chosen length, and predict state reads predictions.
         */
        void fetchMoreCandidates(int startCandidate) {
            if (startCandidate == 0) {
                startCandidate = candidateCount;
            } else if (startCandidate > candidateCount) {
                startCandidate = candidateCount;
            }
            int requiredSize = candidates.size();
            if (requiredSize >= startCandidate) {
                return;
            }
            try {
                if ((InputState.STATE_INPUT == state || InputState.STATE_IDLE == state) || InputState.STATE_COMPOSING == state) {
                    candidates.addAll(decoder.getCandidates(requiredSize, startCandidate - requiredSize, spellingCursor));
                } else if (InputState.STATE_PREDICT == state) {
                    candidates.addAll(decoder.getPredictions(requiredSize, startCandidate - requiredSize));
                }
            } catch (Exception e) {
                reset();
            }
        }

        /**
         * The chosen characters plus the candidate at index; any failure, such as an index past
         * the list, gives an empty string.
         */
        String getCandidateText(int index) {
            try {
                return spellingText.substring(0, spellingCursor) + candidates.get(index);
            } catch (Exception e) {
                return "";
            }
        }

        /**
         * Puts the insert position at the start or the end of the raw input.
         */
        void moveCursor(boolean toStart) {
            if (toStart) {
                bufferCursor = 0;
            } else {
                bufferCursor = inputBuffer.length();
            }
        }

        /**
         * Prepares a deletion for the next decode. If the cursor is inside or at the end of a
         * chosen spelling (start below the cursor, end at or above it), that spelling's index is
         * queued and the cursor jumps to its start. Otherwise the character before the cursor is
         * queued. At the start of the buffer nothing happens.
         */
        void retreatCursor() {
            if (bufferCursor <= 0) {
                return;
            }
            for (int i = 0; i < spellingCursor && segmentOffsets.length > i + 2; i++) {
                if (segmentOffsets[i + 2] >= bufferCursor && segmentOffsets[i + 1] < bufferCursor) {
                    pendingSelection = i;
                    bufferCursor = segmentOffsets[i + 1];
                    lastSelectionPartial = true;
                    break;
                }
            }
            // Relies on pendingSelection being -1 on entry, which decodeInput restores after each
            // deletion.
            if (pendingSelection < 0) {
                pendingSelection = bufferCursor - 1;
                bufferCursor = pendingSelection;
                lastSelectionPartial = false;
            }
        }

        /**
         * Loads predictions that follow the committed text, using at most its last 16 characters,
         * so a 20-character context keeps characters 4 to 19.
         */
        void setContext(String context) {
            resetCandidates();
            try {
                if (context.length() > 16) {
                    context = context.substring(context.length() - 16);
                }
                candidateCount = decoder.getPredictionCount(context);
                fetchMoreCandidates(PinyinController.this.candidateLimit);
            } catch (RuntimeException e) {
                reset();
                return;
            }
            fullyDecoded = false;
        }

        /**
         * Full clear of text, cursors, history and candidates, plus the decoder's cache and
         * search.
         */
        void reset() {
            inputBuffer.delete(0, inputBuffer.length());
            decodedEnd = 0;
            bufferCursor = 0;
            spellingText = "";
            spellingCursor = 0;
            fullyDecoded = false;
            displayText = "";
            composingPrefix = "";
            cursorPos = 0;
            prefixLength = 0;
            selectionHistory.clear();
            resetCandidates();
            decoder.flushCache();
            decoder.resetSearch();
        }

        boolean isFullyDecoded() {
            return fullyDecoded;
        }

        /**
         * True when the display holds only chosen characters, with no raw pinyin after them.
         */
        boolean isDecodedToEnd() {
            return displayText.length() == spellingCursor;
        }

        char charAt(int i) {
            return inputBuffer.charAt(i);
        }

        String getDisplayText() {
            return displayText;
        }

        /**
         * Display text up to the decoded boundary computed in applyDecoding.
         */
        String getPrefixText() {
            return displayText.substring(0, cursorPos);
        }

        int getDecodedLength() {
            return decodedEnd;
        }

        /**
         * Caps the raw input at 95 characters, one fewer than encodedKeys holds, so the terminator
         * always fits.
         */
        boolean isFull() {
            return inputBuffer.length() >= 95;
        }

        int length(){
            return inputBuffer.length();
        }
    }

    /**
     * Bopomofo front end over the same controller instance. Typed bopomofo is kept in a static
     * buffer and converted to pinyin, whose syllable layout goes into segments. syncComposition
     * replays that pinyin into the controller's ComposingBuffer, and the results show bopomofo
     * instead of pinyin. All of its work runs on the controller's executor.
     */
    public static class SyllableBuffer {
        private static final SyllableBuffer bufferInstance = new SyllableBuffer();
        /**
         * Bopomofo typed so far; static, so every caller shares it.
         */
        private static final StringBuilder buffer = new StringBuilder();
        /**
         * Filled by BopomofoToPinyin.convertToPinyin. Entry 0 is read as a syllable count, which
         * appendInput accepts from 1 to 16, and later entries as offsets into buffer.
         */
        private static final int[] segments = new int[17];
        /**
         * Size of the list last sent by refreshCandidates; this class only writes it.
         */
        private int candidateCount = 0;

        private SyllableBuffer() {}

        public static SyllableBuffer getInstance() {
            return bufferInstance;
        }

        /**
         * Same as the controller's updateUserDictionary but passes true as the third argument, and
         * it also empties the bopomofo buffer after a successful initialization.
         */
        public void updateUserDictionary(final String left, final String right) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    instance.composition.decoder.initialize(left, right, true);
                    if (instance.composition.decoder.isInitialized()) {
                        instance.reset();
                        buffer.setLength(0);
                    }
                }
            });
        }

        /**
         * Commits outside text after resolving the composition. With nothing composed it is
         * committed alone; otherwise the first candidate is chosen and any text that produced is
         * prepended, and if no choice was possible the raw bopomofo is prepended.
         */
        public void commitText(final String text, final ResultCallback callback) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    if (!instance.composition.decoder.isInitialized()) {
                        return;
                    }
                    String composed;
                    if (TextUtils.isEmpty(instance.getComposingText())) {
                        composed = text;
                    } else if (instance.composition.candidates.size() > 0 && instance.selectCandidate(0)) {
                        composed = instance.getPendingText() + text;
                        instance.clearPendingText();
                    } else {
                        composed = buffer.toString() + text;
                    }
                    final CandidateResult result;
                    // A full-width comma keeps the current candidates and does not reset the
                    // controller; the bopomofo buffer is cleared either way.
                    if (text.equals("，")) {
                        List<String> candidates = new ArrayList<String>(instance.getCandidateList());
                        result = new CandidateResult(0, 0, "", composed, candidates, true);
                    } else {
                        result = new CandidateResult(0, 0, "", composed, Collections.emptyList(), true);
                        instance.reset();
                    }
                    clearBuffer();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(result);
                        }
                    });
                }
            });
        }

        /**
         * Adds one bopomofo letter; with an uninitialized decoder the letter is dropped and no
         * callback is made.
         */
        public void inputLetter(final String letter, final ResultCallback callback) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    if (instance.composition.decoder.isInitialized()) {
                        appendInput(letter, false, callback);
                    }
                }
            });
        }

        /**
         * Space appends U+02C9 and Enter chooses the first candidate, each only while bopomofo is
         * buffered; both report through appendInput or selectCandidate and return early. Delete
         * removes the last bopomofo letter and resyncs, unless the last history step was a
         * candidate choice, which the controller undoes instead. Other keys just report the
         * current state with handled false.
         */
        public void handleKey(final int keyCode, final char keyChar, final boolean isBopomofoInput, final ResultCallback callback) {
            executor.submit(new Runnable() {
                public void run() {
                    if (!instance.composition.decoder.isInitialized()) {
                        return;
                    }
                    boolean handled = false;
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_SPACE:
                            if (buffer.length() > 0) {
                                appendInput("\u02c9", isBopomofoInput, callback);
                                return;
                            }
                            break;
                        case KeyEvent.KEYCODE_ENTER:
                            if (buffer.length() > 0) {
                                selectCandidate(0, callback);
                                return;
                            }
                            break;
                        case KeyEvent.KEYCODE_DEL:
                            Stack<Boolean> selections = instance.composition.selectionHistory;
                            // An empty history or a false top means the last step was typing, so a
                            // letter is removed; a true top means a choice to undo.
                            if (selections.size() <= 0 || !selections.peek()) {
                                // Delete on an empty buffer only resets; handled stays false, so
                                // the key can go to the editor.
                                if (buffer.length() <= 0) {
                                    instance.reset();
                                    buffer.setLength(0);
                                } else {
                                    buffer.setLength(buffer.length() - 1);
                                    String newInput = BopomofoToPinyin.convertToPinyin(buffer.toString(), segments);
                                    syncComposition(newInput);
                                    handled = true;
                                }
                            } else {
                                handled = instance.dispatchKey(keyCode, keyChar);
                            }
                            break;
                    }
                    // If the composition emptied, the bopomofo buffer is dropped too, so the two
                    // stay in step.
                    String text = instance.getComposingText();
                    if (TextUtils.isEmpty(text) && buffer.length() > 0) {
                        buffer.setLength(0);
                    }
                    List<String> candidates = new ArrayList<String>(instance.getCandidateList());
                    if (candidates.isEmpty() && !TextUtils.isEmpty(text)) {
                        // The fallback candidate is the raw bopomofo, not the pinyin.
                        candidates.add(buffer.toString());
                    }
                    final CandidateResult result = new CandidateResult(keyCode, keyChar, getComposedText(), instance.getPendingText(), candidates, handled);
                    instance.clearPendingText();
                    mainHandler.post(new Runnable() {
                        public void run() {
                            callback.onResult(result);
                        }
                    });
                }
            });
        }

        /**
         * Adds a letter if the bopomofo still converts to acceptable pinyin. Letters outside the
         * bopomofo pattern are dropped. A tone mark needs a letter before it and is dropped after
         * another tone mark, except that U+02C9 typed twice with isBopomofoInput first chooses
         * candidate 0 and then continues to the append step. The new pinyin must be non-empty,
         * shorter than 95 characters, with a count of 1 to 16 in segments[0]; otherwise buffer is
         * unchanged and no callback is made.
         */
        private void appendInput(String letter, boolean isBopomofoInput, ResultCallback callback) {
            if (!BopomofoToPinyin.bopomofoPattern.matcher(letter).matches()) {
                return;
            }
            if (BopomofoToPinyin.toneMarkPattern.matcher(letter).matches()) {
                int length = buffer.length();
                if (length > 0) {
                    length--;
                    String lastChar = buffer.substring(length);
                    if (letter.equals("\u02c9") && lastChar.equals("\u02c9") && isBopomofoInput) {
                        selectCandidate(0, callback);
                    } else if (BopomofoToPinyin.toneMarkPattern.matcher(lastChar).matches()) {
                        return;
                    }
                } else if (length == 0) {
                    return;
                }
            }
            String newInput = buffer.toString() + letter;
            String pinyin = BopomofoToPinyin.convertToPinyin(newInput, segments);
            // The candidate string is tested before it is appended, so a rejected letter never
            // enters buffer, and 95 matches the ComposingBuffer cap.
            if (pinyin.length() != 0 && pinyin.length() < 95 && segments[0] != 0 && segments[0] <= 16) {
                buffer.append(letter);
                syncComposition(pinyin);
                String text = instance.getComposingText();
                if (TextUtils.isEmpty(text) && buffer.length() > 0) {
                    buffer.setLength(0);
                }
                List<String> candidates = new ArrayList<String>(instance.getCandidateList());
                if (candidates.isEmpty() && !TextUtils.isEmpty(text)) {
                    candidates.add(buffer.toString());
                }
                final CandidateResult result = new CandidateResult(0, 0, getComposedText(), instance.getPendingText(), candidates, true);
                instance.clearPendingText();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        }

        /**
         * Rebuilds the composing text in bopomofo: chosen characters, then each remaining syllable
         * of buffer followed by a space, then the rest. With five letters and segments starting
         * {2, 0, 2}, nothing chosen gives the first two letters, a space and the last three; one
         * chosen character gives that character followed by the last three.
         */
        private String getComposedText() {
            if (buffer.length() == 0) {
                return "";
            }
            StringBuilder result = new StringBuilder();
            // Without decoded candidates, or once the chosen characters cover every syllable, the
            // raw bopomofo is shown instead.
            if (instance.composition.decodedEnd != 0 && instance.composition.candidateCount != 0) {
                String composing = instance.composition.spellingText.substring(0, instance.composition.spellingCursor);
                if (composing.length() < segments[0]) {
                    result.append(composing);
                    int index = composing.length() + 1;
                    while (index + 1 < segments.length && index < segments[0]) {
                        result.append(buffer.substring(segments[index], segments[index + 1]));
                        result.append(" ");
                        index++;
                    }
                    if (index < segments.length) {
                        result.append(buffer.substring(segments[index]));
                    }
                } else {
                    result.append(buffer.toString());
                }
            } else {
                result.append(buffer.toString());
            }
            return result.toString();
        }

        /**
         * Chooses candidate index through the controller and clears the bopomofo buffer when
         * nothing is left composing. An invalid index commits the raw bopomofo instead and resets;
         * with an empty buffer no callback is made.
         */
        private void selectCandidate(int index, ResultCallback callback) {
            if (index >= 0 && index < instance.composition.candidates.size()) {
                instance.updateComposition(index);
                if (instance.getComposingText().length() == 0) {
                    clearBuffer();
                }
                List<String> candidates = new ArrayList<String>(instance.getCandidateList());
                final CandidateResult result = new CandidateResult(0, 0, getComposedText(), instance.getPendingText(), candidates, true);
                instance.clearPendingText();
                mainHandler.post(new Runnable() {
                    public void run() {
                        callback.onResult(result);
                    }
                });
            } else {
                String text = buffer.toString();
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                instance.reset();
                clearBuffer();
                final CandidateResult result = new CandidateResult(0, 0, "", text, Collections.emptyList(), true);
                mainHandler.post(new Runnable() {
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        }

        /**
         * Also zeroes the syllable count in segments.
         */
        private void clearBuffer() {
            buffer.setLength(0);
            segments[0] = 0;
        }

        // Replays deletions and key presses so the decoder input matches the target pinyin.
        private void syncComposition(String target) {
            String current = instance.composition.inputBuffer.toString();
            // Only the part after the shared prefix is redone: going from "nihao" to "nihe" shares
            // "nih", so two Delete keys and then 'e' are dispatched. Each replayed key goes
            // through the normal state handlers, so their length and character limits apply.
            int prefixLen = BopomofoToPinyin.commonPrefixLength(current, target);
            for (int length = current.length(); length > prefixLen; length--) {
                instance.dispatchKey(KeyEvent.KEYCODE_DEL, (char) 0);
            }
            while (prefixLen < target.length()) {
                instance.dispatchKey(0, target.charAt(prefixLen));
                prefixLen++;
            }
        }

        /**
         * Bopomofo counterpart of queryCandidates. Resetting also clears the bopomofo buffer, and
         * the reported prefix is the bopomofo composing text.
         */
        public void refreshCandidates(final boolean keepComposition, final ResultCallback callback) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    if (!instance.composition.decoder.isInitialized()) {
                        return;
                    }
                    if (!keepComposition) {
                        instance.reset();
                        clearBuffer();
                    }
                    List<String> candidates = new ArrayList<String>(instance.getCandidateList());
                    candidateCount = candidates.size();
                    final CandidateResult result = new CandidateResult(0, 0, getComposedText(), "", candidates, true);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(result);
                        }
                    });
                }
            });
        }

        /**
         * Queued wrapper around selectCandidate that does nothing until the decoder is
         * initialized.
         */
        public void chooseCandidate(final int index, final ResultCallback onResult) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    if (!instance.composition.decoder.isInitialized()) {
                        return;
                    }
                    selectCandidate(index, onResult);
                }
            });
        }
    }
}
