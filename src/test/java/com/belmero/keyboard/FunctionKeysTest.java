/*
 * Checks the function keys that change pages: the two symbol pages, the number page, the emoji
 * page, the cursor arrows, and the symbol pages chosen for Chinese and password fields. It also
 * checks that the key label size changes on symbol pages and comes back on the letter layout.
 */
package com.belmero.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.KeyEvent;

import com.belmero.car.imeservice.ImeDriver;
import com.belmero.car.imeservice.LanguageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import keyboard.layouts.SymbolNumberKeyboard;

@RunWith(RobolectricTestRunner.class)
public class FunctionKeysTest {

    @Test
    public void symbolPagesTurnAndLettersGetTheirLabelSizeBack() throws Exception {
        ImeDriver ime = ImeDriver.startLicensed(InputType.TYPE_CLASS_TEXT);
        // Recorded on the letter layout, to compare after returning from the symbols.
        int letterLabelSize = ime.keyboardView().labelTextSize;
        // The key labelled 1/2 turns to page 2, and 2/2 turns back.
        ime.press("SYM", "1/2");
        assertEquals("SYMBOL_QWERTY_NORMAL_PAGE2", ime.layoutName());
        ime.press("€", "2/2");
        assertEquals("SYMBOL_QWERTY_NORMAL_PAGE1", ime.layoutName());
        assertTrue(ime.keyboardView().labelTextSize != letterLabelSize);
        // ABC on symbol page 1 returns to English; characters typed on both pages give €#.
        ime.press("#", "ABC");
        assertEquals("ENGLISH_QWERTY", ime.layoutName());
        assertEquals(letterLabelSize, ime.keyboardView().labelTextSize);
        assertEquals("€#", ime.text());
    }

    @Test
    public void numberPageAndBack() throws Exception {
        ImeDriver ime = ImeDriver.startLicensed(InputType.TYPE_CLASS_TEXT);
        ime.press("SYM", "123", "7");
        assertEquals("NUMBER_QWERTY_NORMAL_PAGE1", ime.layoutName());
        // ABC on the number page goes back to symbol page 1, not to letters.
        ime.press("ABC");
        assertEquals("SYMBOL_QWERTY_NORMAL_PAGE1", ime.layoutName());
        assertEquals("7", ime.text());
        // An unknown page name makes the next-page lookup return number page 2.
        assertEquals("NUMBER_QWERTY_NORMAL_PAGE2", SymbolNumberKeyboard.getNextNumberKeyboardName("NO_SUCH_PAGE"));
    }

    @Test
    public void emojiKeyShowsEmojiAndTappingOneCommitsIt() throws Exception {
        ImeDriver ime = ImeDriver.startLicensed(InputType.TYPE_CLASS_TEXT);
        ime.press("SYM", "\u263a");
        assertEquals("EMOJI_KBD_PAGE1", ime.layoutName());
        // The escape is one emoji written as a surrogate pair, so the field holds two chars.
        ime.press("\ud83d\ude00", "ABC");
        assertEquals("\ud83d\ude00", ime.text());
        assertEquals("ENGLISH_QWERTY", ime.layoutName());
    }

    @Test
    public void cursorKeysSendCursorMovesToTheField() throws Exception {
        ImeDriver ime = ImeDriver.startLicensed(InputType.TYPE_CLASS_TEXT);
        List<Integer> moves = new ArrayList<>();
        // The listener records each key-down code, and the trailing && false makes it return
        // false, so the field still handles the move.
        ime.field.setOnKeyListener((v, keyCode, event) -> event.getAction() == KeyEvent.ACTION_DOWN && moves.add(keyCode) && false);
        ime.press("a", "SYM", "\u2190", "\u2192");
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT), moves);
        // Arrows send only moves; the text stays a.
        assertEquals("a", ime.text());
    }

    @Test
    public void chineseAndPasswordFieldsGetTheirOwnSymbolPages() throws Exception {
        ImeDriver chinese = ImeDriver.startLicensed(LanguageManager.Language.CHINESE_SIMP_PINYIN);
        chinese.press("SYM");
        assertEquals("SYMBOL_ZH_QWERTY_NORMAL_PAGE1", chinese.layoutName());

        ImeDriver password = ImeDriver.startLicensed(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        password.press("SYM");
        assertTrue(password.keyboardView().getKeyboard().getKeys().stream()
                .noneMatch(key -> ((KeyboardLayout.KeyData) key).codes[0] == -108));
    }
}
