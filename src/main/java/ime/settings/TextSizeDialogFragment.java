package ime.settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.Button;

import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceDialogFragmentCompat;

import com.belmero.car.keyboard.R;

public class TextSizeDialogFragment extends PreferenceDialogFragmentCompat {

    /**
     * The base dialog class looks up its preference through the "key" argument, so this name must
     * not change.
     */
    public static TextSizeDialogFragment newInstance(String key) {

        TextSizeDialogFragment fragment = new TextSizeDialogFragment();

        Bundle args = new Bundle(1);
        args.putString(ARG_KEY, key);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Called when a dialog is dismissed and should be saved.
     *
     * @param positiveResult Whether the positive button was clicked (true), or
     * the negative button was clicked or the dialog was canceled (false).
     */
    @Override
    public void onDialogClosed(boolean positiveResult) {
    }


    /**
     * Sets the text size of the dialog message and the style of the positive button.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog customDialog = super.onCreateDialog(savedInstanceState);
        // Restyling happens on show because the message view and buttons only exist once the
        // dialog is displayed.
        customDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Any exception while restyling is swallowed, leaving the dialog with its default
                // look.
                try {
                    AlertDialog alertDialog = (AlertDialog) dialog;
                    TextView msgText = alertDialog.getWindow().getDecorView().findViewById(android.R.id.message);

                    msgText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.settings_dialog_text_size));
                    Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.settings_dialog_text_size));
                    button.setTextColor(getResources().getColor(R.color.settings_category_text_color, null));
                } catch (Exception e) {
                }
            }
        });

        return customDialog;
    }

}
