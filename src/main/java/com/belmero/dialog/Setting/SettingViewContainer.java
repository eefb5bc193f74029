/*
 * Builds the settings popup: a card sized from the keyboard's key height and layout width, with a
 * title, three rows (preview, language, about), a preview switch and a close icon. getInstance
 * inflates one instance and caches it statically. layoutViews then sets its size, margins, texts,
 * day or night colours and click handlers, and may be called again on the same view. Handlers
 * write the preview preference and route popup changes to IMEService.imeController.
 */
package com.belmero.dialog.Setting;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.belmero.car.imeservice.IMEService;
import com.belmero.car.keyboard.R;

import app.attrs.ImeFlags;

import keyboard.view.PreferenceStore;
import keyboard.view.ViewTool;

import app.compat.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

public class SettingViewContainer extends RelativeLayout {

    /**
     * Shared by every getInstance call, and nothing in this class resets it, so the first inflated
     * view is reused.
     */
    private static SettingViewContainer instance;

    /**
     * The same Context passed to the superclass, used for string and colour lookups.
     */
    private Context context;

    public static SettingViewContainer getInstance(Context context) {
        if (instance == null) {
            instance = (SettingViewContainer) LayoutInflater.from(context).inflate(R.layout.setting_view_container, null);
        }
        return instance;
    }

    public SettingViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * getLayoutParams() is used without a null check, so this must run after the view has layout
     * params, for example once it has been added to a parent.
     */
    public void layoutViews() {
        // The width is 48% of getLayoutWidth(), and the start and end margins split the remaining
        // screen width evenly, e.g. screen 1920 and layout width 1000 give width 480 and margins
        // 720.
        getLayoutParams().width = (int) (ViewTool.getLayoutWidth() * 0.48f);
        // Height is 6.18 key heights, e.g. key height 100 gives 618.
        getLayoutParams().height = (int) ((ViewTool.getDefaultKeyHeight() * 6.18f));

        final int leftMargin = (int) ((ViewTool.getScreenWidth(this.getContext()) - ViewTool.getLayoutWidth() * 0.48f) / 2);
        // Used for both top and bottom, e.g. key height 100 gives 260.
        final int topMargin = (int) (ViewTool.getDefaultKeyHeight() * 2.6f);
        final ViewGroup.LayoutParams params = getLayoutParams();
        // Margins are applied only under FrameLayout params; with any other params type the width
        // and height above still hold but no margins are set.
        if (params instanceof FrameLayout.LayoutParams) {
            final FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) params;

            frameLayoutParams.topMargin = topMargin;
            frameLayoutParams.bottomMargin = topMargin;
            frameLayoutParams.setMarginStart(leftMargin);
            frameLayoutParams.setMarginEnd(leftMargin);
            this.setLayoutParams(frameLayoutParams);
        }

        // Every day or night resource here is chosen from ImeFlags.nightMode when this runs, so
        // call layoutViews again after the mode changes.
        this.setBackgroundResource(ImeFlags.nightMode ?
                R.drawable.switch_language_view_rounded_background_night : R.drawable.switch_language_view_rounded_background_day);

        //Setting
        final TextView settingTitle = (TextView) findViewById(R.id.setting_title);
        settingTitle.setText(context.getString(R.string.activity_main_setting_title));
        // Title size is 41.2% of key height in pixels, cast to int, e.g. key height 100 gives 41.
        settingTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (ViewTool.getDefaultKeyHeight() * 0.412f));
        settingTitle.setTextColor(ContextCompat.getColor(this.getContext(),
                ImeFlags.nightMode ? R.color.language_switch_text_color_night : R.color.language_switch_text_color_day));

        final TextView previewTextView = (TextView) findViewById(R.id.preview_main_title);
        final TextView previewTextView2 = (TextView) findViewById(R.id.preview_subtitle);
        previewTextView.setText(context.getString(R.string.personal_setting_preview_title));
        previewTextView2.setText(context.getString(R.string.preference_personal_setting_category));

        final TextView languageTextView = (TextView) findViewById(R.id.language_main_title);
        final TextView languageTextView2 = (TextView) findViewById(R.id.language_subtitle);
        languageTextView.setText(context.getString(R.string.language_setting_title));
        languageTextView2.setText(context.getString(R.string.preference_language_setting_category));

        final TextView aboutTextView = (TextView) findViewById(R.id.about_main_title);
        final TextView aboutTextView2 = (TextView) findViewById(R.id.about_subtitle);
        aboutTextView.setText(context.getString(R.string.ime_about_title));
        aboutTextView2.setText(context.getString(R.string.preference_about_category));

        // Each row's main title and subtitle get the same day or night colour lists and sizes from
        // styleTitles.
        styleTitles(previewTextView, previewTextView2);
        styleTitles(languageTextView, languageTextView2);
        styleTitles(aboutTextView, aboutTextView2);

        final Switch previewSwitch = (Switch)findViewById(R.id.preview_switch);
        // Preview defaults to on when the preference has never been written.
        final boolean switchState = PreferenceStore.getBoolean(this.getContext(), "ime_setting_preview_preference_key", true);

        previewSwitch.setThumbDrawable(ContextCompat.getDrawable(this.getContext(), ImeFlags.nightMode ?
                R.drawable.selector_setting_switch_thumb_night : R.drawable.selector_setting_switch_thumb_day));
        previewSwitch.setTrackDrawable(ContextCompat.getDrawable(this.getContext(), ImeFlags.nightMode ?
                R.drawable.selector_setting_switch_track_night : R.drawable.selector_setting_switch_track_day));

        // The listener is attached later in this call, so applying the stored value here does not
        // run onPreviewToggled through it.
        previewSwitch.setChecked(switchState);

        previewSwitch.setOnCheckedChangeListener(this::onPreviewToggled);

        ImageView iconImageView = (ImageView) findViewById(R.id.close_setting);
        Drawable imageDrawable = ResourcesCompat.getDrawable(this.getContext().getResources(), ImeFlags.nightMode ? R.drawable.dark_cancel : R.drawable.light_cancel, null );
        iconImageView.setImageDrawable(imageDrawable);
        // The close icon only dismisses the popup, and the cached instance stays for reuse.
        iconImageView.setOnClickListener(SettingViewContainer::onCloseClick);

        View previewLayout = findViewById(R.id.preview_layout);
        View languageLayout = findViewById(R.id.language_layout);
        View aboutLayout = findViewById(R.id.about_layout);

        previewLayout.setBackgroundResource(ImeFlags.nightMode ?
                R.drawable.setting_view_title_background_night : R.drawable.setting_view_title_background_day);
        languageLayout.setBackgroundResource(ImeFlags.nightMode ?
                R.drawable.setting_view_title_background_night : R.drawable.setting_view_title_background_day);
        aboutLayout.setBackgroundResource(ImeFlags.nightMode ?
                R.drawable.setting_view_title_background_night : R.drawable.setting_view_title_background_day);

        // No click handler is set on the preview row here, so preview changes come from the switch
        // listener.
        languageLayout.setOnClickListener(this::onLanguageClick);
        aboutLayout.setOnClickListener(this::onAboutClick);

    }

    /**
     * Saves the new state under the same key that layoutViews reads, then tells the controller, so
     * the next layoutViews shows the switch as it was left.
     */
    private void onPreviewToggled( CompoundButton compoundButton, boolean enable) {
        PreferenceStore.putBoolean(this.getContext(), "ime_setting_preview_preference_key", enable);
        IMEService.imeController.setPreviewEnabled(enable);
    }

    private static void onCloseClick(View view) {
        IMEService.imeController.dismissSettingPopup();
    }

    /**
     * Opens or closes the language popup first and then dismisses this settings popup.
     */
    private void onLanguageClick(View view) {
        IMEService.imeController.toggleLanguageSettingPopup(context);
        IMEService.imeController.dismissSettingPopup();
    }

    /**
     * Unlike the language row, this leaves the settings popup open.
     */
    private void onAboutClick(View view) {
        IMEService.imeController.toggleCopyrightPopup(context);
    }

    /**
     * Sets the main title at 25% and the subtitle at 22% of key height in pixels, e.g. key height
     * 100 gives 25 and 22.
     */
    private void styleTitles(TextView textView, TextView textView2) {
        textView.setTextColor(ContextCompat.getColorStateList(context,
                ImeFlags.nightMode ? R.color.setting_title_text_color_night : R.color.setting_title_text_color_day));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (ViewTool.getDefaultKeyHeight() * 0.25f));

        textView2.setTextColor(ContextCompat.getColorStateList(context,
                ImeFlags.nightMode ? R.color.setting_subtitle_text_color_night : R.color.setting_subtitle_text_color_day));
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (ViewTool.getDefaultKeyHeight() * 0.22f));
    }
}
