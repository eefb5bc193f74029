/*
 * Loads the pinyin table through the same setup as the dictionary tests, then drives the
 * PinyinDecoder singleton directly. The tests cover search, spelling starts, choosing and
 * cancelling a word, and deleting a letter. Because the singleton is shared, setup resets its
 * search before every test.
 */
package com.android.inputmethod.pinyin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.belmero.car.imeservice.LanguageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.dictionary.DictionaryLoader;
import app.ime.engine.EngineManager;

@RunWith(RobolectricTestRunner.class)
public class PinyinDecoderTest {

    private final PinyinDecoder decoder = PinyinDecoder.getInstance();

    @Before
    public void loadThePinyinTable() {
        EngineManager.initialize(true);
        LanguageManager.applyLanguageAttributes(RuntimeEnvironment.getApplication(), LanguageManager.Language.CHINESE_SIMP_PINYIN);
        new DictionaryLoader().initialize(RuntimeEnvironment.getApplication());
        decoder.initialize("", "", false);
        decoder.resetSearch();
    }

    private int search(String pinyin) {
        // Passes the string's bytes and length, which match for ASCII letters and apostrophes.
        return decoder.search(pinyin.getBytes(), pinyin.length());
    }

    @Test
    public void lettersSplitIntoTheLongestSyllablesAndApostrophesSplitToo() {
        search("nihao");
        // Two syllables starting at 0 and 2, ending at 5.
        assertArrayEquals(new int[] {2, 0, 2, 5}, decoder.getSpellingStarts());
        // Each new search starts from a reset, so the previous input is not extended.
        decoder.resetSearch();
        search("ni'h");
        // The apostrophe sits at index 2, so the second syllable starts at 3; "h" alone still
        // yields 你好.
        assertArrayEquals(new int[] {2, 0, 3, 4}, decoder.getSpellingStarts());
        assertEquals("你好", decoder.getCandidate(0));
    }

    @Test
    public void choosingAWordFixesItsSyllablesAndCancellingUndoesIt() {
        search("nihao");
        int word = decoder.getCandidates(0, 10, 0).indexOf("你");
        decoder.choose(word);
        // The fixed length goes from 1 after the choice back to 0 after cancelling it.
        assertEquals(1, decoder.getFixedLength());
        assertEquals("你好", decoder.getCandidate(0));
        decoder.cancelLastChoice();
        assertEquals(0, decoder.getFixedLength());
        decoder.deleteSearch(4, false, false);
        // Deleting at index 4 removes the final "o" of "nihao".
        assertEquals("niha", decoder.getPinyinString(false));
    }
}
