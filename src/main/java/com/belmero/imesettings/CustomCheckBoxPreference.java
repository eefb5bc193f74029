/*
 * Checkbox preference that restyles its row before the library binds it: larger title text, a
 * weighted and centred widget frame, and a scaled checkbox. It also disables itself when its key
 * equals the first entry of keys_of_language_enable. The whole bind runs in a try block. Any
 * exception, a missing title or a missing widget frame therefore ends the bind before
 * super.onBindViewHolder.
 */
package com.belmero.imesettings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceViewHolder;

import com.belmero.car.keyboard.R;

import androidx.core.content.res.ResourcesCompat;

public class CustomCheckBoxPreference extends CheckBoxPreference {

    public CustomCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {

        try {
            TextView textView = (TextView) holder.findViewById(android.R.id.title);
            if (textView == null)
                return;

            textView.setTextSize(getContext().getResources().getDimension(R.dimen.settings_category_item_text_size));

            {
                // Only the preference whose key equals the first entry of keys_of_language_enable
                // gets setEnabled(false); every other gets setEnabled(true). An empty array or a null key throws
                // and is caught below.
                String[] keys = getContext().getResources().getStringArray(R.array.keys_of_language_enable);
                boolean isDisableLanguage = getKey().equals(keys[0]);
                setEnabled(!isDisableLanguage);
            }

            LinearLayout layout = (LinearLayout) holder.findViewById(android.R.id.widget_frame);
            if ( layout == null )
                return;

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)layout.getLayoutParams();
            // Weight and scale both come from float dimension resources, read again on each bind.
            layoutParams.weight = ResourcesCompat.getFloat(getContext().getResources(), R.dimen.settings_widget_weight);
            layout.setLayoutParams(layoutParams);
            layout.setGravity(Gravity.CENTER);

            // Cast to AppCompatCheckBox; a checkbox of another type would throw and be caught
            // below.
            CheckBox widget = (AppCompatCheckBox)holder.findViewById(android.R.id.checkbox);

            if ( widget != null ) {
                float scaleValue = ResourcesCompat.getFloat(getContext().getResources(), R.dimen.settings_widget_scale);
                widget.setScaleX(scaleValue);
                widget.setScaleY(scaleValue);
            }

            // Called last, after the custom sizing and the enabled state are set.
            super.onBindViewHolder(holder);

        } catch ( Exception e ) {

        }

    }


    @Override
    protected void onClick() {
        // Lets the library toggle the checked state before the title setting is touched.
        super.onClick();

        // Runs on every click, and the last value passed is true.
        setSingleLineTitle(false);
        setSingleLineTitle(true);
    }
}
