/*
 * Lets a D-pad move a selection across the keys of the current layout, paints an enlarged label
 * preview over the selected key, and switches layouts by name, by language id or by shift state.
 * Keyboards come from IMEService.keyboardPool. Each successful switch runs closing, setKeyboard,
 * updateLabelTextSize and getKeyboardKeys in that order, so the static key array matches the
 * layout on screen. The static keys, keyCount and currentKeyIndex fields hold the selection, and
 * moveSelection, nextKeyCode and the query methods all read those same entries. Shift changes pass
 * through setShifted, which also copies the value into ImeFlags.shifted.
 */
package com.belmero.keyboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import com.belmero.car.imeservice.IMEService;
import com.belmero.car.imeservice.LanguageManager;
import com.belmero.car.keyboard.R;

import ime.settings.ImePreferences;

import app.attrs.ImeFlags;
import app.keyboard.InputHelper;
import app.keyboard.InputFieldConfig;
import app.log.Logger;
import keyboard.view.ViewTool;

import keyboard.layouts.ArabicQwertyKeyboard;
import keyboard.layouts.BulgarianKeyboard;
import keyboard.layouts.CroatianQwertyKeyboard;
import keyboard.layouts.DutchQwertyKeyboard;
import keyboard.layouts.FrenchQwertyKeyboard;
import keyboard.layouts.FrenchSwissQwertyKeyboard;
import keyboard.layouts.GermanQwertyKeyboard;
import keyboard.layouts.GreekQwertyKeyboard;
import keyboard.layouts.HungarianKeyboard;
import keyboard.layouts.IndonesianKeyboard;
import keyboard.layouts.JapaneseKeyboard;
import keyboard.layouts.KoreanKeyboard;
import keyboard.layouts.PersianKeyboard;
import keyboard.layouts.PolishKeyboard;
import keyboard.layouts.PortugueseBrazilKeyboard;
import keyboard.layouts.PortuguesePtKeyboard;
import keyboard.layouts.RomanianQwertyKeyboard;
import keyboard.layouts.SerbianQwertyKeyboard;
import keyboard.layouts.SlovakQwertyKeyboard;
import keyboard.layouts.SwedishQwertyKeyboard;
import keyboard.layouts.SymbolNumberKeyboard;
import keyboard.layouts.ThaiQwertyKeyboard;

import java.util.List;

/**
 * View of keyboard
 */
public class BaseKeyboardView extends KeyboardView {

    /**
     * Public and static; set by both keyboard setters, and left null when setKeyboardByName finds
     * no keyboard or fails to apply it.
     */
    public static BaseKeyboard currentKeyboard;
    /**
     * Filled from index 0 by getKeyboardKeys, and only the first keyCount entries belong to the
     * current layout; later slots keep whatever an earlier, longer layout left there.
     */
    private static final KeyboardLayout.KeyData[] keys = new KeyboardLayout.KeyData[256];
    /**
     * Set by an ACTION_DOWN that arrives while input is blocked, and cleared by the next ACTION_UP
     * or ACTION_CANCEL; while it is set, MOVE events are consumed here and never reach the parent
     * view.
     */
    private static boolean touchConsumed;
    private static int keyCount;
    /**
     * Index into keys of the D-pad focus; clearPressedKeys resets it to 0, and moveSelection,
     * nextKeyCode and the setters move it.
     */
    private static int currentKeyIndex;

    /**
     * Recreated at the key's size on every drawPreview call and recycled in closing, so it always
     * matches the key currently being previewed.
     */
    private Bitmap previewBitmap;
    private Canvas previewCanvas;
    /**
     * Key whose preview onDraw paints; null means no preview, and it is only ever set to a key
     * with a non-null label.
     */
    private KeyboardLayout.KeyData pressedKey;
    private final Context context;
    /**
     * Index of the shift key found by getKeyboardKeys; highlightShiftKey uses it to redraw just
     * that key.
     */
    private int shiftKeyIndex;

    public BaseKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Loads every keyboard into the shared pool as the view is built, before any setter asks
        // the pool for a layout.
        initKeyboardService();
    }

    /**
     * Create Paint object which is used in onDraw method.
     */
    private Paint createTextPaint(float size, Typeface typeface, int textColor) {
        Paint paint = new Paint();
        paint.setTextSize(size);
        paint.setTypeface(typeface);
        paint.setColor(textColor);
        // Centre alignment makes the x passed to drawText the middle of the text rather than its
        // left edge.
        setPaintBaseParam(paint);
        return paint;
    }

    /**
     * Draws a preview image that represents the key image of the selected key.
     */
    private void drawPreview(KeyboardLayout.KeyData key) {
        if (key == null || key.label == null) {
            return;
        }

        // The old bitmap is recycled before a new one replaces it, because drawPreview runs on
        // every onDraw while a key is selected.
        if (previewBitmap != null && !previewBitmap.isRecycled()) {
            previewBitmap.recycle();
            previewBitmap = null;
        }
        // key.width and key.height are the size of the key
        previewBitmap = Bitmap.createBitmap(key.width, key.height, Bitmap.Config.RGB_565);
        if (previewCanvas == null) {
            previewCanvas = new Canvas(previewBitmap);
        } else {
            // Reuses the canvas and points it at the new bitmap instead of allocating a second
            // canvas.
            previewCanvas.setBitmap(previewBitmap);
        }
        Drawable keyBg = keyBackground;
        // Gives the shared keyBackground drawable the key's current state, so the preview shows
        // the pressed or selected look.
        keyBg.setState(key.getCurrentDrawableState());
        // force key's size
        Rect drawBound = keyBg.getBounds();
        // The bounds are only reset when their right or bottom edge differs from the key size,
        // which avoids an extra setBounds on repeated draws of the same key.
        if (key.width != drawBound.right || key.height != drawBound.bottom) {
            keyBg.setBounds(0, 0, key.width, key.height);
        }
        keyBg.draw(previewCanvas);

        // draw the char in key label
        int textSize;
        // Text size follows the default key height, for example a height of 100 gives 78 in
        // landscape and 60 in portrait.
        if (ViewTool.isLandscape(context)) {
            textSize = (int) (ViewTool.getDefaultKeyHeight() * 0.78f);
        } else {
            textSize = (int) (ViewTool.getDefaultKeyHeight() * 0.6f);
        }

        Paint textPaint = createTextPaint(textSize, Typeface.DEFAULT, Color.WHITE);

        float x, y;
        // Baseline sits at 0.9 of the text size plus half the spare height, using integer
        // division: key height 100 and text size 60 give 54 + 20 = 74, while x = 100 / 2 = 50 for
        // a key 100 wide.
        y = textSize * 0.9f + (key.height - textSize) / 2;
        x = key.width / 2;
        // Uses the same shift rule as the keys, so a shifted "a" previews as "A".
        String displayStr = toDisplayLabel(key.label).toString();
        previewCanvas.drawText(displayStr, x, y, textPaint);
    }

    /**
     * Move select to the up/down/left/right key.
     */
    private int moveSelection(int currentIndex, int direction) {
        // D-pad DOWN scans forward from the focus for the first key on a lower row whose right
        // edge passes the middle of the focus key. Example: focus x 100 and width 80 give a limit
        // of 140, so a key ending at 120 is skipped and one ending at 200 is chosen. found turns
        // true as soon as any lower key is seen, even one skipped by the edge test. Only when no
        // key lies lower does the scan wrap to the first key from index 0 whose x is not left of
        // the focus key. The old key's selected flag is left for nextKeyCode to clear.
        int code = 0;
        boolean found = false;
        pressedKey = null;
        switch (direction) {
            case KeyEvent.KEYCODE_DPAD_DOWN:
                for (int i = currentIndex; i < keyCount; i++) {
                    if (keys[i].y > keys[currentIndex].y) {
                        found = true;
                        if (keys[i].x + keys[i].width <= keys[currentIndex].x + keys[currentIndex].width / 2) {
                            continue;
                        }
                        // Returns the first code of the target key; code stays 0 when no key is
                        // chosen, and callers read 0 as "no move".
                        code = keys[i].codes[0];
                        keys[i].selected = true;
                        currentKeyIndex = i;
                        break;
                    }
                }
                if (!found) {
                    for (int i = 0; i < currentIndex; i++) {
                        if (keys[i].x < keys[currentIndex].x) {
                            continue;
                        }
                        code = keys[i].codes[0];
                        keys[i].selected = true;
                        currentKeyIndex = i;
                        break;
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                // UP scans backward, skipping keys on the same or a lower row and keys whose
                // centre lies right of the focus key's right edge. It does not wrap, so on the top
                // row nothing changes and 0 is returned.
                for (int i = currentIndex; i >= 0; i--) {
                    if (keys[i].y >= keys[currentIndex].y) {
                        continue;
                    }
                    if (keys[i].x + keys[i].width / 2 > keys[currentIndex].x + keys[currentIndex].width) {
                        continue;
                    }
                    code = keys[i].codes[0];
                    keys[i].selected = true;
                    currentKeyIndex = i;
                    break;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // LEFT and RIGHT step one index and wrap around: LEFT from index 0 goes to
                // keyCount - 1, and RIGHT from the last key goes to 0.
                int i = currentIndex - 1;
                if (i < 0) {
                    code = keys[keyCount - 1].codes[0];
                    keys[keyCount - 1].selected = true;
                    currentKeyIndex = keyCount - 1;
                } else {
                    code = keys[i].codes[0];
                    keys[i].selected = true;
                    currentKeyIndex = i;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                int j = currentIndex + 1;
                if (j >= keyCount) {
                    code = keys[0].codes[0];
                    keys[0].selected = true;
                    currentKeyIndex = 0;
                } else {
                    code = keys[j].codes[0];
                    keys[j].selected = true;
                    currentKeyIndex = j;
                }
                break;
            default:
                break;
        }
        // Runs after the switch even when no key was chosen, so pressedKey then points back at the
        // unchanged focus key, provided it has a label.
        if (keys[currentKeyIndex].label != null) {
            pressedKey = keys[currentKeyIndex];
        }
        return code;
    }

    /**
     * Update text size of key label.
     */
    private void updateLabelTextSize() {
        // Symbol/number keyboards get smaller labels, emoji layouts larger ones; other keyboards get the
        // sizes of the text-size setting back.
        // Example: a ratio of 100 gives 70/60 in landscape and 55/45 in portrait, emoji first.
        if (getKeyboard() instanceof SymbolNumberKeyboard) {
            if (ViewTool.isLandscape(context)) {
                if (((SymbolNumberKeyboard) getKeyboard()).getLayoutName().startsWith("EMOJI_KBD")) {
                    setLabelTextSize((int) (ViewTool.getKeyLabelTextRatio() * 0.7f));
                } else {
                    setLabelTextSize((int) (ViewTool.getKeyLabelTextRatio() * 0.6f));
                }
            } else {
                if (((SymbolNumberKeyboard) getKeyboard()).getLayoutName().startsWith("EMOJI_KBD")) {
                    setLabelTextSize((int) (ViewTool.getKeyLabelTextRatio() * 0.55f));
                } else {
                    setLabelTextSize((int) (ViewTool.getKeyLabelTextRatio() * 0.45f));
                }
            }
        } else {
            // Non-symbol layouts take their sizes from the controller, which writes them back
            // through the setters at the end of this view.
            IMEService.imeController.applyKeyTextSizes(this);
        }
    }

    /**
     * Save buttons when set keyboard
     */
    private void getKeyboardKeys() {
        // Must run after setKeyboard, because getKeyboard() has to return the new layout. keyCount
        // becomes the list size and the first keyCount slots are overwritten in order.
        List<KeyboardLayout.KeyData> list = getKeyboard().getKeys();
        keyCount = list.size();
        for (int i = 0; i < keyCount; i++) {
            keys[i] = list.get(i);
            // If several keys are shift keys, the last one is kept.
            if (list.get(i).codes[0] == BaseKeyboard.KEYCODE_SHIFT) {
                shiftKeyIndex = i;
            }
        }
    }

    private CharSequence toDisplayLabel(CharSequence label) {
        // Only labels shorter than 3 characters that start with a lowercase letter are upper-cased
        // while shifted, so "a" becomes "A" and "abc" stays as it is.
        if (getKeyboard().isShifted() && (label != null) && (label.length() < 3)
                && Character.isLowerCase(label.charAt(0))) {
            label = label.toString().toUpperCase();
        }
        return label;
    }

    /**
     * Set general paint parameter.
     *
     * @param paint Target Paint object.
     */
    private void setPaintBaseParam(Paint paint) {
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
    }

    @Override
    public boolean setShifted(boolean shifted) {
        // The flag is written before the parent applies the shift; the parent's return value is
        // passed through unchanged.
        ImeFlags.shifted = shifted;
        return super.setShifted(shifted);
    }

    /**
     * Walks the whole 256-slot array rather than only keyCount entries, so keys left selected from
     * an earlier layout are released too. Each selected key gets onReleased(true), loses its
     * selected and highlighted flags and is invalidated, and then the whole keyboard is
     * invalidated.
     */
    public void clearPressedKeys() {
        currentKeyIndex = 0;
        pressedKey = null;
        KeyboardLayout.KeyData key;
        for (int i = 0; i < keys.length; i++) {
            key = keys[i];
            if (key != null && key.selected) {
                key.onReleased(true);
                key.selected = false;
                key.highlighted = false;
                invalidateKey(i);
            }
        }
        invalidateAllKeys();
    }

    /**
     * When the key at currentKeyIndex is not selected, for example after clearPressedKeys, the
     * focus restarts at key 0 and that key's code is returned. Otherwise the selection moves in
     * the D-pad direction given by keyCode, and the old key is deselected only when a target was
     * found, so a blocked move keeps the current selection.
     */
    public int nextKeyCode(int keyCode) {
        KeyboardLayout.KeyData key = keys[currentKeyIndex];
        int errCode;
        if (!key.selected) {
            clearPressedKeys();
            currentKeyIndex = 0;
            keys[currentKeyIndex].selected = true;
            pressedKey = keys[currentKeyIndex];
            invalidateAllKeys();
            errCode = keys[currentKeyIndex].codes[0];
        } else {
            errCode = moveSelection(currentKeyIndex, keyCode);
            if (errCode != 0) {
                key.selected = false;
            }
            invalidateAllKeys();
        }
        return errCode;
    }

    /**
     * Walks from the focus index down to 0 and reports false as soon as any earlier key has a
     * smaller y; index 0 always counts as the top row.
     */
    public boolean isTopRow() {
        if (currentKeyIndex == 0) {
            return true;
        }
        int i = currentKeyIndex;
        while (i >= 0) {
            if (keys[i].y < keys[currentKeyIndex].y) {
                return false;
            }
            i--;
        }
        return true;
    }

    public boolean isKeyStuck(int keyCode) {
        // Scans all non-null slots, including those past keyCount, and returns the on flag of the
        // first key whose first code matches; false when no key matches.
        for (KeyboardLayout.KeyData key : keys) {
            if (key != null && (key.codes[0] == keyCode)) {
                return key.on;
            }
        }
        return false;
    }

    /**
     * Alphabetic layouts with an editor and an input connection take shift from the cursor caps
     * mode. Any other case lets shift follow the caps-lock flag alone. Layouts that use accent
     * combining then switch page to match the shift state, and the shift icon is refreshed.
     */
    public void refreshKeyboardState() {
        // only for alphabetic keyboard
        if (IMEService.imeController.getEditorInfo() != null &&
                (InputHelper.getInstance().getInputConnection() != null) && getKeyboard() != null && ((BaseKeyboard) getKeyboard()).isAlphabetic()) {
            int caps = InputHelper.getInstance().getCursorCapsMode(IMEService.imeController.getEditorInfo().inputType);
            // Caps lock stays on once it is set, and also turns on when the editor asks for all
            // capitals. Shift is on for caps lock or any non-zero mode, such as the start of a
            // sentence.
            if (ImeFlags.capsLock || caps == TextUtils.CAP_MODE_CHARACTERS) {
                ImeFlags.capsLock = true;
            } else {
                ImeFlags.capsLock = false;
            }
            setShifted(ImeFlags.capsLock || (caps != 0));
        } else {
            setShifted(ImeFlags.capsLock);
        }

        if (getKeyboard() != null) {
            if (((BaseKeyboard) getKeyboard()).usesAccentCombining()) {
                // This may replace the keyboard through setKeyboardByName, which is why
                // getKeyboard() is checked again before the shift icon is refreshed.
                setDiffLayoutOnShiftMode(isShifted());
            }
            if (getKeyboard() != null) {
                ((BaseKeyboard) getKeyboard()).refreshShiftIcon();
            }
        }
    }


    /** True when a key with this code is pressed or chosen by the D-pad. */
    public boolean isKeyPressed(int keyCode) {
        // Checks only the first keyCount entries, unlike isKeyStuck, which also checks older
        // slots.
        for (int i = 0; i < keyCount; i++) {
            if (keys[i].codes[0] == keyCode && (keys[i].pressed || keys[i].selected)) {
                return true;
            }
        }
        return false;
    }

    public BaseKeyboard getCurrentKeyboard() {
        // A null keyboard is only logged; callers still receive null.
        if (currentKeyboard == null) {
            Logger.warning("BaseKeyboardView", "mCurrentKeyboard is null");
        }
        return currentKeyboard;
    }

    public int getKeyboardPressedCode() {
        // Returns 0 when the focus key is not selected, for example right after clearPressedKeys.
        if (keys[currentKeyIndex] != null && keys[currentKeyIndex].selected) {
            return keys[currentKeyIndex].codes[0];
        }
        return 0;
    }

    public String getTargetEmojiText() {
        // Returns "" only when the focus slot is empty; otherwise it returns the key's text.
        if (keys[currentKeyIndex] != null) {
            return keys[currentKeyIndex].text.toString();
        }
        return "";
    }

    @Override
    public void closing() {
        super.closing();
        // Releases the preview bitmap after the parent closes, and drops the canvas so the next
        // drawPreview builds a fresh one.
        if (previewBitmap != null && !previewBitmap.isRecycled()) {
            previewBitmap.recycle();
            previewBitmap = null;
        }
        previewCanvas = null;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The preview is painted after the keyboard, at the key's top-left corner, so it covers
        // the selected key; keys whose first code is 32 or that have no label get no preview.
        if (pressedKey != null && pressedKey.codes[0] != 32 && pressedKey.label != null) {
            drawPreview(pressedKey);
            canvas.drawBitmap(previewBitmap, pressedKey.x, pressedKey.y, null);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the reference is dropped; the next drawPreview creates a bitmap at the new key
        // size.
        previewBitmap = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A blocked press shows the hint, calls showPreview(-1) and marks the rest of the
            // gesture as consumed, so MOVE, UP and CANCEL events never reach the parent view.
            if (IMEService.imeController.isInputBlocked()) {
                IMEService.imeController.showInputBlockedHint(context);
                touchConsumed = true;
                showPreview(-1);
                return true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (touchConsumed) {
                return true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (touchConsumed) {
                touchConsumed = false;
                return true;
            }
        }

        return super.onTouchEvent(event);
    }

    public void setDiffLayoutOnShiftMode(boolean shifted) {
        // Runs only when ImeFlags.shiftSwitchesLayout is set. Each listed language picks its
        // second page when shifted and its first page otherwise, and a language not listed keeps
        // its current keyboard. setKeyboardByName ignores a name that is already shown, so
        // repeated calls do not rebuild the layout.
        if (ImeFlags.shiftSwitchesLayout) {
            if (LanguageManager.isUsingLanguage(LanguageManager.Language.FRENCH)) {
                if (shifted) {
                    setKeyboardByName(FrenchQwertyKeyboard.PAGE2_NAME);
                } else {
                    setKeyboardByName(FrenchQwertyKeyboard.PAGE1_NAME);
                }
            } else if (LanguageManager.isUsingLanguage(LanguageManager.Language.FRENCH_SWISS)) {
                if (shifted) {
                    setKeyboardByName(FrenchSwissQwertyKeyboard.PAGE2_NAME);
                } else {
                    setKeyboardByName(FrenchSwissQwertyKeyboard.PAGE1_NAME);
                }
            } else if (LanguageManager.isUsingLanguage(LanguageManager.Language.ARABIC)) {
                // Arabic and both Portuguese variants map to one layout for both shift states, so
                // only the shift flag changes.
                setKeyboardByName(ArabicQwertyKeyboard.LAYOUT_NAME);
            } else if (LanguageManager.isUsingLanguage(LanguageManager.Language.PERSIAN)) {
                if (shifted) {
                    setKeyboardByName(PersianKeyboard.LAYOUT_PAGE2_NAME);
                } else {
                    setKeyboardByName(PersianKeyboard.LAYOUT_PAGE1_NAME);
                }
            } else if (LanguageManager.isUsingLanguage(LanguageManager.Language.GERMAN)) {
                if (shifted) {
                    setKeyboardByName(GermanQwertyKeyboard.PAGE2_NAME);
                } else {
                    setKeyboardByName(GermanQwertyKeyboard.PAGE1_NAME);
                }
            } else if (LanguageManager.isUsingLanguage(LanguageManager.Language.SWEDISH)) {
                if (shifted) {
                    setKeyboardByName(SwedishQwertyKeyboard.PAGE2_NAME);
                } else {
                    setKeyboardByName(SwedishQwertyKeyboard.PAGE1_NAME);
                }
            } else if (LanguageManager.isUsingLanguage(LanguageManager.Language.KOREAN)) {
                if (shifted) {
                    setKeyboardByName(KoreanKeyboard.LAYOUT_PAGE2_NAME);
                } else {
                    setKeyboardByName(KoreanKeyboard.LAYOUT_PAGE1_NAME);
                }
            } else if (LanguageManager.isUsingLanguage(LanguageManager.Language.PORTUGUESE_BR)) {
                setKeyboardByName(PortugueseBrazilKeyboard.LAYOUT_NAME);
            } else if (LanguageManager.isUsingLanguage(LanguageManager.Language.PORTUGUESE_PT)) {
                setKeyboardByName(PortuguesePtKeyboard.LAYOUT_NAME);
            } else if (LanguageManager.isUsingLanguage(LanguageManager.Language.HUNGARIAN)) {
                if (shifted) {
                    setKeyboardByName(HungarianKeyboard.LAYOUT_PAGE2_NAME);
                } else {
                    setKeyboardByName(HungarianKeyboard.LAYOUT_PAGE1_NAME);
                }
            } else if (LanguageManager.isUsingLanguage(LanguageManager.Language.BULGARIAN)) {
                if (shifted) {
                    setKeyboardByName(BulgarianKeyboard.LAYOUT_PAGE2_NAME);
                } else {
                    setKeyboardByName(BulgarianKeyboard.LAYOUT_PAGE1_NAME);
                }
            } else if (LanguageManager.isUsingLanguage(LanguageManager.Language.GREEK)) {
                if (shifted) {
                    setKeyboardByName(GreekQwertyKeyboard.PAGE2_NAME);
                } else {
                    setKeyboardByName(GreekQwertyKeyboard.PAGE1_NAME);
                }
            } else if (LanguageManager.isUsingLanguage(LanguageManager.Language.POLISH)) {
                if (shifted) {
                    setKeyboardByName(PolishKeyboard.LAYOUT_PAGE2_NAME);
                } else {
                    setKeyboardByName(PolishKeyboard.LAYOUT_PAGE1_NAME);
                }
            } else if (LanguageManager.isUsingLanguage(LanguageManager.Language.ROMANIAN)) {
                if (shifted) {
                    setKeyboardByName(RomanianQwertyKeyboard.PAGE2_NAME);
                } else {
                    setKeyboardByName(RomanianQwertyKeyboard.PAGE1_NAME);
                }
            } else if (LanguageManager.isUsingLanguage(LanguageManager.Language.SLOVAK)) {
                if (shifted) {
                    setKeyboardByName(SlovakQwertyKeyboard.PAGE2_NAME);
                } else {
                    setKeyboardByName(SlovakQwertyKeyboard.PAGE1_NAME);
                }
            } else if (LanguageManager.isUsingLanguage(LanguageManager.Language.THAI)) {
                if (shifted) {
                    setKeyboardByName(ThaiQwertyKeyboard.PAGE2_NAME);
                } else {
                    setKeyboardByName(ThaiQwertyKeyboard.PAGE1_NAME);
                }
            } else if (LanguageManager.isUsingLanguage(LanguageManager.Language.CROATIAN)) {
                if (shifted) {
                    setKeyboardByName(CroatianQwertyKeyboard.PAGE2_NAME);
                } else {
                    setKeyboardByName(CroatianQwertyKeyboard.PAGE1_NAME);
                }
            } else if (LanguageManager.isUsingLanguage(LanguageManager.Language.DUTCH)) {
                if (shifted) {
                    setKeyboardByName(DutchQwertyKeyboard.PAGE2_NAME);
                } else {
                    setKeyboardByName(DutchQwertyKeyboard.PAGE1_NAME);
                }
            } else if (LanguageManager.isUsingLanguage(LanguageManager.Language.INDONESIAN)) {
                if (shifted) {
                    setKeyboardByName(IndonesianKeyboard.LAYOUT_PAGE2_NAME);
                } else {
                    setKeyboardByName(IndonesianKeyboard.LAYOUT_PAGE1_NAME);
                }
            } else if (LanguageManager.isUsingLanguage(LanguageManager.Language.SERBIAN)) {
                if (shifted) {
                    setKeyboardByName(SerbianQwertyKeyboard.PAGE2_NAME);
                } else {
                    setKeyboardByName(SerbianQwertyKeyboard.PAGE1_NAME);
                }
            }
        }
        // Applied after any layout switch, so the newly set keyboard also receives the shift
        // state.
        setShifted(shifted);
    }

    public void setKeyPressWithIndex(int pressedIndex) {
        // An index at or past the layout's key count falls back to 0. The key is only marked
        // selected: pressedKey stays null, so no preview is drawn, and nothing here invalidates
        // the view beyond what clearPressedKeys does.
        clearPressedKeys();
        if (getKeyboard() != null) {
            if (pressedIndex >= getKeyboard().getKeys().size()) {
                pressedIndex = 0;
            }
            keys[pressedIndex].selected = true;
            currentKeyIndex = pressedIndex;
        }
    }

    public void setKeyboardByLanguageValue(int languageId) {
        // A language that is not enabled in the preferences restarts the engine with the English
        // name from resources and leaves the keyboard unchanged.
        if (!ImePreferences.getInstance(context).isLanguageEnabled(LanguageManager.getLanguageName(context, languageId))) {
            IMEService.imeController.initEngine(getResources().getString(R.string.ime_language_english_name));
            return;
        }
        // Same order as setKeyboardByName: release the preview, fetch, set, size the labels, then
        // refresh the key array.
        closing();
        currentKeyboard = IMEService.keyboardPool.getLanguageKeyboard(languageId);
        setKeyboard(currentKeyboard.resolveKeyboard());
        updateLabelTextSize();
        getKeyboardKeys(); // need refresh key list
    }

    public void setKeyboardByName(String layoutName) {
        // Asking for the layout already shown is only logged, with no redraw or key refresh.
        if (currentKeyboard != null && currentKeyboard.getLayoutName() != null && currentKeyboard.getLayoutName().equals(layoutName)) {
            Logger.debug("BaseKeyboardView", "ignore set keyboard name:" + layoutName);
            return;
        }
        closing();

        // A name with no keyboard, or a keyboard that cannot be set, leaves no current keyboard,
        // so the next request for any layout is carried out.
        currentKeyboard = IMEService.keyboardPool.getKeyboard(layoutName);
        if (currentKeyboard == null) {
            Logger.warning("BaseKeyboardView", "get keyboard by name fail:" + layoutName);
            return;
        }
        try {
            setKeyboard(currentKeyboard.resolveKeyboard());
        } catch (Exception e) {
            Logger.logException("BaseKeyboardView", e);
            currentKeyboard = null;
            return;
        }
        updateLabelTextSize();
        // Entering the Japanese layout clears japaneseFlag and entering its English layout sets
        // it; every other layout leaves the flag as it is.
        if (currentKeyboard.getLayoutName().equals(JapaneseKeyboard.LAYOUT_NAME)) {
            JapaneseKeyboard.japaneseFlag = false;
        } else if (currentKeyboard.getLayoutName().equals(JapaneseKeyboard.LAYOUT_EN_NAME)) {
            JapaneseKeyboard.japaneseFlag = true;
        }

        getKeyboardKeys(); // need refresh key list
    }

    public void setKeyboardPressedKey(int keyCode) {
        // Selects the first key whose first code matches. With no match, clearPressedKeys has
        // already put the focus at 0 with nothing selected.
        clearPressedKeys();
        int index = 0;
        while (index < keyCount) {
            if (keys[index].codes[0] == keyCode) {
                keys[index].selected = true;
                currentKeyIndex = index;
                return;
            }
            index++;
        }
    }

    @Override
    protected boolean onLongPress(KeyboardLayout.KeyData keyData) {
        // Long-pressing a key with code -3 sends onKey(-100) to the listener instead of the
        // parent's long-press handling.
        if (keyData.codes[0] == -3) {
            getOnKeyboardActionListener().onKey(-100, null);
            return true;
        } else if (keyData.codes[0] == -107) {
            // Restores the default pressed state and sets longPressHandled, then opens the
            // language popup outside password fields or shows a toast inside them.
            keyData.pressed = defaultPressedState;
            longPressHandled = true;
            if (!InputFieldConfig.getInstance().isPassword) {
                IMEService.imeController.dismissAllPopups(context);
                IMEService.imeController.toggleLanguageSwitchPopup(context);
            } else {
                Toast.makeText(context, "Can't switch keyboard in password field.", Toast.LENGTH_SHORT).show();
            }
            return true;
        } else if (keyData.popupCharacters != null && keyData.popupCharacters.length() > 0
                && !keyData.popupCharacters.toString().contains(" ")) {
            // key with popup characters
            IMEService.imeController.showPreviewPopup(context, keyData);
            return true;
        } else {
            return super.onLongPress(keyData);
        }
    }

    // load all keyboards
    private void initKeyboardService() {
        // Also called by reloadKeyboard, so a reload refills the pool without changing the
        // keyboard currently shown.
        IMEService.keyboardPool.loadKeyboards();
    }

    public void highlightShiftKey() {
        // Redraws only the shift key.
        invalidateKey(shiftKeyIndex);
    }

    public void reloadKeyboard() {
        initKeyboardService();
    }

    /**
     * Both this and getHighlightKeyIndex return the D-pad focus index.
     */
    public int getCurrentPressedKeyIndex() {
        return currentKeyIndex;
    }

    public int getHighlightKeyIndex() {
        return currentKeyIndex;
    }

    public void setKeyBackgroundResId(int keyBackgroundResId) {
        // drawPreview paints with this drawable, so the preview follows a new background too.
        keyBackground = context.getResources().getDrawable(keyBackgroundResId, null);
    }

    public void setKeyTextColor(int textColor) {
        this.keyTextColor = textColor;
    }

    public void setKeyTextColorPressing(int textColor) {
        this.keyTextColorPressing = textColor;
    }

    public void setKeyTextSize(int keyTextSize) {
        this.keyTextSize = keyTextSize;
    }

    public void setLabelTextSize(int labelTextSize) {
        // updateLabelTextSize writes its symbol and emoji sizes through this setter.
        this.labelTextSize = labelTextSize;
    }

    public void setPreviewBackgroundResId(int bgResId) {
        // Loaded with a null theme, like the key background above.
        previewBackground = context.getResources().getDrawable(bgResId, null);
    }

    public void setSpaceKeyTextColor(int spaceTextColor) {
        this.spaceKeyTextColor = spaceTextColor;
    }

    public void setSpaceKeyTextSize(int textSize) {
        this.spaceKeyTextSize = textSize;
    }

}
