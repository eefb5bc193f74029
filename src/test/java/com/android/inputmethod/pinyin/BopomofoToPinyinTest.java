/*
 * Checks that zhuyin input converts to apostrophe-separated pinyin with tone digits, and that a
 * tone mark with no syllable before it is skipped.
 */
package com.android.inputmethod.pinyin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BopomofoToPinyinTest {

    @Test
    public void zhuyinSyllablesBecomePinyinWithTheirEnds() {
        int[] offsets = new int[4];
        assertEquals("ni3'hao3'", BopomofoToPinyin.convertToPinyin("ㄋㄧˇㄏㄠˇ", offsets));
        // The expected arrays hold the syllable count, then each syllable's start, then the end:
        // two syllables at 0 and 3, ending at 6.
        assertArrayEquals(new int[] {2, 0, 3, 6}, offsets);
    }

    @Test
    public void unmatchedToneMarkIsSkipped() {
        int[] offsets = new int[3];
        assertEquals("bai'", BopomofoToPinyin.convertToPinyin("ㄅㄞ˙", offsets));
        assertArrayEquals(new int[] {1, 0, 2}, offsets);
    }
}
