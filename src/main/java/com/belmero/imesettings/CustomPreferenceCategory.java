/*
 * Category header that logs each bind at debug level after the library binds it. It then recolours
 * and resizes its title from settings_category_text_color and settings_category_text_size.
 */
package com.belmero.imesettings;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceViewHolder;

import com.belmero.car.keyboard.R;

import app.compat.ContextCompat;

public class CustomPreferenceCategory extends PreferenceCategory {



    /**
     * Only the two- and three-argument constructors exist, so it can be inflated from XML but not
     * built from a Context alone.
     */
    public CustomPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        Log.d(CustomPreferenceCategory.class.getSimpleName(), "onBindViewHolder");

        // A row without a title view keeps the library's colour and size, and the debug log still
        // runs for it.
        TextView textView = (TextView) holder.findViewById(android.R.id.title);

        if (textView == null)
            return;

        textView.setTextColor(ContextCompat.getColor(this.getContext(), R.color.settings_category_text_color));
        textView.setTextSize(getContext().getResources().getDimension(R.dimen.settings_category_text_size));
    }

}
