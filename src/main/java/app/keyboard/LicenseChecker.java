/*
 * Decides whether the keyboard may run by combining the build type from system properties, a
 * license marker and dates kept in LicenseStore, and the expiry and device rules in
 * ImageBuildConfig. checkLicense is the entry point: it re-reads the build type and skips all
 * checks for a test property or an enabled config. Otherwise it checks the stored marker, records
 * first-run dates or checks the period through isWithinAvailablePeriod, and finally checks the
 * device through isDeviceMismatch and matchesDevice. Dates are kept as zero-padded "yyyyMMdd
 * HH:mm" strings, so comparing them as strings orders them in time. One shared instance is reached
 * through getInstance.
 */
package app.keyboard;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import app.log.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Singleton holding the build type and the license and device checks, all read from system
 * properties, ImageBuildConfig and LicenseStore.
 */
public class LicenseChecker {
    /**
     * Constant names follow the property values, except that user_debug stands for "userdebug".
     */
    public enum BuildType {
        user, user_debug, eng,
    }

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static LicenseChecker instance = new LicenseChecker();
    /**
     * Set once at construction and overwritten on every checkLicense call.
     */
    public BuildType buildType = detectBuildType();

    /**
     * Any property value other than "userdebug" or "eng", including a failed read that yields the
     * default, maps to user.
     */
    private BuildType detectBuildType() {
        BuildType type = BuildType.user;

        try {
            String _type = getSystemProperty("ro.product.build.type", "user");
            if (_type.equals("userdebug")) {
                type = BuildType.user_debug;
            } else if (_type.equals("eng")) {
                type = BuildType.eng;
            }
        } catch (Exception e) {
            Logger.logException("Tool", e);
        }

        return type;
    }

    /**
     * Uses reflection because android.os.SystemProperties is not part of the public SDK. Every
     * failure is logged and the caller's default is returned, so callers never see an exception
     * from this method.
     */
    public static String getSystemProperty(String key, String def) {
        String value = def;
        try {
            Method get =
                    Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            // The receiver is null because SystemProperties.get is static.
            value = (String) get.invoke(null, key, def);
            Logger.info("Tool", "SystemProperties get :" + key + ":" + value);

        } catch (NoSuchMethodException nsme) {
            Logger.logError("Tool", "SystemProperties() NoSuchMethodException");
        } catch (IllegalArgumentException iae) {
            Logger.logError("Tool", "SystemProperties() IllegalArgumentException");
        } catch (IllegalAccessException ie) {
            Logger.logError("Tool", "SystemProperties() IllegalAccessException");
        } catch (InvocationTargetException ite) {
            Logger.logError("Tool", "SystemProperties() InvocationTargetException");
        } catch (Exception e) {
            Logger.logError("Tool", "SystemProperties() Exception");
        }
        return value;

    }

    public String getNowDate() {
        // Locale.US keeps the digits ASCII whatever the device locale, which the string
        // comparisons against stored dates rely on.
        SimpleDateFormat dateFormater = new SimpleDateFormat("yyyyMMdd HH:mm", Locale.US);
        Date curDate = new Date(System.currentTimeMillis()); // 獲取當前時間
        String str = dateFormater.format(curDate);
        Logger.debug("Tool", "getNowDate:" + str);
        return str;
    }

    /**
     * Returns an empty string when the package lookup fails; versionName from PackageInfo can
     * itself be null.
     */
    public String getVersionName(Context context) {
        String version = "";
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;

        } catch (NameNotFoundException e) {
            Logger.logErrorWithException("Tool", "getVersionName", e);
        }
        return version;
    }

    /**
     * Returns true only while the current time is at or before the end of the license period; any
     * ParseException returns false.
     */
    boolean isWithinAvailablePeriod(Context context) {
        Logger.debug("Tool", "check time...");
        SimpleDateFormat dateFormater = new SimpleDateFormat("yyyyMMdd HH:mm", Locale.US);
        String activatedDate = null;
        boolean isActivatedDays = true;
        Calendar nowDay;
        try {
            LicenseStore prefs = new LicenseStore(context);
            Logger.debug("Tool",
                    "AVAILABLE_DATE:" + ImageBuildConfig.getInstance().availableDate);

            // Unless availableDate holds that fixed value, a current time that sorts before the
            // last saved ProgressiveDate means the clock was set back, and the check fails at
            // once.
            if (!ImageBuildConfig.getInstance().availableDate.equals("30001231")) {
                String progressiveDate =
                        prefs.readValue(LicenseStore.RecordType.ProgressiveDate);
                String now = getNowDate();
                if (now.compareTo(progressiveDate) < 0) {
                    Logger.debug("Tool", "day is back...false");
                    return false;
                }
            }

            // An 8-character availableDate is read as an absolute yyyyMMdd end date, valid to
            // 23:59 that day. Any other length counts the period from the stored activation date
            // instead.
            if (ImageBuildConfig.getInstance().availableDate.length() == 8) {
                isActivatedDays = false;
                activatedDate = ImageBuildConfig.getInstance().availableDate + " 23:59";
            } else {
                activatedDate = prefs.readValue(LicenseStore.RecordType.ActivatedDate);
            }
            Logger.debug("Tool", "activatedDate:" + activatedDate);

            // today is taken before nowDay is reused to hold the period end.
            nowDay = Calendar.getInstance();
            long today = nowDay.getTimeInMillis();

            // An empty or malformed date string throws ParseException here, which ends in a false
            // result.
            nowDay.setTime(dateFormater.parse(activatedDate));
            if (isActivatedDays) {
                // A value of 3 or more characters (but not 8) gives a fixed 90 days. A shorter one
                // is parsed as a day count, e.g. "30" adds 30 days to the activation date. A
                // non-numeric short value throws NumberFormatException, which leaves this method.
                if (ImageBuildConfig.getInstance().availableDate.length() >= 3) {
                    nowDay.add(Calendar.DATE, 90);
                } else {
                    nowDay.add(Calendar.DATE,
                            Integer.parseInt(ImageBuildConfig.getInstance().availableDate));
                }
            }
            long availableTime = nowDay.getTimeInMillis();
            Logger.debug("Tool", "today:" + today + ", availableTime:" + availableTime);
            // Inclusive, so a time exactly at the end still counts as available.
            if (today <= availableTime) {
                Logger.debug("Tool", "isAvailable false");
                return true;
            }
        } catch (ParseException e) {
            Logger.logError("Tool", "isAvailable() ParseException");
        }
        Logger.debug("Tool", "isAvailable error false");
        return false;

    }

    /**
     * With either config field empty, no device rule applies and the result is false.
     */
    public boolean isDeviceMismatch() {
        if (!TextUtils.isEmpty(ImageBuildConfig.getInstance().versionName)
                && !TextUtils.isEmpty(ImageBuildConfig.getInstance().buildTag)) {
            if (!matchesDevice(ImageBuildConfig.getInstance().versionName,
                    ImageBuildConfig.getInstance().buildTag)) {
                Logger.warning("Tool", "Device does not match!");
                Logger.logError("Tool", "###Available Check 05.");
                return true;
            }
        }
        return false;
    }

    /**
     * adfaString lists field names and deviceStr lists accepted patterns. Each pattern is an exact
     * value, "ab*" for a prefix or "*ab" for a suffix. For example, fields "MODEL" and pattern
     * "AB-*" match a model "AB-12". The first field value matching any pattern returns true.
     */
    boolean matchesDevice(String adfaString, String deviceStr) {
        String str;
        String str_device;
        String str_product;
        String str_brand;
        String str_manufacturer;

        str = "";
        str_device = "";
        str_product = "";
        str_brand = "";
        str_manufacturer = "";
        // Splits on the fullwidth comma "，", so ASCII commas do not separate entries.
        String[] deviceArry = adfaString.split("，");

        for (String s : deviceArry)
            try {

                if (s.equals("MODEL")) {

                    str = getSystemProperty("ro.product.model", "unknown");
                } else if (s.equals("DEVICE")) {

                    str_device = getSystemProperty("ro.product.device", "unknown");
                } else if (s.equals("PRODUCT")) {

                    str_product = getSystemProperty("ro.product.name", "unknown");
                } else if (s.equals("BRAND")) {

                    str_brand = getSystemProperty("ro.product.brand", "unknown");
                } else if (s.equals("MANUFACTURER")) {

                    str_manufacturer = getSystemProperty("ro.product.manufacturer", "unknown");
                }

                // Logged once per listed entry, recognised or not.
                Logger.warning("Tool", "isDeviceModel() at SystemProperties");
            } catch (Exception ignored) {
                Logger.logError("Tool", "isDeviceModel() Exception");
            }
        String[] bundleArry = deviceStr.split("，");
        // An unknown field name keeps the value of the previous field
        String key = "";
        for (String s1 : deviceArry) {

            if (s1.equals("MODEL")) {
                key = str;
            } else if (s1.equals("DEVICE")) {
                key = str_device;
            } else if (s1.equals("PRODUCT")) {
                key = str_product;
            } else if (s1.equals("BRAND")) {
                key = str_brand;
            } else if (s1.equals("MANUFACTURER")) {
                key = str_manufacturer;
            }
            // Patterns are tried in order for each field, and any single match is enough.
            for (String s2 : bundleArry) {
                if (s2 != null) {
                    if (key.equals(s2)) {
                        return true;
                    }

                    // The suffix-star test comes first and every star is stripped, so "*ab*" is
                    // treated as the prefix "ab".
                    if (s2.endsWith("*")) {
                        if (key.startsWith(s2.replace("*", ""))) {
                            return true;
                        }
                    } else if (s2.startsWith("*") && key.endsWith(s2.replace("*", ""))) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns true when the license or device checks fail, and false when they pass or are
     * skipped. Steps run in order: build type refresh, test-property skip, config skip, marker,
     * dates, then device.
     */
    public boolean checkLicense(Context context) {
        boolean reAuthenticationRequired = false;

        buildType = detectBuildType();

        if (isInternalTestEnv()) {
            Toast.makeText(context, "Internal testing environment!", Toast.LENGTH_SHORT).show();
        } else {
            // An enabled config bypasses every check and the method returns false.
            if (ImageBuildConfig.getInstance().enabled) {
                Logger.info("Tool", "It is debug not IME lock");
            } else {
                // Result reported when an exception interrupts the checks
                boolean checkFailed = true;
                try {
                    LicenseStore prefs = new LicenseStore(context);

                    String kcntlVal = prefs.readValue(LicenseStore.RecordType.DefaultValue);
                    // A wrong marker leaves checkFailed true and skips the date checks, but the
                    // device check below still runs.
                    if (!kcntlVal.equals("kika-license")) {
                        Toast.makeText(context, "License failed.", Toast.LENGTH_SHORT).show();
                        Log.i("Tool", "###Available Check 01.");
                    } else {
                        String activateDate = prefs.readValue(LicenseStore.RecordType.ActivatedDate);
                        Logger.debug("Tool", "VersionCheckTimeExpired:"
                                + ImageBuildConfig.getInstance().supported + "activatedDate:"
                                + activateDate.length());
                        // An empty activation date marks the first run. Both dates are set to now,
                        // so the later clock-rollback test has a baseline.
                        if (activateDate.length() == 0) {
                            // (1) - A device initial run (not only initial install)
                            String nowDate = getNowDate();
                            prefs.saveValue(LicenseStore.RecordType.ActivatedDate, nowDate);
                            prefs.saveValue(LicenseStore.RecordType.ProgressiveDate, nowDate);
                            checkFailed = false;
                            Logger.info("Tool", "###Available Check 02.");
                        } else if (ImageBuildConfig.getInstance().supported
                                && (!isWithinAvailablePeriod(context))) {
                            // (2) - Check the license period
                            Toast.makeText(context, "Unavailable: Expired!", Toast.LENGTH_SHORT).show();
                            Logger.logError("Tool", "###Available Check 03.");
                        } else {
                            // Still in the period, renew _PROGRESSIVE_DATE field with
                            // now.
                            prefs.saveValue(LicenseStore.RecordType.ProgressiveDate, getNowDate());
                            checkFailed = false;
                            Logger.logError("Tool", "###Available Check 04.");
                        }
                    }

                    // Runs whatever the date outcome; it can only turn a pass into a failure.
                    if (isDeviceMismatch()) {
                        checkFailed = true;
                        Toast.makeText(context, "Device does not match!", Toast.LENGTH_SHORT)
                                .show();
                    }
                    // Returning here means the final return is reached only through the skip paths
                    // or an exception.
                    return checkFailed;
                } catch (Exception e) {
                    // An exception after checkFailed was cleared returns false, while an earlier
                    // one returns true.
                    reAuthenticationRequired = checkFailed;
                    Logger.logError("Tool", e.getMessage());
                }
            }
        }

        return reAuthenticationRequired;
    }

    public static LicenseChecker getInstance() {
        return instance;
    }

    /**
     * Only the value "1" counts, and the empty default never matches, so a failed read means not a
     * test environment.
     */
    private boolean isInternalTestEnv() {
        if (getSystemProperty("com.kika.ime.debug", "").equals("1"))
            return true;
        else
            return false;
    }
}
