/*
 * Turns one selection update (old and new cursor ranges plus the composing range) into two
 * decisions: needForceOutput and needReset. The constructor does all the work. It also reads the
 * whole field text through the shared InputHelper, so InputHelper.init must have run for
 * hasSurroundingText to reflect the editor.
 */
package app.keyboard;

import app.log.Logger;

public class SelectionAnalyzer {
    private final String logTag = "IMESelectionAnalyze";

    public final int oldSelStart;
    public final int oldSelEnd;
    public final int newSelStart;
    public final int newSelEnd;
    public final int candidatesStart;
    public final int candidatesEnd;
    public final boolean needForceOutput;
    public final boolean needReset;

    final boolean typingComposer;
    final boolean candidateSelected;
    final boolean candidateRangeValid;
    final boolean hasSurroundingText;

    public SelectionAnalyzer(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd, int candidatesStart, int candidatesEnd, boolean typingComposer) {
        this.oldSelStart = oldSelStart;
        this.oldSelEnd = oldSelEnd;
        this.newSelStart = newSelStart;
        this.newSelEnd = newSelEnd;
        this.candidatesStart = candidatesStart;
        this.candidatesEnd = candidatesEnd;
        this.hasSurroundingText = !InputHelper.getInstance().getAllText().isEmpty();
        this.typingComposer = typingComposer;
        logSelection();

        // The cursor counts as on the candidate when the new selection end equals the composing
        // end.
        candidateSelected = newSelEnd == candidatesEnd;
        // A bound of -1 means the editor reports no composing range.
        candidateRangeValid = candidatesStart != -1 && candidatesEnd != -1;

        // Force output while composing in a field with text when the cursor leaves the candidate
        // other than by stepping one character forward. From oldSelStart 4, newSelStart 5 is
        // normal typing, while 2 is a jump.
        needForceOutput = !candidateSelected && this.typingComposer && hasSurroundingText && oldSelStart + 1 != newSelStart;
        // Reset when composing but the editor has neither a composing range nor any text.
        needReset = this.typingComposer && (!candidateRangeValid && !hasSurroundingText);

        logResult();
    }

    private void logResult() {
        Logger.info(logTag, "###onUpdateSelection() needForceOutput:" + (needForceOutput ? 1 : 0)
                + " needReset:" + (needReset ? 1 : 0)
                + " IMETypingComposer:" + (typingComposer ? 1 : 0)
                + " candidate=select:" + (candidateSelected ? 1 : 0)
                + " candidatesRange:" + (candidateRangeValid ? 1 : 0)
                + " haveTexg:" + (hasSurroundingText ? 1 : 0));
    }

    private void logSelection() {
        Logger.debug(logTag, "###onUpdateSelection()  TypingComposer:" + typingComposer
                + " oldSelStart:" + oldSelStart
                + " oldSelEnd:" + oldSelEnd
                + " newSelStart:" + newSelStart
                + " newSelEnd:" + newSelEnd
                + " candidatesStart:" + candidatesStart
                + " candidatesEnd:" + candidatesEnd);
        Logger.logInfoIf(logTag, true, "###onUpdateSelection() ");
    }
}
