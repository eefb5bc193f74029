/*
 * Tracks the last seen screen size, night mode, locale and hardware-keyboard state, and notifies a
 * ConfigListener when updateConfig finds a difference. Each check compares the new value with the
 * stored one, calls the listener on a mismatch, then stores the new value. The locale is also
 * saved in shared preferences, so a change can be noticed across restarts. The shared instance
 * starts with a no-op ConfigListener, so its notifications do nothing until listener is replaced.
 */
package app.keyboard;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.inputmethodservice.InputMethodService;

import java.util.Locale;

import app.log.Logger;

public class SystemConfig {
    /**
     * Preference key for the last reported locale.
     */
    private final String localeKey = "locale_value";
    public boolean isHardKeyboard;
    public boolean isNightMode;
    private int screenWidthDp;
    private int screenHeightDp;
    private String locale = "";
    /**
     * Created with no context or service, so the stored values start at 0, false and "". The first
     * updateConfig therefore always reports a display change; the locale is compared with the
     * saved one.
     */
    private static SystemConfig instance = new SystemConfig(null, null, new ConfigListener());

    ConfigListener listener;

    public static SystemConfig getInstance() {
        if(instance == null){
            Logger.logError("SystemConfigTool","Need init SystemConfigTool!!!!");
        }
        return instance;
    }

    /**
     * Both arguments may be null; the night-mode and keyboard fields then keep their default of
     * false.
     */
    private SystemConfig(Context context, InputMethodService ims, ConfigListener listener) {
        Logger.info("SystemConfigTool","SystemConfigTool init");
        this.listener = listener;
        if(context != null)
            this.locale = PrefsUtil.getString(context,localeKey,"");

        if(ims != null) {
            this.isNightMode = isNightModeFlag(ims.getResources().getConfiguration().uiMode);
            this.isHardKeyboard = hasHardKeyboard(ims.getResources().getConfiguration());
        }

    }

    private void checkHardKeyboard(final Configuration configuration) {
        boolean hardKbdCheck = hasHardKeyboard(configuration);
        // The listener runs before the field is updated, so during the callback isHardKeyboard
        // still holds the old state.
        if (isHardKeyboard != hardKbdCheck) {
            Logger.info("SystemConfigTool","Hard keyboard change: " + isHardKeyboard + " -> " + hardKbdCheck);
            listener.onHardKeyboardChanged(hardKbdCheck);
        }
        isHardKeyboard = hardKbdCheck;
    }

    private void checkNightMode(int uiMode) {
        boolean isNightModeFlag = isNightModeFlag(uiMode);
        if (isNightMode != isNightModeFlag) {
            Logger.info("SystemConfigTool","Display night mode change " + isNightMode + " -> " + isNightModeFlag);
            listener.onNightModeChanged(isNightModeFlag);
        }
        isNightMode = isNightModeFlag;
    }

    private void checkDisplayDpi(final Configuration configuration) {
        // A change in either dimension counts, including a rotation that swaps them.
        if ((configuration.screenWidthDp != screenWidthDp)
                || (configuration.screenHeightDp != screenHeightDp)) {
            Logger.info("SystemConfigTool","Display DPI change: ("
                    + screenWidthDp + "," + screenHeightDp + ")"
                    + " -> (" + configuration.screenWidthDp + "," + configuration.screenHeightDp + ")");
            listener.onDisplayChanged();
        }
        screenWidthDp = configuration.screenWidthDp;
        screenHeightDp = configuration.screenHeightDp;
    }

    /**
     * Falls back to the saved preference when the in-memory locale is empty, so after a restart a
     * change is reported only against the last saved locale. Example: saved "en_US" and current
     * "fr_FR" notifies with "fr_FR" and saves it. Exceptions are logged and swallowed.
     */
    public void checkLocale(Context context) {
        try {
            String currentLocale = readLocale(context);
            if (locale.isEmpty())
                locale = PrefsUtil.getString(context,localeKey,"");
            if (!currentLocale.equals(locale)) {
                Logger.info("SystemConfigTool","Local change " + locale + " -> " + currentLocale);
                listener.onLocaleChanged(currentLocale);
                PrefsUtil.saveString(context,localeKey,currentLocale);
            }
            locale = currentLocale;

        } catch (Exception e) {
            Logger.logException("SystemConfigTool", e);
        }
    }

    /**
     * This order is the order in which callbacks reach the listener: display, night mode, locale,
     * then keyboard. Returns this for chaining.
     */
    public SystemConfig updateConfig(Context context, Configuration configuration) {
        Logger.debug("SystemConfigTool","update config");
        checkDisplayDpi(configuration);
        checkNightMode(configuration.uiMode);
        checkLocale(context);
        checkHardKeyboard(configuration);
        Logger.debug("SystemConfigTool","update config finish");
        return this;
    }

    private boolean isNightModeFlag(int flags) {
        return ((flags & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES);
    }

    private boolean hasHardKeyboard(Configuration configuration) {
        // A keyboard counts only when the device reports keys and they are not marked hidden.
        return configuration.keyboard != Configuration.KEYBOARD_NOKEYS
                && configuration.hardKeyboardHidden
                != Configuration.HARDKEYBOARDHIDDEN_YES;
    }

    /**
     * Returns language and country joined by '_', such as "en_US"; a locale without a country
     * gives "en_". On any exception it returns "en_US".
     */
    private String readLocale(Context context) {
        try {
            Resources resources = context.getResources();
            Configuration configuration = resources.getConfiguration();
            Locale loc = configuration.getLocales().get(0);
            return loc.getLanguage()+"_"+loc.getCountry();
        } catch (Exception e) {
            Logger.logException("SystemConfigTool",e);
            return "en_US";
        }
    }

}
