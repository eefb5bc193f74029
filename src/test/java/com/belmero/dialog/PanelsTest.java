/*
 * Drives the keyboard's popup panels by key presses and taps on their views: the long-press accent
 * popup, the language switch panel and cycle, and the setting panel's preview switch and language
 * list. It also covers the about panel. Popups are reached through the keyboard container, and
 * taps go through ImeDriver.tap so they land on the clickable ancestor of the matching label.
 */
package com.belmero.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.belmero.car.imeservice.IMEService;
import com.belmero.car.imeservice.ImeDriver;
import com.belmero.car.imeservice.LanguageManager;
import com.belmero.car.keyboard.R;
import com.belmero.dialog.LanguageSwitch.LanguageSwitchViewContainer;
import com.belmero.keyboard.KeyboardViewContainer;

import ime.settings.ImePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PanelsTest {

    @Test
    public void longPressOffersAccentedLettersAndTypesTheOneTapped() throws Exception {
        ImeDriver ime = ImeDriver.startLicensed(LanguageManager.Language.FRENCH);
        ime.press("LONG:e");
        assertTrue(ImeDriver.texts(ime.popupKeys().getContentView()).containsAll(Arrays.asList("é", "è", "ê", "ë")));
        ime.tap(ime.popupKeys(), "è");
        assertEquals("è", ime.text());
        // After a letter is chosen, the controller's popup field is null again.
        assertEquals(null, ime.popupKeys());
    }

    @Test
    public void languageKeyCyclesAndItsPanelSwitchesToTheLanguageTapped() throws Exception {
        ImeDriver ime = ImeDriver.startLicensed(LanguageManager.Language.FRENCH);
        // From French the language key moves to Swiss French, the next language in the cycle.
        ime.press("EARTH");
        assertEquals("FRENCH_SWISS_QWERTY_PAGE1", ime.layoutName());
        ime.press("LONG:EARTH");
        PopupWindow panel = ime.service.getKeyboardView().getLanguageSwitchPopup();
        assertTrue(panel.isShowing());
        // The label's parent row carries the selected state of the current language.
        View current = (View) ImeDriver.find(panel.getContentView(), "Français (Suisse)").getParent();
        assertTrue(current.isSelected());
        ime.tap(panel, "Italiano");
        assertEquals("ITALIAN_QWERTY", ime.layoutName());
        assertFalse(panel.isShowing());

        // With every language disabled, the next press on the language key opens the language
        // setting panel instead of cycling.
        for (String language : IMEService.languageList.languages) {
            ImePreferences.getInstance(ime.service).setLanguageEnabled(language, false);
        }
        ime.press("EARTH");
        assertTrue(ime.service.getKeyboardView().getLanguageSettingPopup().isShowing());
        ime.service.getKeyboardView().getLanguageSettingPopup().dismiss();
        ime.press("LONG:EARTH");
        // Two moves down and one up, as from the knob, move the focus in the switch panel; the
        // assertion requires that the close view does not end up selected.
        ime.key(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_UP);
        assertFalse(LanguageSwitchViewContainer.getInstance(ime.service).getCloseView().isSelected());
    }

    @Test
    public void previewSwitchStaysOffInTheNextField() throws Exception {
        ImeDriver ime = ImeDriver.startLicensed(InputType.TYPE_CLASS_TEXT);
        ime.press("SETTING");
        PopupWindow panel = ime.service.getKeyboardView().getSettingPopup();
        assertTrue(panel.isShowing());
        ((Switch) panel.getContentView().findViewById(R.id.preview_switch)).performClick();
        assertFalse(ime.keyboardView().isPreviewEnabled());
        panel.getContentView().findViewById(R.id.close_setting).performClick();
        assertFalse(panel.isShowing());
        // A new start clears the preference singleton, so the setting has to come from what the
        // switch stored.
        assertFalse(ImeDriver.startLicensed(InputType.TYPE_CLASS_TEXT).keyboardView().isPreviewEnabled());
    }

    @Test
    public void languageUntickedInTheSettingPanelLeavesTheSwitchListAndTheCycle() throws Exception {
        ImeDriver ime = ImeDriver.startLicensed(LanguageManager.Language.FRENCH);
        KeyboardViewContainer keyboard = ime.service.getKeyboardView();
        ime.press("SETTING");
        ime.tap(keyboard.getSettingPopup(), "Languages");
        // Tapping this row in the language setting panel unticks Swiss French.
        ime.tap(keyboard.getLanguageSettingPopup(), "Français (Suisse)");
        ime.press("EARTH");
        // From French the cycle skips the unticked language and lands on Croatian.
        assertEquals("CROATIAN_QWERTY_PAGE1", ime.layoutName());
        ime.press("LONG:EARTH");
        assertFalse(ImeDriver.texts(keyboard.getLanguageSwitchPopup().getContentView()).contains("Français (Suisse)"));
    }

    @Test
    public void aboutShowsTheCopyright() throws Exception {
        ImeDriver ime = ImeDriver.startLicensed(InputType.TYPE_CLASS_TEXT);
        ime.press("SETTING");
        ime.tap(ime.service.getKeyboardView().getSettingPopup(), "About");
        PopupWindow about = ime.service.getKeyboardView().getCopyrightPopup();
        assertTrue(about.isShowing());
        assertTrue(((TextView) about.getContentView().findViewById(R.id.msg_tv)).getText().toString().contains("Copyright"));
        tapAt(about, 10, 10);
        assertTrue(about.isShowing());
        tapAt(about, -50, -50);
        assertFalse(about.isShowing());
    }

    /**
     * Dispatches a down and an up at a point in root-view coordinates, with fixed event times of 0
     * and 10 ms.
     */
    private static void tapAt(PopupWindow popup, float x, float y) {
        View root = popup.getContentView().getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

}
