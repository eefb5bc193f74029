/*
 * Binds LanguageItem rows to a name and a check box. A tap on the row flips the item in the
 * caller's list and writes the new state to ImePreferences under the item's name. It then rebinds
 * the row so the check box follows.
 */
package com.belmero.dialog.LanguageSetting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmero.car.keyboard.R;

import java.util.List;

import app.attrs.ImeFlags;
import app.compat.ContextCompat;
import ime.settings.ImePreferences;

/**
 * The rows of the language setting panel: a tap switches the language on or off and stores it.
 */
public class LanguageSettingAdapter extends RecyclerView.Adapter<LanguageSettingAdapter.Holder> {

    private final Context context;
    private final List<LanguageItem> languages;

    public LanguageSettingAdapter(Context context, List<LanguageItem> languages) {
        this.context = context;
        this.languages = languages;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.language_setting_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        LanguageItem item = languages.get(position);
        holder.name.setText(item.getDisplayName());
        // The day or night color is chosen on every bind, so rebinding picks up a change of mode.
        holder.name.setTextColor(ContextCompat.getColor(context, ImeFlags.nightMode ? R.color.language_switch_text_color_night : R.color.language_switch_text_color_day));
        holder.check.setChecked(item.isEnabled());
        holder.itemView.setOnClickListener(v -> {
            // The item is changed in place, so the caller's list sees the new state too.
            item.setEnabled(!item.isEnabled());
            ImePreferences.getInstance(context).setLanguageEnabled(item.getName(), item.isEnabled());
            // Uses the holder's current position rather than the one it was bound at, which may be
            // stale if rows have moved.
            notifyItemChanged(holder.getBindingAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final CheckBox check;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.language_name);
            check = view.findViewById(R.id.language_check);
        }
    }
}
