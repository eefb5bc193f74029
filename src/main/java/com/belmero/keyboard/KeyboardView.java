/*
 * Paints every key itself from theme fields (a shared background drawable, text colors and sizes)
 * that it reads again on each draw. onDraw walks the KeyboardLayout's keys in order. For each key
 * it paints the background, using a pressed look for pressed, selected or highlighted keys, then
 * draws either a centered label or a centered icon. getKeyboard narrows the platform result to
 * KeyboardLayout, and long presses pass through a KeyData overload, so every key set on this view
 * must be a KeyData.
 */
package com.belmero.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.util.AttributeSet;

import java.util.List;

/**
 * The platform keyboard view (touch, long press, key preview) drawing its keys with the theme the app sets.
 */
public class KeyboardView extends android.inputmethodservice.KeyboardView {

    /**
     * Adds four swipe callbacks with empty defaults, so an implementer overrides only the ones it
     * needs.
     */
    public interface OnKeyboardActionListener extends android.inputmethodservice.KeyboardView.OnKeyboardActionListener {
        default void swipeLeft() {
        }

        default void swipeRight() {
        }

        default void swipeDown() {
        }

        default void swipeUp() {
        }
    }

    /**
     * Shared by all keys; when null, onDraw paints labels and icons with no key backgrounds.
     */
    protected Drawable keyBackground;
    protected Drawable previewBackground;
    protected int keyTextColor;
    protected int keyTextColorPressing;
    /**
     * Used for one-character labels; longer labels take labelTextSize and the space key takes
     * spaceKeyTextSize.
     */
    protected int keyTextSize = 40;
    protected int labelTextSize = 28;
    protected int spaceKeyTextColor;
    protected int spaceKeyTextSize = 28;
    protected boolean defaultPressedState;
    protected boolean longPressHandled;
    /**
     * Reused for every key, so onDraw sets color and size again for each one.
     */
    private final Paint paint = new Paint();

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        // Center alignment lets onDraw pass the key's horizontal midpoint as the text x.
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public KeyboardLayout getKeyboard() {
        // A null keyboard passes through the cast, which is why onDraw checks for null; any other
        // Keyboard subtype throws ClassCastException.
        return (KeyboardLayout) super.getKeyboard();
    }

    /** A refused touch never reaches the platform's preview, so -1 (hide) finds nothing shown. */
    void showPreview(int keyIndex) {
        // Non-negative indices are ignored here.
        if (keyIndex < 0) {
            invalidateAllKeys();
        }
    }

    @Override
    protected boolean onLongPress(Keyboard.Key key) {
        return onLongPress((KeyboardLayout.KeyData) key);
    }

    protected boolean onLongPress(KeyboardLayout.KeyData key) {
        return super.onLongPress(key);
    }

    @Override
    public void onDraw(Canvas canvas) {
        KeyboardLayout keyboard = getKeyboard();
        if (keyboard == null) {
            return;
        }
        @SuppressWarnings("unchecked")
        List<KeyboardLayout.KeyData> keys = keyboard.getKeys();
        // Key x and y are measured from the keyboard's origin, so the view padding is added to
        // every coordinate below.
        int left = getPaddingLeft(), top = getPaddingTop();
        for (KeyboardLayout.KeyData key : keys) {
            boolean pressed = key.pressed || key.selected || key.highlighted;
            if (keyBackground != null) {
                int[] state = key.getCurrentDrawableState();
                // A selected or highlighted key that is not actually pressed gets a bare pressed
                // state so it looks pressed; a real press keeps the key's own drawable state.
                if (pressed && !key.pressed) {
                    state = new int[] {android.R.attr.state_pressed};
                }
                keyBackground.setState(state);
                keyBackground.setBounds(left + key.x, top + key.y, left + key.x + key.width, top + key.y + key.height);
                keyBackground.draw(canvas);
            }
            if (key.label != null) {
                boolean space = key.codes[0] == 32;
                String label = key.label.toString();
                // When shifted, only short labels that start lowercase are raised: "a" becomes
                // "A", but a three-letter label stays as it is.
                if (keyboard.isShifted() && label.length() < 3 && !label.isEmpty() && Character.isLowerCase(label.charAt(0))) {
                    label = label.toUpperCase();
                }
                // The pressed color wins over the space color, which wins over the normal color.
                paint.setColor(pressed ? keyTextColorPressing : space ? spaceKeyTextColor : keyTextColor);
                paint.setTextSize(space ? spaceKeyTextSize : label.length() > 1 ? labelTextSize : keyTextSize);
                // ascent is negative, so this centers the text vertically: height 100, ascent -30
                // and descent 8 put the baseline 61 below the key top.
                float y = top + key.y + (key.height - paint.ascent() - paint.descent()) / 2;
                canvas.drawText(label, left + key.x + key.width / 2f, y, paint);
            } else if (key.icon != null) {
                // An icon with no intrinsic size takes half the key, and no icon is wider than the
                // key: a key 120 wide with intrinsic width -1 gives 60.
                int w = Math.min(key.icon.getIntrinsicWidth() > 0 ? key.icon.getIntrinsicWidth() : key.width / 2, key.width);
                int h = Math.min(key.icon.getIntrinsicHeight() > 0 ? key.icon.getIntrinsicHeight() : key.height / 2, key.height);
                int x = left + key.x + (key.width - w) / 2, y = top + key.y + (key.height - h) / 2;
                key.icon.setBounds(x, y, x + w, y + h);
                key.icon.draw(canvas);
            }
        }
    }
}
