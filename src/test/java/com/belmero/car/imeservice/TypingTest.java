package com.belmero.car.imeservice;

import static org.junit.Assert.assertEquals;

import android.text.InputType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TypingTest {

    @Test
    public void typesHelloWorldWithShiftOnH() throws Exception {
        ImeDriver ime = ImeDriver.startLicensed(InputType.TYPE_CLASS_TEXT);
        assertEquals("ENGLISH_QWERTY", ime.layoutName());
        ime.press("SHIFT", "h", "e", "l", "l", "o", "SPACE", "w", "o", "r", "l", "d");
        assertEquals("Hello world", ime.text());
    }
}
