package app.attrs;

/**
 * These are plain mutable statics shared across the whole process.
 */
public class ImeFlags {

    /**
     * This stays 0 until it is assigned.
     */
    public static int displayWidth;
    /**
     * For example, a width of 1000 px scales to 975 px.
     */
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
    public static boolean shiftLocked = false;
    public static boolean capsOn = false;
    public static boolean symbolMode = false;
    public static int keyboardMode = 0;
    public static boolean voiceInput = false;
}
