/*
 * Shows a long-press popup made of a row of variant keys above a cap that repeats the pressed
 * key's label. getInstance inflates one instance and keeps it in a static field, and clearInstance
 * drops it so the next getInstance inflates anew. bind sizes both parts from the key's size and
 * dimension resources and offsets the cap horizontally. It also makes a tap on the container
 * dismiss the preview popup through IMEService.imeController.
 */
package com.belmero.dialog.PopupKeyboard;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmero.car.imeservice.IMEService;
import com.belmero.car.keyboard.R;
import com.belmero.keyboard.BaseKeyboard;
import com.belmero.keyboard.KeyboardLayout;

public class PopupKeyboardViewContainer extends RelativeLayout {

    private static PopupKeyboardViewContainer instance;

    public static PopupKeyboardViewContainer getInstance(Context context) {
        if (instance == null) {
            instance = (PopupKeyboardViewContainer) LayoutInflater.from(context).inflate(R.layout.popup_keyboard_view_container, null);
        }
        return instance;
    }

    public PopupKeyboardViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(KeyboardLayout.KeyData componentData, int diffX) {
        final int defaultKeyCapHeight = (int)this.getResources().getDimensionPixelSize(R.dimen.preview_key_vertical_padding);
        final int defaultPopKeyboardPadding = this.getResources().getDimensionPixelSize(R.dimen.iqqi_keyboard_padding);

        PopupKeyboardView popupKeyboardView = (PopupKeyboardView) findViewById(R.id.popup_keyboard_view);
        // Adds twice the cap padding less the keyboard padding, e.g. key height 100, cap 20 and
        // padding 8 give 100 + 12 * 2 = 124.
        popupKeyboardView.getLayoutParams().height = (componentData.height) + (defaultKeyCapHeight - defaultPopKeyboardPadding) * 2;
        popupKeyboardView.setBackgroundResource(BaseKeyboard.ThemeResIds.previewRoundedBackground);
        popupKeyboardView.bindKeys(componentData);

        final TextView keyCapTextView = (TextView) findViewById(R.id.popup_bottom_tv);
        keyCapTextView.getLayoutParams().width = componentData.width - (defaultPopKeyboardPadding) * 2;
        // With the same numbers and key width 80, the cap is 80 - 16 = 64 wide and 100 - 8 - 12 =
        // 80 tall.
        keyCapTextView.getLayoutParams().height = componentData.height - defaultPopKeyboardPadding - (defaultKeyCapHeight - defaultPopKeyboardPadding);
        keyCapTextView.setText(componentData.label);
        keyCapTextView.setTextColor(BaseKeyboard.ThemeResIds.keyTextColor);
        keyCapTextView.setTypeface(Typeface.DEFAULT);
        // The label is drawn at 46% of the keyboard view's text size, in pixels.
        keyCapTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, IMEService.imeController.getKeyboardView().getTextSize() * 0.46f);
        keyCapTextView.setBackgroundResource(BaseKeyboard.ThemeResIds.previewTextBottomBackground);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) keyCapTextView.getLayoutParams();
        // Key x 300 and diffX 250 give a left margin of 50 inside the container.
        layoutParams.leftMargin = componentData.x - diffX;
        keyCapTextView.setLayoutParams(layoutParams);

        View popupKeyboardContainer = findViewById(R.id.popup_keyboard_container);
        popupKeyboardContainer.setOnClickListener(PopupKeyboardViewContainer::onContainerClick);
    }

    private static void onContainerClick(View view) {
        IMEService.imeController.dismissPreviewPopup();
    }

    public void clearInstance() {
        instance = null;
    }
}
