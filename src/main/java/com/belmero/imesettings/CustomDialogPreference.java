package com.belmero.imesettings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.DialogPreference;
import androidx.preference.PreferenceViewHolder;

import com.belmero.car.keyboard.R;

import app.keyboard.LicenseChecker;

public class CustomDialogPreference extends DialogPreference {

    public CustomDialogPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initDialog(context);
    }

    public CustomDialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initDialog(context);
    }

    public CustomDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        initDialog(context);
    }

    public CustomDialogPreference(Context context) {
        super(context);

        initDialog(context);
    }

    private void initDialog(Context context) {
        // A null title and null negative text leave the dialog with neither a heading nor a cancel
        // button.
        setDialogTitle(null);
        setNegativeButtonText(null);
        setPositiveButtonText(R.string.ime_button_ok);
        // The message is built once here, so the version name is read at construction.
        setDialogMessage(context.getResources().getString(R.string.app_name) + "\n\n" +
                LicenseChecker.getInstance().getVersionName(context) + "\n\n" + "\u00a9 Example Corp. All Rights Reserved." );
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        TextView textView = (TextView) holder.findViewById(android.R.id.title);
        if (textView == null)
            return;
        textView.setTextSize(getContext().getResources().getDimension(R.dimen.settings_category_item_text_size));
    }
}
