/*
 * Contract for showing candidates for typed pinyin, committing one by index through an
 * InputConnection, and resetting or ending composition.
 */
package com.android.inputmethod.pinyin;

import android.view.inputmethod.InputConnection;

import java.util.List;

public interface PinyinInputHandler {
    void showCandidates(String inputPinyin, List<String> candidates, String selectionWord);

    void commitCandidate(InputConnection conn, int candidateIndex);

    void reset();
    
	void finishComposing();

	InputConnection getInputConnection();

}
