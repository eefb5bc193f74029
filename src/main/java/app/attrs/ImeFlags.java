/*
 * Holds input-method state as public static fields that any class in the process can read or
 * assign directly. The initializers are the only defaults: each value stays as written here until
 * some code overwrites it. Nothing here ties related fields together.
 */
package app.attrs;

public class ImeFlags {

    /**
     * Has no initializer, so it reads 0 until some code stores a width.
     */
    public static int displayWidth;
    public static float scaleFactor = 0.975f;
    public static boolean composing = false;
    public static boolean candidatesShown = false;
    public static boolean keyboardShown = false;
    public static int inputType = 0;
    public static boolean soundEnabled = true;
    public static boolean vibrationEnabled = false;
    public static boolean landscape = false;
    public static boolean fullscreen = false;
    public static boolean nightMode = false;
    public static boolean passwordInput = false;
    public static boolean autoCommit = true;
    /**
     * shiftLocked, capsLock and capsLockOn are three separate fields with no link between them, so
     * setting one leaves the others unchanged.
     */
    public static boolean shiftLocked = false;
    public static boolean capsOn = false;
    public static boolean symbolMode = false;
    public static int keyboardMode = 0;
    public static boolean voiceInput = false;
    public static boolean capsLock = false;
    public static boolean shifted = false;
    public static int languageValue = 0;
    public static boolean isPredicting = false;
    /**
     * Starts false while predictionDefault starts true; nothing here copies one into the other.
     */
    public static boolean predictionOn = false;
    public static boolean predictionDefault = true;
    public static boolean licenseValid = false;
    public static int imeOptions = 0;
    public static boolean qwertyMode = true;
    public static boolean multitapMode = false;
    public static boolean directInput = false;
    public static boolean literalComposing = false;
    public static boolean layoutFlag = false;
    public static int layoutState = 0;
    public static boolean gmailAppActive = false;
    public static boolean specialKeyEnabled = false;
    public static boolean dimSpecialKey = false;
    public static boolean shiftSwitchesLayout = true;
    public static boolean highlightLocked = false;
    public static int keyboardPosition = 0;
    public static boolean showCandidatesView = true;
    public static boolean convertChinese = false;
    public static boolean capsLockOn = false;
    /**
     * The three modifier flags start false, so no modifier counts as pressed until code sets one.
     */
    public static boolean ctrlPressed = false;
    public static boolean shiftPressed = false;
    public static boolean altPressed = false;
}
