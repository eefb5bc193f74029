/*
 * Checks how the keyboard reacts to platform state and events: the system locale choosing the
 * language when none is stored, a locale-change broadcast, night-mode themes, the
 * close-system-dialogs broadcast, and the device configuration file that sets the language list.
 * Qualifiers are set through Robolectric before a driver starts, so the service is created under
 * them.
 */
package com.belmero.car.imeservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.InputType;

import com.belmero.car.keyboard.R;
import com.belmero.keyboard.BaseKeyboard;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import app.dictionary.DeviceConfig;
import app.dictionary.DeviceConfigLoader;

@RunWith(RobolectricTestRunner.class)
public class SystemEventsTest {

    /**
     * A new directory for each test, removed afterwards, holds the configuration file.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void withNoStoredLanguageTheSystemLocaleChoosesIt() throws Exception {
        // No language preference is written here, so the de-DE locale decides the layout.
        RuntimeEnvironment.setQualifiers("+de-rDE");
        assertEquals("GERMAN_QWERTY_PAGE1", ImeDriver.startLicensed(InputType.TYPE_CLASS_TEXT).layoutName());
    }

    @Test
    public void swissFrenchLocaleChoosesSwissFrench() throws Exception {
        RuntimeEnvironment.setQualifiers("+fr-rCH");
        assertEquals("FRENCH_SWISS_QWERTY_PAGE1", ImeDriver.startLicensed(InputType.TYPE_CLASS_TEXT).layoutName());
    }

    @Test
    public void aLocaleChangeSwitchesTheLanguage() throws Exception {
        ImeDriver ime = ImeDriver.startLicensed(InputType.TYPE_CLASS_TEXT);
        // The locale changes after the start. The broadcast tells the service, and restartInput
        // makes it show its layout on the field again.
        RuntimeEnvironment.setQualifiers("+ru-rRU");
        ime.service.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        ime.idle();
        ime.restartInput();
        assertEquals("RUSSIAN_QWERTY", ime.layoutName());
    }

    @Test
    public void nightModeThemesKeysBarAndPanels() throws Exception {
        RuntimeEnvironment.setQualifiers("+night");
        ImeDriver ime = ImeDriver.startLicensed(InputType.TYPE_CLASS_TEXT);
        // The theme ids are static and are read after a start under the qualifier.
        assertEquals(R.drawable.selector_key_background_night, BaseKeyboard.ThemeResIds.keyBackground);
        assertEquals(R.drawable.shape_candidate_background_night, BaseKeyboard.ThemeResIds.candidateBackground);
        assertEquals(R.drawable.shape_keyboard_background_night, BaseKeyboard.ThemeResIds.keyboardBackground);
        // A second start under notnight must put the static ids back to day.
        RuntimeEnvironment.setQualifiers("+notnight");
        ImeDriver day = ImeDriver.startLicensed(InputType.TYPE_CLASS_TEXT);
        assertEquals(R.drawable.selector_key_background_day, BaseKeyboard.ThemeResIds.keyBackground);
    }

    @Test
    public void closingSystemDialogsClosesTheLanguagePanel() throws Exception {
        ImeDriver ime = ImeDriver.startLicensed(InputType.TYPE_CLASS_TEXT);
        // A long press on the language key opens the language switch panel.
        ime.press("LONG:EARTH");
        assertTrue(ime.service.getKeyboardView().getLanguageSwitchPopup().isShowing());
        ime.service.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        ime.idle();
        assertFalse(ime.service.getKeyboardView().getLanguageSwitchPopup().isShowing());
    }

    @Test
    public void theDeviceConfigurationSetsTheLanguageList() throws Exception {
        File dir = folder.newFolder();
        // Writes a file with this name into the directory handed to the loader, holding one line
        // that starts with # and carries the IME_LIST entry. The expected array follows the
        // semicolon-separated value in order.
        Files.write(new File(dir, "libiqqijni.so").toPath(),
                "#{\"Version\":[{\"Config\":\"IME_LIST\",\"Value\":\"English_US;German\"}]}".getBytes());
        new DeviceConfigLoader().loadConfig(RuntimeEnvironment.getApplication(), dir.getPath());
        assertArrayEquals(new String[] {"English_US", "German"}, DeviceConfig.imeNames);
    }
}
