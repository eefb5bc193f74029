/*
 * Shows every language in DeviceConfig.imeNames as a vertical list in the language settings panel,
 * each row marked with whether it is enabled. initList must run after the view has been inflated
 * with its setting_language_list child, as LanguageSettingViewContainer.applyLayout does. It sets
 * up a LinearLayoutManager, themes the scrollbar for night or day, and gives a list of
 * LanguageItem rows to LanguageSettingAdapter.
 */
package com.belmero.dialog.LanguageSetting;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belmero.car.imeservice.LanguageManager;
import com.belmero.car.keyboard.R;

import keyboard.view.PreferenceStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.attrs.ImeFlags;

import androidx.core.content.res.ResourcesCompat;

import app.dictionary.DeviceConfig;

public class LanguageSettingView extends LinearLayout {

    private LanguageSettingAdapter adapter;
    private RecyclerView languageList;
    private LinearLayoutManager layoutManager;

    public LanguageSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds a new layout manager and adapter on every call, so each call re-reads
     * DeviceConfig.imeNames and the enabled set.
     */
    public void initList() {
        languageList = findViewById(R.id.setting_language_list);

        // The scrollbar drawable setters exist only from API 29; earlier versions keep the default
        // scrollbar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            languageList.setVerticalScrollbarThumbDrawable(ResourcesCompat.getDrawable(getContext().getResources(), ImeFlags.nightMode ? R.drawable.scrollbar_thumb_background_night : R.drawable.scrollbar_thumb_background_day, null));
            languageList.setVerticalScrollbarTrackDrawable(ResourcesCompat.getDrawable(getContext().getResources(), ImeFlags.nightMode ? R.drawable.scrollbar_track_background_night : R.drawable.scrollbar_track_background_day, null));
        }

        // Clears the no-draw flag so the list's own draw pass runs.
        languageList.setWillNotDraw(false);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        languageList.setLayoutManager(layoutManager);

        Set<String> enabledLanguages = PreferenceStore.getEnabledLanguages(getContext());
        List<LanguageItem> languages = new ArrayList<>();
        for (String name : DeviceConfig.imeNames) {
            // A null enabled set marks every language enabled; otherwise only members of the set
            // are marked.
            languages.add(new LanguageItem(name, LanguageManager.getLanguageDisplayName(getContext(), name), (enabledLanguages == null || enabledLanguages.contains(name)) ? true : false));
        }
        adapter = new LanguageSettingAdapter(getContext(), languages);
        languageList.setAdapter(adapter);
        // With no item animator, row changes redraw without change animations.
        languageList.setItemAnimator(null);
    }
}
