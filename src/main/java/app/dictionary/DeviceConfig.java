/*
 * Holds default values in mutable static fields that DeviceConfigLoader overwrites from the
 * packaged config file, so readers see whichever value was set last.
 */
package app.dictionary;

public class DeviceConfig {

    public static String[] imeNames = {"English_US", "Spanish_ES", "French", "Norwegian", "Portuguese_BR", "Thai", "Indonesian", "Russian", "Hebrew", "Arabic"};

    public static String deviceAttributeNames = "MODEL，BRAND，DEVICE，MANUFACTURER";
    public static String deviceModels = "Geely EX5，GEELYGALAXY，antora1000_e245，SiEngine";
    public static String availableDate = "30001231";
}
