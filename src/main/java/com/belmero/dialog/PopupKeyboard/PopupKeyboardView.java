/*
 * Fills a horizontal RecyclerView inside this layout with the popup variants of one key. bindKeys
 * splits the key's popupCharacters on colons and uppercases each piece while shift or caps lock is
 * on in ImeFlags. It then hands the list and the key width to a new PopupKeyAdapter.
 */
package com.belmero.dialog.PopupKeyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belmero.car.keyboard.R;
import com.belmero.keyboard.KeyboardLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.attrs.ImeFlags;

public class PopupKeyboardView extends LinearLayout {

    private final Context context;
    private RecyclerView recyclerView;
    private PopupKeyAdapter adapter;

    public PopupKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void bindKeys(KeyboardLayout.KeyData keyData) {

        // The list is looked up and given a fresh layout manager on each bind, so the inflated
        // layout must already hold keyboard_key_list.
        recyclerView = (RecyclerView) findViewById(R.id.keyboard_key_list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        List<String> inputValues = new ArrayList<>();

        // For example "a:b:c" gives three entries, or "A", "B", "C" when shifted, and an empty
        // value still yields one empty entry.
        String[] spliteValue = keyData.popupCharacters.toString().split(":");
        for (String keyValue : spliteValue) {
            if ( ImeFlags.shifted || ImeFlags.capsLock ) {
                keyValue = keyValue.toUpperCase(Locale.US);
            }

            inputValues.add(keyValue);
        }

        adapter = new PopupKeyAdapter(context, inputValues, keyData.width);
        recyclerView.setAdapter(adapter);
    }

}
