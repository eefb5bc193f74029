/*
 * Holds process-wide audio state: the last AudioManager passed in, whether one is present, and an
 * on/off switch that starts enabled.
 */
package app.keyboard;

import android.media.AudioManager;

public class AudioHelper {
    private static boolean audioAvailable = false;
    private static boolean audioEnabled = true;
    private static AudioManager audioManager = null;

    public static void setAudioManager(AudioManager audioManager) {
        AudioHelper.audioManager = audioManager;
        audioAvailable = audioManager != null;
    }

    public static void setAudioEnabled(boolean enabled) {
        audioEnabled = enabled;
    }
}
