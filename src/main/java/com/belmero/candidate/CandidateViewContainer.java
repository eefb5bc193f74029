/*
 * Wraps the CandidateView child and applies the theme background. init must run after the layout
 * is inflated, since it looks the child up by id. refresh rebuilds the adapter so the words take
 * the current text size, and the list itself is kept.
 */
package com.belmero.candidate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.belmero.car.keyboard.R;
import com.belmero.keyboard.BaseKeyboard;

/**
 * The candidate bar above the keyboard: a strip of the engine's words for what is being composed.
 */
public class CandidateViewContainer extends LinearLayout {

    private CandidateView candidateView;

    public CandidateViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init() {
        candidateView = findViewById(R.id.candidate_view);
        candidateView.init();
        refresh();
    }

    /** Takes the current theme and candidate text size. */
    public void refresh() {
        setBackgroundResource(BaseKeyboard.ThemeResIds.candidateBackground);
        candidateView.init();
    }

    public CandidateView getCandidateView() {
        return candidateView;
    }

    public void setCandidatesShown(boolean shown) {
        // INVISIBLE keeps the strip's space, so the keyboard below it does not move.
        candidateView.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
    }

    /** True while the strip is shown with words in it. */
    public boolean isCandidateShowing() {
        return candidateView.getVisibility() == View.VISIBLE && candidateView.getCandidateItemCount() > 0;
    }
}
