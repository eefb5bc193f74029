/*
 * Runs the keyboard once from the command line. It reads the field type and keys from system
 * properties, drives them through ImeDriver, prints the field, composing text, candidates, layout
 * and open popups, and writes the keyboard view to a PNG. It runs as a Robolectric test so the
 * Android classes exist; native graphics mode makes the drawn picture hold real pixels.
 */
package com.belmero.car.imeservice;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.widget.PopupWindow;

import com.belmero.keyboard.KeyboardViewContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The program's start (see the README): binds the keyboard to a field of the given type as Android does, presses
 * the given keys and prints what the user sees. Run with
 * {@code mvn -q test -Dtest=Start -Dfield=text -Dkeys="SHIFT h e l l o"}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * Field names accepted by the field property, mapped to input types in insertion order.
     */
    private static final Map<String, Integer> TYPES = new LinkedHashMap<>();

    static {
        TYPES.put("text", InputType.TYPE_CLASS_TEXT);
        TYPES.put("password", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        TYPES.put("number", InputType.TYPE_CLASS_NUMBER);
        TYPES.put("phone", InputType.TYPE_CLASS_PHONE);
    }

    @Test
    public void run() throws Exception {
        // A field name not in TYPES gives null, which fails when unboxed to int.
        ImeDriver ime = ImeDriver.start(TYPES.get(System.getProperty("field", "text")));
        String keys = System.getProperty("keys", "").trim();
        if (!keys.isEmpty()) {
            // Keys are split on any run of whitespace, so "SHIFT  h" presses SHIFT then h; an
            // empty property presses nothing.
            ime.press(keys.split("\\s+"));
        }
        print(ime);
        // Defaults to target/keyboard.png, overwriting any file already there.
        String png = System.getProperty("png", "target/keyboard.png");
        View view = ime.service.getKeyboardView();
        // Each side is at least 1 because a bitmap cannot have a zero side, which a view not yet
        // laid out would give.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture:    " + png);
    }

    /**
     * Reads state straight from the driver, without idling first.
     */
    static void print(ImeDriver ime) {
        CharSequence text = ime.field.getText();
        int start = BaseInputConnection.getComposingSpanStart(ime.field.getText());
        int end = BaseInputConnection.getComposingSpanEnd(ime.field.getText());
        KeyboardViewContainer keyboard = ime.service.getKeyboardView();
        Map<String, PopupWindow> popups = new LinkedHashMap<>();
        popups.put("language switch", keyboard.getLanguageSwitchPopup());
        popups.put("language setting", keyboard.getLanguageSettingPopup());
        popups.put("setting", keyboard.getSettingPopup());
        popups.put("copyright", keyboard.getCopyrightPopup());
        popups.put("long-press keys", ime.popupKeys());
        StringBuilder shown = new StringBuilder();
        // Only showing popups are named, each followed by "; "; a popup never created is null and
        // skipped.
        popups.forEach((name, popup) -> shown.append(popup != null && popup.isShowing() ? name + "; " : ""));
        System.out.println("field:      [" + text + "]");
        System.out.println("composing:  [" + (start >= 0 ? text.subSequence(start, end) : "") + "]");
        System.out.println("candidates: " + ime.candidates());
        System.out.println("layout:     " + ime.layoutName());
        // The latest toast since start, if any, follows the popups.
        System.out.println("popups:     " + shown + (ShadowToast.getLatestToast() != null ? "toast: " + ShadowToast.getTextOfLatestToast() : ""));
    }
}
