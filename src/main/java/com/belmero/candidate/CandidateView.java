/*
 * Shows a horizontal row of Candidate items through a CandidateAdapter and tracks which one the
 * D-pad has chosen. The choice lives in selected; when it is -1, firstPressed decides whether the
 * first row is drawn pressed. setCandidates replaces the words and resets the choice. init must
 * run before setCandidates, because init creates the adapter.
 */
package com.belmero.candidate;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.candidate.ui.Candidate;
import app.candidate.ui.CandidateAdapter;

/**
 * The horizontal list of candidates, with the one chosen by the D-pad (or, by default, the first) shown pressed.
 */
public class CandidateView extends RecyclerView {

    private List<Candidate> candidates = new ArrayList<>();
    private CandidateAdapter adapter;
    /** The candidate chosen by the D-pad; -1 when the keys have the focus. */
    private int selected = -1;
    private boolean firstPressed = true;

    public CandidateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        setItemAnimator(null);
    }

    /** A new adapter, which reads the candidate text size again. */
    void init() {
        adapter = new CandidateAdapter(getContext(), candidates);
        setAdapter(adapter);
    }

    public void setCandidates(List<Candidate> list) {
        candidates = list;
        adapter.setCandidates(list);
        adapter.notifyDataSetChanged();
        // A new list always starts with the keys focused and the first item shown pressed.
        selected = -1;
        firstPressed = true;
        scrollToPosition(0);
        // Posted so that it runs after the new rows are laid out; called directly, it would mark
        // the old children.
        post(this::showPressed);
    }

    public String getCandidateText(int index) {
        return candidates.get(index).getText();
    }

    public int getCandidateId(int index) {
        return candidates.get(index).getWeight();
    }

    public String getCandidatePinyin(int index) {
        return candidates.get(index).getPinyin();
    }

    public int getCandidateItemCount() {
        return adapter == null ? 0 : adapter.getItemCount();
    }

    public int getIndexOfCandidateItemWithSelected() {
        // -1 maps to 0, so with the keys focused callers get the first candidate, the one shown
        // pressed.
        return Math.max(selected, 0);
    }

    public void setFirstCandidateItemPressed(boolean pressed) {
        firstPressed = pressed;
        showPressed();
    }

    public void focusCandidates() {
        select(0);
    }

    public void selectNext() {
        // Stops at the last item; with no items it gives -1, which hands the focus back to the
        // keys.
        select(Math.min(selected + 1, getCandidateItemCount() - 1));
    }

    public void selectPrevious() {
        // Stops at 0 rather than leaving the list.
        select(Math.max(selected - 1, 0));
    }

    /** The focus goes back to the keys; the words stay. */
    public void clear() {
        selected = -1;
        showPressed();
    }

    private void select(int index) {
        selected = index;
        scrollToPosition(Math.max(index, 0));
        post(this::showPressed);
    }

    private void showPressed() {
        // Only attached children are marked, each by its adapter position.
        for (int i = 0; i < getChildCount(); i++) {
            int position = getChildAdapterPosition(getChildAt(i));
            getChildAt(i).setPressed(selected >= 0 ? position == selected : firstPressed && position == 0);
        }
    }
}
