/*
 * Holds one immutable set of build settings in a shared static slot. The default is disabled and
 * supported, with empty strings and the running SDK level. setConfig replaces the whole object,
 * and getInstance returns whichever object was set last. Code holding an older reference keeps the
 * old values.
 */
package app.keyboard;

import android.os.Build;

import app.log.Logger;

public class ImageBuildConfig {

    public static ImageBuildConfig instance = new ImageBuildConfig(false, "", true, "", "", Build.VERSION.SDK_INT);

    public final boolean enabled;
    public final int sdkVersion;
    public final String versionName;
    public final boolean supported;
    public final String buildTag;
    public final String availableDate;

    ImageBuildConfig(boolean enabled, String availableDate, boolean supported, String versionName, String buildTag, int sdkVersion){
        this.enabled = enabled;
        this.availableDate = availableDate;
        this.supported = supported;
        this.versionName = versionName;
        this.buildTag = buildTag;
        this.sdkVersion = sdkVersion;
    }

    public static ImageBuildConfig setConfig(boolean enabled, String availableDate, boolean supported, String versionName, String buildTag, int sdkVersion){
        Logger.debug("Tool", "ImageBuildConfig set AVAILABLE_DATE:" + availableDate);
        // Every field is final, so changing any setting means building and storing a new object
        // here.
        return ImageBuildConfig.instance = new ImageBuildConfig(enabled, availableDate, supported, versionName, buildTag, sdkVersion);
    }

    public static ImageBuildConfig getInstance(){
        return instance;
    }
}
