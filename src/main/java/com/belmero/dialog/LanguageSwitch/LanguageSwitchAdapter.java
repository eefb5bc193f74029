/*
 * Lists languages as "display name:language name" strings; each row shows the text before the last
 * colon and, when tapped, passes the text after it to initEngine. Each row can carry two markers.
 * Selected marks the language in use, fixed when the adapter is built. Activated marks the D-pad
 * highlight, held in the static fields.
 */
package com.belmero.dialog.LanguageSwitch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmero.car.imeservice.IMEService;
import com.belmero.car.keyboard.R;
import com.belmero.keyboard.BaseKeyboard;

import java.util.List;

import app.attrs.ImeFlags;
import app.compat.ContextCompat;

/**
 * The rows of the language switch panel, "display name:language name" each; a tapped row switches to that
 * language and closes the panel.
 */
public class LanguageSwitchAdapter extends RecyclerView.Adapter<LanguageSwitchAdapter.Holder> {

    /** The row highlighted by the D-pad, and whether the highlight shows. */
    public static int selectedIndex;
    /**
     * Static, so shared by all instances; each new adapter moves the highlight to the current
     * language and hides it.
     */
    public static boolean selectionActive;

    private final Context context;
    private final List<String> languages;
    private final int currentIndex;

    public LanguageSwitchAdapter(Context context, List<String> languages, int initialSelected) {
        this.context = context;
        this.languages = languages;
        currentIndex = initialSelected;
        selectedIndex = initialSelected;
        selectionActive = false;
    }

    public void updateSelection(int position) {
        // Rebinds only this row, so moving the highlight takes a call for the row it left and one
        // for the row it reached.
        notifyItemChanged(position);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.language_switch_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        String row = languages.get(position);
        // Splits at the last colon, so the display part may itself contain colons: "A:b:c" shows
        // "A:b" and switches to "c". Every row needs a colon, since an index of -1 makes substring
        // fail.
        holder.name.setText(row.substring(0, row.lastIndexOf(':')));
        holder.name.setTextColor(ContextCompat.getColor(context, ImeFlags.nightMode ? R.color.language_switch_text_color_night : R.color.language_switch_text_color_day));
        holder.itemView.setBackgroundResource(BaseKeyboard.ThemeResIds.candidateItemBackground);
        holder.itemView.setSelected(position == currentIndex);
        holder.itemView.setActivated(selectionActive && position == selectedIndex);
        holder.itemView.setOnClickListener(v -> {
            // The engine is switched before the popup closes.
            IMEService.imeController.initEngine(row.substring(row.lastIndexOf(':') + 1));
            IMEService.imeController.dismissLanguageSwitchPopup();
        });
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.language_name);
        }
    }
}
