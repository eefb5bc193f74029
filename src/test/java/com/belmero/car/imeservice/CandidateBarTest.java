/*
 * Tests the English candidate bar through ImeDriver. Typed letters compose and the bar offers
 * words beginning with them; tapping a word commits it and shows next words. Delete shortens the
 * composition and space commits the first candidate. Moving the cursor commits the composition,
 * and turning prediction off sends letters straight to the field.
 */
package com.belmero.car.imeservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.InputType;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CandidateBarTest {

    @Test
    public void typedLettersComposeAndTheBarShowsWordsForThem() throws Exception {
        ImeDriver ime = ImeDriver.startLicensed(InputType.TYPE_CLASS_TEXT);
        ime.press("h", "e", "l");
        assertEquals("hel", ime.composing());
        // The typed prefix itself is the first candidate.
        assertEquals(Arrays.asList("hel", "help", "hello"), ime.candidates().subList(0, 3));
        assertTrue(ime.candidates().stream().allMatch(word -> word.startsWith("hel")));

        ime.tapCandidate(2);
        assertEquals("hello", ime.text());
        // After "hello" is committed, the bar shows next-word suggestions; picking "world" adds it
        // after a space.
        assertEquals(Arrays.asList("world", "there", "everyone"), ime.candidates());
        ime.tapCandidate(0);
        assertEquals("hello world", ime.text());
    }

    @Test
    public void deleteShortensTheCompositionAndSpaceCommitsTheFirstCandidate() throws Exception {
        ImeDriver ime = ImeDriver.startLicensed(InputType.TYPE_CLASS_TEXT);
        ime.press("h", "e", "l", "DEL");
        assertEquals("he", ime.composing());
        assertEquals("help", ime.candidates().get(2));
        ime.press("SPACE");
        // The first candidate is the typed "he", and a space follows it.
        assertEquals("he ", ime.text());
        assertEquals("", ime.composing());
    }

    @Test
    public void movingTheCursorAwayCommitsTheComposition() throws Exception {
        ImeDriver ime = ImeDriver.startLicensed(InputType.TYPE_CLASS_TEXT);
        // "wa" is committed by SPACE, and "hel" stays composing until the cursor moves.
        ime.press("w", "a", "SPACE", "h", "e", "l");
        ime.field.setSelection(0);
        // idle lets the service handle the selection change before the next key.
        ime.idle();
        ime.press("x");
        // "hel" was committed as it stood, and "x" starts a new composition at the start of the
        // field.
        assertEquals("xwa hel", ime.text());
        assertEquals("x", ime.composing());
    }

    @Test
    public void withPredictionOffLettersGoStraightToTheField() throws Exception {
        // commit writes at once, so the service sees prediction off when it starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("input_setting_prediction_key", false).commit();
        ImeDriver ime = ImeDriver.startLicensed(InputType.TYPE_CLASS_TEXT);
        ime.press("h", "e", "l");
        assertEquals("hel", ime.text());
        assertEquals("", ime.composing());
        assertTrue(ime.candidates().isEmpty());
    }
}
