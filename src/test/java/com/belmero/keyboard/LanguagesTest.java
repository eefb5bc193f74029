/*
 * Checks every language in the device list and several engines in use. The language key must visit
 * each language once with its own layout and letters, suggestion engines keep typed words, Korean
 * composes, and Japanese offers kana. Shift pages, the stored list order and right-to-left flags
 * are also covered. Engines are switched directly through IMEService.imeController.initEngine,
 * without key presses.
 */
package com.belmero.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.text.InputType;

import com.belmero.car.imeservice.IMEService;
import com.belmero.car.imeservice.ImeDriver;
import com.belmero.car.imeservice.LanguageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.dictionary.DeviceConfig;

@RunWith(RobolectricTestRunner.class)
public class LanguagesTest {

    @Test
    public void theLanguageKeyGoesThroughEveryLanguageOfTheListAndEachTypesItsOwnLetters() throws Exception {
        // With no suggestions, a letter press commits at once and can be checked against the text.
        ImeDriver ime = ImeDriver.startLicensed(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        StringBuilder failures = new StringBuilder();
        Set<String> shown = new HashSet<>();
        // One step per configured language, ending with a press of the language key, so after
        // imeNames.length steps each language should have been current once.
        for (int i = 0; i < DeviceConfig.imeNames.length; i++) {
            String language = LanguageManager.usingLanguageAttributes.languageName;
            shown.add(language);
            String layout = ime.layoutName();
            @SuppressWarnings("unchecked")
            List<KeyboardLayout.KeyData> keys = ime.keyboardView().getKeyboard().getKeys();
            // The second key of each layout supplies a letter of that language to type.
            String letter = keys.get(1).label.toString();
            String before = ime.text();
            ime.press(letter, "SPACE");
            // A non-English language still showing an English layout is reported instead of being
            // checked for letters.
            if (!language.startsWith("English") && layout.startsWith("ENGLISH")) {
                failures.append(language).append(" shows ").append(layout).append("; ");
            } else if (language.startsWith("Chinese") ? ime.text().length() == before.length() : !ime.text().startsWith(before + letter)) {
                failures.append(language).append(" typed ").append(ime.text().substring(before.length())).append(" for ").append(letter).append("; ");
            }
            ime.press("EARTH");
        }
        // Failures are collected, so one run lists every language that went wrong.
        assertEquals("", failures.toString());
        assertEquals(new HashSet<>(Arrays.asList(DeviceConfig.imeNames)), shown);
    }

    @Test
    public void withSuggestionsOnEachLanguageKeepsItsWordOnSpace() throws Exception {
        ImeDriver ime = ImeDriver.startLicensed(InputType.TYPE_CLASS_TEXT);
        IMEService.imeController.initEngine("Turkish");
        ime.press("e", "v");
        assertTrue(ime.candidates().contains("evet"));
        // SPACE commits the typed letters ev, not the candidate evet, as the final text shows.
        ime.press("SPACE");
        IMEService.imeController.initEngine("Swedish");
        ime.press("h", "e", "j", "SPACE");
        IMEService.imeController.initEngine("French_Swiss");
        ime.press("o", "u", "i", "SPACE");
        IMEService.imeController.initEngine("Korean");
        ime.press("ㅎ", "ㅏ", "ㄴ", "ㄱ", "ㅡ", "ㄹ");
        // The six jamo compose into two syllables, held as composing text.
        assertEquals("한글", ime.composing());
        ime.press("SPACE");
        IMEService.imeController.initEngine("Japanese");
        ime.press("k", "a", "n", "a");
        assertEquals("かな", ime.candidates().get(1));
        // Tapping candidate 1 commits かな as the last word of the line checked below.
        ime.tapCandidate(1);
        assertEquals("ev hej oui 한글 かな", ime.text());

        Locale device = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        ime.press("k", "a", "n", "j", "SHIFT", "i");
        Locale.setDefault(device);
        assertEquals("kanji", ime.candidates().get(0));
    }

    @Test
    public void theListKeepsItsOrderWhenReadBackAtTheNextStart() throws Exception {
        ImeDriver.startLicensed(InputType.TYPE_CLASS_TEXT);
        List<String> first = new ArrayList<>(IMEService.languageList.languages);
        ImeDriver.startLicensed(InputType.TYPE_CLASS_TEXT);
        // Each start clears the cached singletons, so the second list is read back and must match
        // the first in order.
        assertEquals(first, IMEService.languageList.languages);
    }

    @Test
    public void shiftGivesTheCapitalOrThePageTwoLetters() throws Exception {
        ImeDriver ime = ImeDriver.startLicensed(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        IMEService.imeController.initEngine("German");
        ime.press("SHIFT");
        // SHIFT on German opens the second page, where Ü sits; after one letter the keyboard is
        // back to lower case for a.
        assertEquals("GERMAN_QWERTY_PAGE2", ime.layoutName());
        ime.press("Ü", "a");
        assertEquals("Üa", ime.text());

        IMEService.imeController.initEngine("Russian");
        ime.press("SHIFT", "ж");
        // Russian SHIFT capitalises the next letter on the same layout.
        assertEquals("ÜaЖ", ime.text());
    }

    @Test
    public void hebrewAndArabicAreRightToLeft() throws Exception {
        ImeDriver ime = ImeDriver.startLicensed(InputType.TYPE_CLASS_TEXT);
        for (String language : new String[] {"Hebrew", "Arabic"}) {
            IMEService.imeController.initEngine(language);
            // The language name is the assertion message, so a failure names the language.
            assertTrue(language, LanguageManager.usingLanguageAttributes.rightToLeft);
            assertNotEquals(language, "ENGLISH_QWERTY", ime.layoutName());
        }
    }
}
