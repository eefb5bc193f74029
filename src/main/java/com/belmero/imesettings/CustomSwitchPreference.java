/*
 * Switch preference styled like the checkbox one. Before the library binds the row, it enlarges
 * the title, gives the widget frame a resource weight and centres it, and scales the switch on
 * both axes by a resource factor. All of this runs inside a try block, and super.onBindViewHolder
 * is only reached when the title and widget frame exist and nothing throws.
 */
package com.belmero.imesettings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;
import androidx.preference.SwitchPreference;

import com.belmero.car.keyboard.R;

import androidx.core.content.res.ResourcesCompat;

public class CustomSwitchPreference extends SwitchPreference {
    public CustomSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CustomSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSwitchPreference(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {

        try {
            TextView textView = (TextView) holder.findViewById(android.R.id.title);
            if (textView == null)
                return;

            textView.setTextSize(getContext().getResources().getDimension(R.dimen.settings_category_item_text_size));

            LinearLayout layout = (LinearLayout) holder.findViewById(android.R.id.widget_frame);
            if ( layout == null )
                return;

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)layout.getLayoutParams();
            layoutParams.weight = ResourcesCompat.getFloat(getContext().getResources(), R.dimen.settings_widget_weight);
            layout.setLayoutParams(layoutParams);
            layout.setGravity(Gravity.CENTER);

            // Looked up by android.R.id.switch_widget and cast to the framework Switch; when it is
            // absent, scaling is skipped but binding goes on.
            Switch widget = (Switch)holder.findViewById(android.R.id.switch_widget);

            if ( widget != null ) {
                float scaleValue = ResourcesCompat.getFloat(getContext().getResources(), R.dimen.settings_widget_scale);
                widget.setScaleX(scaleValue);
                widget.setScaleY(scaleValue);
            }

            // Called last, so the library binds onto views already resized here.
            super.onBindViewHolder(holder);

        } catch ( Exception e ) {

        }
    }

    @Override
    protected void onClick() {
        // The library flips the checked state first, then the title setting is touched.
        super.onClick();

        // Runs on every click, and the last value passed is true.
        setSingleLineTitle(false);
        setSingleLineTitle(true);
    }
}
