/*
 * No-op callbacks for configuration changes; subclasses override only the events they need.
 */
package app.keyboard;

public class ConfigListener {

    public void onNightModeChanged(final boolean isNightMode){}
    public void onDisplayChanged(){}
    public void onLocaleChanged(String locale){}
    public void onHardKeyboardChanged(boolean mIsAlphabetCapable){}

}
