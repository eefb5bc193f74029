/*
 * Holds the language settings panel, a single cached view sized and centred from keyboard metrics,
 * with a title, a close button and day or night styling. getInstance inflates
 * language_setting_view_container once with no parent and keeps it in a static field, so later
 * calls return that same view whatever context is passed. applyLayout edits getLayoutParams() in
 * place, so it must run after the view has been added to a parent, and it also initialises the
 * inner LanguageSettingView list. The close button calls
 * IMEService.imeController.dismissLanguageSettingPopup.
 */
package com.belmero.dialog.LanguageSetting;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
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

public class LanguageSettingViewContainer extends RelativeLayout {
    /**
     * Static cache; it keeps the view, and the context it was inflated with, for the life of the
     * process.
     */
    private static LanguageSettingViewContainer instance;
    private LanguageSettingView languageSettingView;

    public static LanguageSettingViewContainer getInstance(Context context) {
        if (instance == null) {
            instance = (LanguageSettingViewContainer) LayoutInflater.from(context).inflate(R.layout.language_setting_view_container, null);
        }
        return instance;
    }

    public LanguageSettingViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void applyLayout() {
        // Width is 36.1% of the layout width; height is 7.36 key heights, so a key height of 100
        // gives 736 px.
        getLayoutParams().width = (int) (ViewTool.getLayoutWidth() * 0.361f);
        getLayoutParams().height = (int) (ViewTool.getDefaultKeyHeight() * 7.36f);

        // Centres the panel. A screen width of 1920 and getLayoutWidth() of 1920 give a width of
        // 693 and a start margin of (1920 - 693.12) / 2 = 613.
        int startMargin = (int) ((ViewTool.getScreenWidth(getContext()) - ViewTool.getLayoutWidth() * 0.361f) / 2);
        // Used for both top and bottom margins; a key height of 100 gives 197 px.
        int topMargin = (int) (ViewTool.getDefaultKeyHeight() * 1.97f);

        ViewGroup.LayoutParams params = getLayoutParams();
        // Margins are applied only under FrameLayout params; with any other parent only width and
        // height are changed.
        if (params instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) params;
            layoutParams.topMargin = topMargin;
            layoutParams.bottomMargin = topMargin;
            layoutParams.setMarginStart(startMargin);
            layoutParams.setMarginEnd(startMargin);
            setLayoutParams(layoutParams);
        }

        ImageView closeView = findViewById(R.id.close_setting);
        closeView.setOnClickListener(v -> onCloseClicked(v));

        TextView titleText = findViewById(R.id.language_setting_title_text);
        titleText.setText(getContext().getString(R.string.language_setting_title));
        // Text size is in pixels from the key height: 100 gives 41.2, cut to 41 px.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (ViewTool.getDefaultKeyHeight() * 0.412f));

        languageSettingView = findViewById(R.id.language_setting_view);
        // Rebuilds the list, so every applyLayout call shows the current enabled languages.
        languageSettingView.initList();
        // nightMode is read at call time, so a theme change shows on the next applyLayout.
        if (ImeFlags.nightMode) {
            this.setBackgroundResource(R.drawable.switch_language_view_rounded_background_night);
            titleText.setTextColor(ContextCompat.getColor(getContext(), R.color.language_switch_text_color_night));
            closeView.setImageDrawable(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.dark_cancel, null));
            languageSettingView.setBackgroundResource(R.drawable.switch_language_list_view_background_night);
        } else {
            this.setBackgroundResource(R.drawable.switch_language_view_rounded_background_day);
            titleText.setTextColor(ContextCompat.getColor(getContext(), R.color.language_switch_text_color_day));
            closeView.setImageDrawable(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.light_cancel, null));
            languageSettingView.setBackgroundResource(R.drawable.switch_language_list_view_background_day);
        }
    }

    private static void onCloseClicked(View v) {
        IMEService.imeController.dismissLanguageSettingPopup();
    }

    public LanguageSettingView getLanguageSettingView() {
        return languageSettingView;
    }
}
