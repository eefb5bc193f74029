/*
 * Tests hardware keys on the on-screen keyboard. The D-pad moves a highlighted key and center
 * types it, and up from the top row moves into the candidate bar. Physical letter keys follow the
 * language in use. The long-press language panel is driven by the D-pad and Enter, and BACK closes
 * only the panel.
 */
package com.belmero.car.imeservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HardwareKeysTest {

    @Test
    public void dpadMovesTheHighlightedKeyAndCenterTypesIt() throws Exception {
        ImeDriver ime = ImeDriver.startLicensed(InputType.TYPE_CLASS_TEXT);
        ime.key(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT);
        // Two steps right leave the highlight on 'w'.
        assertEquals('w', ime.service.getKeyboardView().getKeyboardPressedCode());
        // Center types 'w', right moves to 'e', and center types 'e'.
        ime.key(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("we", ime.text());
        // Down from 'e' reaches 'd'.
        ime.key(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("wed", ime.text());
    }

    @Test
    public void upFromTheTopRowEntersTheCandidateBar() throws Exception {
        ImeDriver ime = ImeDriver.startLicensed(InputType.TYPE_CLASS_TEXT);
        ime.press("w", "h", "e");
        // UP from the top row moves into the bar, and RIGHT selects index 1, which center commits
        // in place of "whe".
        ime.key(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(1, ime.service.candidateView.getCandidateView().getIndexOfCandidateItemWithSelected());
        ime.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("when", ime.text());
    }

    @Test
    public void physicalKeysTypeTheLettersOfTheLanguageInUse() throws Exception {
        ImeDriver ime = ImeDriver.startLicensed(LanguageManager.Language.GERMAN);
        // With German, the physical Y key gives 'z'.
        ime.key(KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_Y);
        assertEquals("az", ime.composing());

        IMEService.imeController.initEngine("Norwegian");
        ime.key(KeyEvent.KEYCODE_SEMICOLON, KeyEvent.KEYCODE_APOSTROPHE);
        // Under Norwegian, semicolon gives ø and apostrophe gives æ, added after the "az" from
        // German.
        assertEquals("azøæ", ime.text());

        IMEService.imeController.initEngine("Turkish");
        ime.press("SHIFT", "SHIFT");
        ime.service.onKeyDown(KeyEvent.KEYCODE_SHIFT_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT));
        ime.key(KeyEvent.KEYCODE_LEFT_BRACKET);
        // With two on-screen SHIFT taps and the hardware shift down, LEFT_BRACKET gives the
        // capital Ğ under Turkish.
        assertEquals("azøæĞ", ime.text());
        ime.press("SHIFT");
    }

    @Test
    public void theLanguagePanelFollowsTheKnobAndBackClosesItOnly() throws Exception {
        ImeDriver ime = ImeDriver.startLicensed(LanguageManager.Language.FRENCH);
        ime.press("LONG:EARTH");
        ime.key(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_ENTER);
        // Two steps down and Enter pick Swiss French page one, and choosing closes the panel.
        assertEquals("FRENCH_SWISS_QWERTY_PAGE1", ime.layoutName());
        assertFalse(ime.service.getKeyboardView().getLanguageSwitchPopup().isShowing());

        ime.press("LONG:EARTH");
        ime.key(KeyEvent.KEYCODE_BACK);
        assertFalse(ime.service.getKeyboardView().getLanguageSwitchPopup().isShowing());
        // BACK closes the panel but leaves the input view shown.
        assertTrue(ime.service.isInputViewShown());
    }
}
