/*
 * Keeps an ordered list of language codes and picks the next enabled one to cycle to.
 * getNextLanguageName searches forward from the current entry, wraps round to the start, and
 * otherwise falls back to the ime_language_english_name string resource when
 * LanguageManager.usingLanguageAttributes.localeCountry is "US", or ime_language_english_uk_name
 * for any other country. Callers fill the list with add and clear, and sortLanguages orders it by
 * display name.
 */
package com.belmero.car.imeservice;

import android.content.Context;
import android.util.Log;

import com.belmero.car.keyboard.R;

import keyboard.view.PreferenceStore;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public class LanguageList {

    private final Context context;
    /**
     * Public and mutable; its order is the cycling order used by getNextLanguageName.
     */
    public List<String> languages;

    public LanguageList(Context context) {
        languages = new ArrayList<String>();
        this.context = context;
    }

    /**
     * Example: list [a, b, c], current b, enabled {a}: the forward loop checks c (not enabled),
     * the wrap loop checks a and returns it. The current entry is never returned, so if it is the
     * only enabled one the English fallback is returned, which may not be in the list.
     */
    public String getNextLanguageName(String currentLanguage) {
        int currentIndex = languages.indexOf(currentLanguage);
        // An unknown current language goes straight to the fallback without reading the enabled
        // set.
        if (currentIndex == -1) {
            Log.w("IMELanguagesList", "getNextLanguageName() failure!");
            if (LanguageManager.usingLanguageAttributes.localeCountry.equals("US")) {
                return context.getResources().getString(R.string.ime_language_english_name);
            } else {
                return context.getResources().getString(R.string.ime_language_english_uk_name);
            }
        }
        Set<String> enabledLanguageSet = PreferenceStore.getEnabledLanguages(context);
        for (int i = currentIndex + 1; i < languages.size(); i++) {
            if (enabledLanguageSet.contains(languages.get(i))) {
                return languages.get(i);
            }
        }
        // Stops before currentIndex so the wrap does not come back to the current entry.
        for (int i = 0; i < currentIndex; i++) {
            if (enabledLanguageSet.contains(languages.get(i))) {
                return languages.get(i);
            }
        }
        // Reached only when no other enabled language is in the list.
        if (LanguageManager.usingLanguageAttributes.localeCountry.equals("US")) {
            return context.getResources().getString(R.string.ime_language_english_name);
        } else {
            return context.getResources().getString(R.string.ime_language_english_uk_name);
        }
    }

    public void add(String language) {
        languages.add(language);
    }

    public void clear() {
        languages.clear();
    }

    public int indexOfLanguage(String language) {
        return languages.indexOf(language);
    }

    /**
     * Sorts in place with String.compareTo on display names, which is case-sensitive; List.sort is
     * stable, so entries with equal names keep their order. Display names are looked up again on
     * every comparison.
     */
    public void sortLanguages() {
        languages.sort(new Comparator<String>() {

            @Override
            public int compare(String primary, String secondary) {
                return LanguageManager.getLanguageDisplayName(context, primary).compareTo(LanguageManager.getLanguageDisplayName(context, secondary));
            }
        });
    }
}
