/*
 * Holds the popup panel for switching language, a single cached view sized and centred from
 * keyboard metrics, with a title, the LanguageSwitchView list and a close button, styled for day
 * or night. getInstance inflates switch_language_view_container once with no parent and keeps it
 * in a static field. updateLayout edits getLayoutParams() in place, so it must run after the view
 * has been added to a parent. Each call repopulates the list, clears the close button's selection
 * and sets its listeners again; LanguageSwitchView reaches the close button through getCloseView
 * to move keyboard focus onto it.
 */
package com.belmero.dialog.LanguageSwitch;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmero.car.imeservice.IMEService;
import com.belmero.car.keyboard.R;

import keyboard.view.ViewTool;

import app.attrs.ImeFlags;

import app.compat.ContextCompat;

import androidx.core.content.res.ResourcesCompat;

public class LanguageSwitchViewContainer extends RelativeLayout {
    /**
     * Both public fields are set only by updateLayout and are null before its first call.
     */
    public LanguageSwitchView languageSwitchView;
    public ImageView closeView;

    /**
     * Static cache; the first inflated view is returned for every later context.
     */
    private static LanguageSwitchViewContainer instance;

    public static LanguageSwitchViewContainer getInstance(Context context) {
        if (instance == null) {
            instance = (LanguageSwitchViewContainer) LayoutInflater.from(context).inflate(R.layout.switch_language_view_container, null);
        }
        return instance;
    }

    public LanguageSwitchViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateLayout(View keyboard) {
        // Width is 36.1% of the layout width; height is 7.36 key heights, so a key height of 100
        // gives 736 px.
        getLayoutParams().width = (int) (ViewTool.getLayoutWidth() * 0.361f);
        getLayoutParams().height = (int) (ViewTool.getDefaultKeyHeight() * 7.36f);

        // A screen width of 1920 and getLayoutWidth() of 1920 give a 693 px panel with 613 px on
        // each side.
        int startMargin = (int) ((ViewTool.getScreenWidth(getContext()) - ViewTool.getLayoutWidth() * 0.361f) / 2);
        // Used for both top and bottom margins; a key height of 100 gives 197 px.
        int topMargin = (int) (ViewTool.getDefaultKeyHeight() * 1.97f);

        ViewGroup.LayoutParams params = getLayoutParams();
        // Margins are applied only under FrameLayout params; any other parent gets just the new
        // size.
        if (params instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) params;
            layoutParams.topMargin = topMargin;
            layoutParams.bottomMargin = topMargin;
            layoutParams.setMarginStart(startMargin);
            layoutParams.setMarginEnd(startMargin);
            setLayoutParams(layoutParams);
        }

        TextView titleText = findViewById(R.id.language_switch_view_title_text);
        // Uses the same title string as the settings panel.
        titleText.setText(getContext().getString(R.string.language_setting_title));
        // Text size is in pixels: a key height of 100 gives 41 px.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (ViewTool.getDefaultKeyHeight() * 0.412f));

        languageSwitchView = findViewById(R.id.language_switch_view);
        languageSwitchView.populateList();
        closeView = findViewById(R.id.close_language_switch_view);
        // Clears any focus left from an earlier showing, so a reopened popup starts with focus in
        // the list.
        closeView.setSelected(false);
        // A touch on the close button hides the row highlight as soon as the finger goes down.
        closeView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    languageSwitchView.resetSelection();
                }
                return false; // Allow the click listener to handle this motion event
            }
        });
        // Reached by a tap, and by callOnClick from LanguageSwitchView when a confirm key is
        // released on the close button.
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                IMEService.imeController.dismissLanguageSwitchPopup();
            }
        });
        // nightMode is read on each call, so a theme change shows the next time the layout is
        // updated.
        if (ImeFlags.nightMode) {
            this.setBackgroundResource(R.drawable.switch_language_view_rounded_background_night);
            titleText.setTextColor(ContextCompat.getColor(getContext(), R.color.language_switch_text_color_night));
            closeView.setImageDrawable(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.dark_cancel, null));
            languageSwitchView.setBackgroundResource(R.drawable.switch_language_list_view_background_night);
        } else {
            this.setBackgroundResource(R.drawable.switch_language_view_rounded_background_day);
            titleText.setTextColor(ContextCompat.getColor(getContext(), R.color.language_switch_text_color_day));
            closeView.setImageDrawable(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.light_cancel, null));
            languageSwitchView.setBackgroundResource(R.drawable.switch_language_list_view_background_day);
        }
    }

    /**
     * Returns null until updateLayout has run.
     */
    public View getCloseView() {
        return closeView;
    }

    public LanguageSwitchView getLanguageSwitchView() {
        return languageSwitchView;
    }
}
