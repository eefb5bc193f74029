/*
 * Plain preference that resizes the title text from settings_category_item_text_size after the
 * library binds its row. Each of the four constructors only forwards to the superclass, and a row
 * with no title view keeps its bound size.
 */
package com.belmero.imesettings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.belmero.car.keyboard.R;

public class CustomPreference extends Preference {
    public CustomPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CustomPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomPreference(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // Looked up after super binds, so the size set here is the last one applied to the title.
        TextView textView = (TextView) holder.findViewById(android.R.id.title);
        if (textView == null)
            return;

        textView.setTextSize(getContext().getResources().getDimension(R.dimen.settings_category_item_text_size));
    }
}
