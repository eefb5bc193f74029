/*
 * Lays out the alternates of a key as text cells of equal width; each tap commits its string
 * through the IME controller and closes the preview popup. The theme background and text colors
 * are read on each bind.
 */
package com.belmero.dialog.PopupKeyboard;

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

import app.compat.ContextCompat;

/**
 * The alternates of a long-pressed key, one key wide each; a tapped one is typed and the popup closes.
 */
public class PopupKeyAdapter extends RecyclerView.Adapter<PopupKeyAdapter.Holder> {

    private final Context context;
    private final List<String> keys;
    private final int keyWidth;

    public PopupKeyAdapter(Context context, List<String> keys, int keyWidth) {
        this.context = context;
        this.keys = keys;
        this.keyWidth = keyWidth;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.popup_key_item, parent, false);
        // The width comes from the caller and is set on the layout params before the holder
        // exists, so every cell has the same width.
        view.getLayoutParams().width = keyWidth;
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        String key = keys.get(position);
        holder.key.setText(key);
        holder.key.setBackgroundResource(BaseKeyboard.ThemeResIds.popupKeyBackground);
        holder.key.setTextColor(ContextCompat.getColorStateList(context, BaseKeyboard.ThemeResIds.popupKeyTextColor));
        holder.key.setOnClickListener(v -> {
            IMEService.imeController.commitString(key);
            IMEService.imeController.dismissPreviewPopup();
        });
    }

    @Override
    public int getItemCount() {
        return keys.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView key;

        Holder(View view) {
            super(view);
            // The item layout's root must be the TextView itself, or this cast fails.
            key = (TextView) view;
        }
    }
}
