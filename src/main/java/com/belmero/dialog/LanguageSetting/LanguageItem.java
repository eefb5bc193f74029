/*
 * Holds one row of the language settings list: name is the key its setting is stored under,
 * displayName the text shown, and enabled the only field that can change.
 */
package com.belmero.dialog.LanguageSetting;

/**
 * A language of the language setting panel, and whether it is switched on.
 */
public class LanguageItem {
    private final String name;
    private final String displayName;
    private boolean enabled;

    public LanguageItem(String name, String displayName, boolean enabled) {
        this.name = name;
        this.displayName = displayName;
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
