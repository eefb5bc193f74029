/*
 * Types on the English keyboard through touches and checks the field. It covers shift and caps
 * lock, delete, the enter key's editor action or newline, the symbol page, the block shown without
 * a licence, and the layouts picked for password and phone fields.
 */
package com.belmero.car.imeservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TypingTest {

    @Test
    public void typesHelloWorldWithShiftOnH() throws Exception {
        ImeDriver ime = ImeDriver.startLicensed(InputType.TYPE_CLASS_TEXT);
        assertEquals("ENGLISH_QWERTY", ime.layoutName());
        // One SHIFT capitalises only the next letter, so e through d stay lower case.
        ime.press("SHIFT", "h", "e", "l", "l", "o", "SPACE", "w", "o", "r", "l", "d");
        assertEquals("Hello world", ime.text());
    }

    @Test
    public void unlicensedHostIsBlockedWithAHint() throws Exception {
        // The plain start leaves the licence flag as it was; the presses must type nothing and
        // raise a toast whose text begins with Unavailable.
        ImeDriver ime = ImeDriver.start(InputType.TYPE_CLASS_TEXT);
        ime.press("h", "i");
        assertEquals("", ime.text());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Unavailable"));
    }

    @Test
    public void doubleShiftLocksCapsUntilShiftAgainAndDeleteRemovesALetter() throws Exception {
        ImeDriver ime = ImeDriver.startLicensed(InputType.TYPE_CLASS_TEXT);
        // Two SHIFTs lock capitals for a and b and the third unlocks, so c and d are lower case;
        // DEL removes d, leaving ABc.
        ime.press("SHIFT", "SHIFT", "a", "b", "SHIFT", "c", "d", "DEL");
        assertEquals("ABc", ime.text());
    }

    @Test
    public void enterSendsTheEditorActionOrANewline() throws Exception {
        ImeDriver single = ImeDriver.startLicensed(InputType.TYPE_CLASS_TEXT);
        int[] action = {0};
        // The listener records the action id and consumes it.
        single.field.setOnEditorActionListener((v, id, event) -> {
            action[0] = id;
            return true;
        });
        single.press("ENTER");
        assertEquals(EditorInfo.IME_ACTION_DONE, action[0]);

        // With the multi-line flag, ENTER inserts a newline instead of an editor action.
        ImeDriver multi = ImeDriver.startLicensed(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        multi.press("a", "ENTER", "b");
        assertEquals("a\nb", multi.text());
    }

    @Test
    public void symbolsKeyShowsTheSymbolPageAndBack() throws Exception {
        ImeDriver ime = ImeDriver.startLicensed(InputType.TYPE_CLASS_TEXT);
        ime.press("SYM");
        assertEquals("SYMBOL_QWERTY_NORMAL_PAGE1", ime.layoutName());
        // 1 and @ are found on the symbol page; SYM there returns to letters, where x is typed.
        ime.press("1", "@", "SYM", "x");
        assertEquals("ENGLISH_QWERTY", ime.layoutName());
        assertEquals("1@x", ime.text());
    }

    @Test
    public void passwordAndNumberFieldsGetTheirOwnLayouts() throws Exception {
        ImeDriver password = ImeDriver.startLicensed(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        password.press("p", "w", "1");
        assertEquals("pw1", password.text());
        // A password field shows no candidates, even after letters.
        assertTrue(password.candidates().isEmpty());

        ImeDriver number = ImeDriver.startLicensed(InputType.TYPE_CLASS_PHONE);
        assertEquals("PHONE_KBD_PAGE1", number.layoutName());
        number.press("1", "2");
        assertEquals("12", number.text());
    }
}
