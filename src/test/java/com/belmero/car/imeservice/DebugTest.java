package com.belmero.car.imeservice;
import android.text.InputType;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
@RunWith(RobolectricTestRunner.class)
public class DebugTest {
    void show(ImeDriver ime, String k) { System.out.println("DBG " + k + " -> [" + ime.text() + "] " + ime.layoutName() + " cands " + ime.candidates()); }
    @Test
    public void dump() throws Exception {
        ImeDriver ime = ImeDriver.startLicensed(InputType.TYPE_CLASS_TEXT);
        for (String k : new String[]{"SHIFT", "SHIFT", "a", "b", "SHIFT", "c", "DEL", "SPACE", "SYM", "1", "@", "SYM", "x", "ENTER"}) {
            ime.press(k); show(ime, k);
        }
        ImeDriver pw = ImeDriver.startLicensed(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        show(pw, "password");
        ImeDriver num = ImeDriver.startLicensed(InputType.TYPE_CLASS_NUMBER);
        show(num, "number");
        num.press("1", "2"); show(num, "12");
    }
}
