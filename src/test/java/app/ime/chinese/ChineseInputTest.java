/*
 * Drives the keyboard in Chinese through ImeDriver: it presses keys by label, then checks the
 * composing text, the candidate bar and the committed field text. Pinyin letters compose syllables
 * shown with spaces, and picking a candidate commits it. After a pick, follow-up words appear
 * until a new letter is typed. Zhuyin symbols give traditional words, and switching language
 * commits what is being composed.
 */
package app.ime.chinese;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.InputType;

import com.belmero.car.imeservice.ImeDriver;
import com.belmero.car.imeservice.LanguageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ChineseInputTest {

    @Test
    public void pinyinLettersComposeSyllablesAndPickingAWordCommitsIt() throws Exception {
        ImeDriver ime = ImeDriver.startLicensed(LanguageManager.Language.CHINESE_SIMP_PINYIN);
        assertEquals("PINYIN_QWERTY", ime.layoutName());
        ime.press("n", "i", "h", "a", "o");
        // The composition shows syllables separated by a space, not as the raw letters typed.
        assertEquals("ni hao", ime.composing());
        assertEquals("你好", ime.candidates().get(0));
        assertTrue(ime.candidates().contains("你"));
        ime.tapCandidate(0);
        assertEquals("你好", ime.text());
        assertEquals("", ime.composing());
    }

    @Test
    public void afterAPickTheBarShowsNextWordsUntilALetterIsTyped() throws Exception {
        ImeDriver ime = ImeDriver.startLicensed(LanguageManager.Language.CHINESE_SIMP_PINYIN);
        ime.press("n", "i", "h", "a", "o");
        ime.tapCandidate(0);
        // After a pick, the bar offers follow-up words; picking one appends it and leaves the bar
        // empty.
        assertEquals(Arrays.asList("吗", "啊"), ime.candidates());
        ime.tapCandidate(0);
        assertEquals("你好吗", ime.text());
        assertTrue(ime.candidates().isEmpty());
        // A new letter starts a fresh composition.
        ime.press("w", "o");
        assertEquals("wo", ime.composing());
    }

    @Test
    public void deleteRemovesALetterAndSpaceCommitsTheFirstCandidate() throws Exception {
        ImeDriver ime = ImeDriver.startLicensed(LanguageManager.Language.CHINESE_SIMP_PINYIN);
        // "women" minus two letters leaves "wom", which is shown split as "wo m".
        ime.press("w", "o", "m", "e", "n", "DEL", "DEL");
        assertEquals("wo m", ime.composing());
        assertEquals("我们", ime.candidates().get(0));
        ime.press("SPACE");
        // Unlike the English test, no space is added after the committed word.
        assertEquals("我们", ime.text());
    }

    @Test
    public void zhuyinSymbolsGiveTraditionalWords() throws Exception {
        ImeDriver ime = ImeDriver.startLicensed(LanguageManager.Language.CHINESE_TRAD_ZHUYIN);
        ime.press("ㄨ", "ㄛ", "ㄇ", "ㄣ");
        assertEquals("我們", ime.candidates().get(0));
        ime.tapCandidate(0);
        assertEquals("我們", ime.text());
        assertTrue(ime.candidates().isEmpty());
    }

    @Test
    public void switchingLanguageCommitsTheComposition() throws Exception {
        ImeDriver ime = ImeDriver.startLicensed(LanguageManager.Language.CHINESE_SIMP_PINYIN);
        // The first candidate for "ni" is committed before the language changes.
        ime.press("n", "i", "EARTH");
        assertEquals("你", ime.text());
        assertEquals("", ime.composing());
    }
}
