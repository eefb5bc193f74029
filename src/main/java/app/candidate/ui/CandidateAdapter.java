/*
 * Supplies candidates to a RecyclerView strip. Each row is inflated from candidate_item and given
 * theme colors, a background and a text size scaled from the default key height. Single-character
 * rows get wider padding. Tapping a row commits the candidate at that position through the shared
 * IME controller. setCandidates only replaces the list reference, so the caller must trigger any
 * redraw. The holder bound at position 0 is remembered so that a later touch can clear its pressed
 * look.
 */
package app.candidate.ui;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ime.settings.ImePreferences;
import keyboard.view.ViewTool;

import com.belmero.car.imeservice.IMEService;
import com.belmero.car.keyboard.R;
import com.belmero.keyboard.BaseKeyboard;

import java.util.List;

public class CandidateAdapter extends RecyclerView.Adapter<CandidateAdapter.CandidateViewHolder> {

    private List<Candidate> candidates;
    private final float textSize;
    private final Context context;
    private CandidateViewHolder selectedHolder;

    public CandidateAdapter(Context context, List<Candidate> list) {
        candidates = list;
        this.context = context;
        // The stored preference is used as a multiplier of the key height, not as a size in
        // pixels.
        textSize = ImePreferences.getInstance(context).getCandidateTextSize();
    }

    /**
     * Returns null only when no list is set; an out-of-range index still throws from List.get.
     */
    public Candidate getItem(int index) {
        if (candidates != null) {
            return candidates.get(index);
        }
        return null;
    }

    public void setSuggestionsEnabled(boolean enabled) {
    }

    @Override
    public void onBindViewHolder(final CandidateViewHolder holder, int index) {
        Candidate candidate = candidates.get(index);
        // For example, a key height of 100 px and a stored factor of 0.4 give 40 px text, applied
        // in raw pixels below.
        int textSize = scaleSize(ViewTool.getDefaultKeyHeight(), this.textSize);
        holder.contentView.setTextColor(app.compat.ContextCompat.getColorStateList(context, BaseKeyboard.ThemeResIds.candidateItemTextColor));
        holder.contentView.setBackgroundResource(BaseKeyboard.ThemeResIds.candidateItemBackground);
        holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        holder.contentView.setText(candidate.getText());
        // With a key height of 120 px, a one-character candidate gets 40 px on each side and
        // longer text gets 30 px.
        if (candidate.getText().length() == 1) {
            int padding = ViewTool.getDefaultKeyHeight() / 3;
            holder.itemView.setPadding(padding, 0, padding, 0);
        } else {
            int padding = ViewTool.getDefaultKeyHeight() / 4;
            holder.itemView.setPadding(padding, 0, padding, 0);
        }
        holder.score = candidate.getWeight();
        // Only the holder for the first row is tracked, so the touch handler can clear the pressed
        // state of that row alone.
        if (index == 0) {
            selectedHolder = holder;
        }
    }

    @Override
    public CandidateViewHolder onCreateViewHolder(ViewGroup viewGroup, int index) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.candidate_item, viewGroup, false);
        final CandidateViewHolder holder = new CandidateViewHolder(view);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, not when the holder is created,
                // because one holder is rebound to different rows as the list scrolls.
                int ind = holder.getBindingAdapterPosition();
                IMEService.imeController.commitCandidateByIndex(ind);
            }
        });
        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // On a touch-down, if the remembered first row's text view shows as pressed, its
                // row view is un-pressed. Returning false lets the click listener still receive
                // the event.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && selectedHolder != null && selectedHolder.contentView.isPressed()) {
                    selectedHolder.itemView.setPressed(false);
                }
                return false;
            }
        });
        return holder;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
        return candidates != null ? candidates.size() : 0;
    }

    /**
     * The cast truncates toward zero; for example 101 × 0.5 = 50.5 becomes 50.
     */
    private int scaleSize(int size, float factor) {
        new Paint();
        return (int) (size * factor);
    }

    public void setCandidates(List<Candidate> list) {
        candidates = list;
    }

    /**
     * This class declares its own itemView field but assigns it the same root view the superclass
     * holds, so both names refer to one object.
     */
    static class CandidateViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the candidate weight copied in during binding.
         */
        int score;
        View itemView;
        TextView contentView;

        public CandidateViewHolder(View view) {
            super(view);
            itemView = view;
            contentView = (TextView) view.findViewById(R.id.candidate_content);
        }
    }
}
