package com.belmero.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmero.car.imeservice.IMEService;
import com.belmero.car.imeservice.LanguageManager;
import com.belmero.car.keyboard.R;
import com.belmero.dialog.LanguageSetting.LanguageSettingViewContainer;
import com.belmero.dialog.LanguageSwitch.LanguageSwitchViewContainer;
import com.belmero.dialog.Setting.SettingViewContainer;

import keyboard.layouts.SymbolNumberKeyboard;
import keyboard.view.ViewTool;
import app.attrs.ImeFlags;
import app.dictionary.DictionaryLoader;
import app.ime.chinese.PinyinEngine;
import app.ime.chinese.ZhuyinEngine;
import app.keyboard.InputHelper;
import app.log.Logger;

import java.util.List;
import java.util.Locale;

public class KeyboardViewContainer extends RelativeLayout {
    /**
     * Set while the language setting popup is open so that closing the settings popup leaves the
     * keyboard reset to the language setting popup's own dismiss listener.
     */
    private boolean languageSettingShown = false;
    /**
     * All four popups are created in initView, so any show, get or reset call before it meets
     * null.
     */
    private PopupWindow languageSwitchPopup;
    private PopupWindow languageSettingPopup;
    private PopupWindow settingPopup;
    private PopupWindow copyrightPopup;


    private BaseKeyboardView keyboardView;

    public KeyboardViewContainer(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Pulls every colour and drawable id from BaseKeyboard.ThemeResIds, so the ids must be set
     * before this runs; needs keyboardView to be already found.
     */
    public void applyTheme() {
        setBackgroundResource(BaseKeyboard.ThemeResIds.keyboardBackground);
        keyboardView.setKeyTextColor(BaseKeyboard.ThemeResIds.keyTextColor);
        keyboardView.setKeyTextColorPressing(BaseKeyboard.ThemeResIds.keyTextPressedColor);
        keyboardView.setKeyBackgroundResId(BaseKeyboard.ThemeResIds.keyBackground);
        keyboardView.setPreviewBackgroundResId(BaseKeyboard.ThemeResIds.previewTextBackground);
        keyboardView.setSpaceKeyTextColor(BaseKeyboard.ThemeResIds.spaceKeyTextColor);
    }

    /**
     * Dismisses the settings popup and drops any key still drawn as pressed; called from the
     * language popups' dismiss listeners and from the settings popup's unless a language setting
     * is showing.
     */
    public void resetKeyboardView() {
        settingPopup.dismiss();
        keyboardView.clearPressedKeys();
    }

    /**
     * Returns an empty string when the view or its keyboard is not yet set, so callers never get
     * null.
     */
    public String getKeyboardName() {
        return (keyboardView == null || keyboardView.getKeyboard() == null) ? "" : ((BaseKeyboard) keyboardView.getKeyboard())
                .getLayoutName();
    }

    /**
     * Redraws every key; the candidate view is refreshed only when isCandidateShown reports true.
     */
    public void refresh() {
        keyboardView.invalidateAllKeys();
        if (isCandidateShown()) {
            ((IMEService) getContext()).candidateView.refresh();
        }
    }

    /**
     * Must be called after the container's children are inflated, since it looks the keyboard view
     * up by id.
     */
    public void initView(Window window) {
        ViewTreeObserver vto;
        int measureWidth;

        // Lets children draw into the padding area instead of being clipped at it.
        setClipToPadding(false);
        languageSwitchPopup = new PopupWindow(getContext());
        languageSettingPopup = new PopupWindow(getContext());
        settingPopup = new PopupWindow(getContext());
        copyrightPopup = new PopupWindow(getContext());

        keyboardView = (BaseKeyboardView) findViewById(R.id.iqqi_keyboard_view);
        vto = getViewTreeObserver();
        // A global layout listener is needed because the measured width is often still zero when
        // initView runs before the first layout pass.
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    try {
                        // Removed at once so the width is recorded and the scale applied only on
                        // the first layout, not on every later one.
                        KeyboardViewContainer.this.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);
                        Log.i("Tool",
                                "Keyboard view container, measer width:" + KeyboardViewContainer.this.getMeasuredWidth());
                        ViewTool.setViewWidth(KeyboardViewContainer.this.getMeasuredWidth());
                        // The scale is applied here, after the real width is known, since scaling
                        // depends on the width stored in ViewTool.
                        IMEService.imeController.changeKeyboardScale(ImeFlags.scaleFactor);
                    } catch (Exception ex) {
                        Logger.logException("KeyboardViewContainer", ex);
                    }
                }
            });
        }
        // If the view was already measured, the width is stored now; a zero width is skipped and
        // left to the layout listener.
        measureWidth = getMeasuredWidth();
        Log.i("Tool", "Keyboard view container, 1 measer width:" + measureWidth);
        if (measureWidth != 0) {
            ViewTool.setViewWidth(getMeasuredWidth());
        }
        // Engine data loads before the theme and before registration, so the controller never gets
        // a container whose Chinese engine has not started.
        loadInputMethodData();
        applyTheme();

        IMEService.imeController.setKeyboardView(this);
    }

    public boolean isCandidateShown() {
        return false;
    }

    /**
     * Builds a fresh content view each time, so text, colours and direction are set from the
     * current night mode and locale on every show.
     */
    public void showCopyrightPopup() {
        View localView;
        localView = LayoutInflater.from(getContext()).inflate(R.layout.copyright_pop_layout, null);
        copyrightPopup.setContentView(localView);
        // Gives the popup a fully transparent background, so only the inflated layout is visible.
        copyrightPopup.setBackgroundDrawable(new ColorDrawable(0));
        copyrightPopup.setTouchable(true);
        copyrightPopup.setOutsideTouchable(true);
        // Tracks where the touch went down and where it went up; the popup closes only if both are
        // outside its visible area, so a drag that starts inside and ends outside keeps it open.
        copyrightPopup.setTouchInterceptor(new OnTouchListener() {
            boolean insideDown = false;
            boolean insideUp = false;

            public boolean onTouch(View v, MotionEvent event) {
                Rect popupRect = new Rect();
                // Uses the content view's local visible rectangle, which is compared with the
                // event's view-relative coordinates.
                localView.getLocalVisibleRect(popupRect);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    insideDown = popupRect.contains((int) event.getX(), (int) event.getY());
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    insideUp = popupRect.contains((int) event.getX(), (int) event.getY());
                    if (!insideDown && !insideUp) {
                        copyrightPopup.dismiss();
                    }
                }
                // Returning false lets the popup still handle every touch normally after this
                // check.
                return false;
            }
        });
        copyrightPopup.setAnimationStyle(R.style.Animation_Dialog);
        TextView textView;
        View copyrightRootView;
        textView = (TextView) localView.findViewById(R.id.msg_tv);
        copyrightRootView = (View) localView.findViewById(R.id.copyright_root);
        // Text view and root share the same day or night background so the panel looks uniform.
        textView.setBackgroundResource(
                ImeFlags.nightMode ? R.drawable.copyright_background_night : R.drawable.copyright_background_day);
        copyrightRootView.setBackgroundResource(
                ImeFlags.nightMode ? R.drawable.copyright_background_night : R.drawable.copyright_background_day);
        textView.setTextColor(app.compat.ContextCompat.getColorStateList(getContext(),
                ImeFlags.nightMode ? R.color.setting_title_text_color_night : R.color.setting_title_text_color_day));
        String languageCode = Locale.getDefault().getLanguage();
        String buildString = "ime-3.0-carmaker_E245-20250122";
        // Left-to-right is the default; only the two right-to-left locales switch it.
        textView.setTextDirection(View.TEXT_DIRECTION_LTR);
        // Locale.getLanguage reports Hebrew as "iw", so this branch catches Hebrew locales; Arabic
        // uses "ar".
        if (languageCode.equals("iw")) {
            textView.setTextDirection(View.TEXT_DIRECTION_RTL);
            textView.setText("מקלדת Nimbus\n" + buildString + "\n©Nimbus Labs. כל הזכויות שמורות.");
        } else if (languageCode.equals("ar")) {
            textView.setTextDirection(View.TEXT_DIRECTION_RTL);
            textView.setText("لوحة المفاتيح نيمبس\n" + buildString + "\n©Nimbus Labs. جميع الحقوق محفوظة.");
        }
        else {
            // Any other language uses the string resource, with the build string filled into its
            // format argument.
            textView.setText(getContext().getString(R.string.ime_about_copyright, buildString));
        }

        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // Placed at fixed offsets from the window's top left, with no gravity applied.
        copyrightPopup.showAtLocation(KeyboardViewContainer.this, Gravity.NO_GRAVITY, 960, 286);
    }

    /**
     * The flag is raised before showing, so a settings popup dismissed while this one opens does
     * not reset the keyboard.
     */
    public void showLanguageSettingPopup() {
        languageSettingShown = true;
        // The content is a shared instance from getInstance, reused across shows and looked up
        // again inside the touch handler.
        LanguageSettingViewContainer localLanguageSettingViewContainer = LanguageSettingViewContainer.getInstance(getContext());
        languageSettingPopup.setContentView(localLanguageSettingViewContainer);
        languageSettingPopup.setBackgroundDrawable(new ColorDrawable(BaseKeyboard.ThemeResIds.languagePopupBackgroundColor));
        languageSettingPopup.setTouchable(true);
        languageSettingPopup.setOutsideTouchable(true);
        // Global visible rectangle of the content is compared with touch coordinates; because the
        // popup fills the screen, taps on the area around the content count as outside and dismiss
        // it once both down and up land there.
        languageSettingPopup.setTouchInterceptor(new OnTouchListener() {
            boolean insideDown = false;
            boolean insideUp = false;

            public boolean onTouch(View v, MotionEvent event) {
                Rect popupRect = new Rect();
                LanguageSettingViewContainer.getInstance(getContext()).getGlobalVisibleRect(popupRect);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    insideDown = popupRect.contains((int) event.getX(), (int) event.getY());
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    insideUp = popupRect.contains((int) event.getX(), (int) event.getY());
                    if (!insideDown && !insideUp) {
                        languageSettingPopup.dismiss();
                    }
                }
                return false;
            }
        });
        languageSettingPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                // Cleared before the reset so the settings popup's listener behaves normally on
                // later dismissals.
                languageSettingShown = false;
                resetKeyboardView();
            }
        });
        // Sized to the whole screen and shown at the origin, so it covers the keyboard entirely.
        languageSettingPopup.setWidth(ViewTool.getScreenWidth(getContext()));
        languageSettingPopup.setHeight(ViewTool.getScreenHeight(getContext()));
        languageSettingPopup.setAnimationStyle(R.style.Animation_Dialog);
        languageSettingPopup.showAtLocation(this, Gravity.NO_GRAVITY, 0, 0);
        // Layout of the content is applied after the popup is shown.
        localLanguageSettingViewContainer.applyLayout();
    }

    public void showLanguageSwitchPopup() {
        // Works like the language setting popup but sets no flag, so dismissing it always resets
        // the keyboard.
        LanguageSwitchViewContainer localLanguageSwitchViewContainer = LanguageSwitchViewContainer.getInstance(getContext());
        languageSwitchPopup.setContentView(localLanguageSwitchViewContainer);
        languageSwitchPopup.setBackgroundDrawable(new ColorDrawable(BaseKeyboard.ThemeResIds.languagePopupBackgroundColor));
        languageSwitchPopup.setTouchable(true);
        languageSwitchPopup.setOutsideTouchable(true);
        languageSwitchPopup.setTouchInterceptor(new OnTouchListener() {
            boolean insideDown = false;
            boolean insideUp = false;

            public boolean onTouch(View v, MotionEvent event) {
                Rect popupRect = new Rect();
                LanguageSwitchViewContainer.getInstance(getContext()).getGlobalVisibleRect(popupRect);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    insideDown = popupRect.contains((int) event.getX(), (int) event.getY());
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    insideUp = popupRect.contains((int) event.getX(), (int) event.getY());
                    if (!insideDown && !insideUp) {
                        languageSwitchPopup.dismiss();
                    }
                }
                return false;
            }
        });
        languageSwitchPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                resetKeyboardView();
            }
        });
        languageSwitchPopup.setWidth(ViewTool.getScreenWidth(getContext()));
        languageSwitchPopup.setHeight(ViewTool.getScreenHeight(getContext()));
        languageSwitchPopup.setAnimationStyle(R.style.Animation_Dialog);
        languageSwitchPopup.showAtLocation(this, Gravity.NO_GRAVITY, 0, 0);
        // The content lays itself out against this container after the popup is shown.
        localLanguageSwitchViewContainer.updateLayout(this);
    }

    /**
     * Same full-screen, outside-tap-to-close pattern as the language popups.
     */
    public void showSettingPopup() {
        SettingViewContainer localSettingViewContainer = SettingViewContainer.getInstance(getContext());
        settingPopup.setContentView(localSettingViewContainer);
        settingPopup.setBackgroundDrawable(new ColorDrawable(BaseKeyboard.ThemeResIds.languagePopupBackgroundColor));
        settingPopup.setOutsideTouchable(true);
        settingPopup.setTouchable(true);
        settingPopup.setTouchInterceptor(new OnTouchListener() {
            boolean insideDown = false;
            boolean insideUp = false;

            public boolean onTouch(View v, MotionEvent event) {
                Rect popupRect = new Rect();
                SettingViewContainer.getInstance(getContext()).getGlobalVisibleRect(popupRect);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    insideDown = popupRect.contains((int) event.getX(), (int) event.getY());
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    insideUp = popupRect.contains((int) event.getX(), (int) event.getY());
                    if (!insideDown && !insideUp) {
                        settingPopup.dismiss();
                    }
                }
                return false;
            }
        });
        settingPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                // Skips the reset while the language setting popup is showing, since that popup
                // resets the keyboard when it closes.
                if (!languageSettingShown)
                    resetKeyboardView();
            }
        });
        settingPopup.setWidth(ViewTool.getScreenWidth(getContext()));
        settingPopup.setHeight(ViewTool.getScreenHeight(getContext()));
        settingPopup.setAnimationStyle(R.style.Animation_Dialog);
        settingPopup.showAtLocation(this, Gravity.NO_GRAVITY, 0, 0);
        // Views are laid out after the popup is attached and shown.
        localSettingViewContainer.layoutViews();
    }

    public void clearInput() {
        keyboardView.reloadKeyboard();
    }

    public void onStartInput() {
        keyboardView.clearPressedKeys();
    }

    public void hideKeyboardPopups() {
        this.keyboardView.closing();
    }

    public PopupWindow getCopyrightPopup() {
        return copyrightPopup;
    }

    public int getCurrentPressedKeyIndex() {
        return keyboardView.getCurrentPressedKeyIndex();
    }

    public int getHighlightKeyIndex() {
        return this.keyboardView.getHighlightKeyIndex();
    }

    public int getInputViewHeight() {
        return keyboardView.getHeight();
    }

    public ViewParent getInputViewParent() {
        return this.keyboardView.getParent();
    }

    public int getInputViewWidth() {
        return this.keyboardView.getWidth();
    }

    public int getKeyboardPressedCode() {
        return keyboardView.getKeyboardPressedCode();
    }

    public List<KeyboardLayout.KeyData> getKeys() {
        return ((BaseKeyboard) this.keyboardView.getKeyboard()).getKeys();
    }

    public PopupWindow getLanguageSettingPopup() {
        return languageSettingPopup;
    }

    public PopupWindow getLanguageSwitchPopup() {
        return languageSwitchPopup;
    }

    public PopupWindow getSettingPopup() {
        return settingPopup;
    }

    public String[] getSymbolsFromT9KeyNum1() {
        return ((BaseKeyboard) this.keyboardView.getKeyboard()).getLanguageLabels();
    }

    public String getTargetEmojiText() {
        return keyboardView.getTargetEmojiText();
    }

    public int getTextSize() {
        return this.keyboardView.keyTextSize;
    }

    public void setTextSizeIndex(int i) {
        this.keyboardView.setKeyTextSize(i);
    }

    /**
     * Reports the keyboard view's back handling result, so calling it may also act on the back
     * press, not only query it.
     */
    public boolean hasPendingInput() {
        return keyboardView.handleBack();
    }

    public void onReset() {

    }

    /**
     * Composing means the shared composing buffer holds at least one code; zero codes means
     * nothing is being composed.
     */
    public boolean isComposing() {
        return IMEService.composingBuffer.getCodeCount() > 0;
    }

    public boolean isKeyboardShown() {
        return keyboardView.isShown();
    }

    public boolean isKeyPressed(int i) {
        return keyboardView.isKeyPressed(i);
    }

    public boolean isPreviewShown() {
        return keyboardView.isPreviewEnabled();
    }

    public boolean isHighlightOnTopRow() {
        return keyboardView.isTopRow();
    }

    public int moveHighlight(int keyCode) {
        return keyboardView.nextKeyCode(keyCode);
    }

    public boolean isSpecialKeyboard() {
        // A null keyboard gives false here, because instanceof is false for null.
        return ((BaseKeyboard) this.keyboardView.getKeyboard()) instanceof SymbolNumberKeyboard;
    }

    public void onUpdateSelection() {
        this.keyboardView.refreshKeyboardState();
    }

    /**
     * On layouts with accent combining, the shifted layout variant is kept in step with the
     * current shift state before the shift icon is refreshed and all keys redrawn.
     */
    public void resetKeyboardState() {
        if (keyboardView.getCurrentKeyboard().usesAccentCombining()) {
            keyboardView.setDiffLayoutOnShiftMode(keyboardView.isShifted());
        }
        keyboardView.getCurrentKeyboard().refreshShiftIcon();
        keyboardView.invalidateAllKeys();
    }

    /**
     * Changing the layout variant builds or selects a different keyboard, so the enter key icon is
     * updated again for the current editor options.
     */
    public void setDiffLayoutOnShiftMode(boolean isDiff) {
        this.keyboardView.setDiffLayoutOnShiftMode(isDiff);
        updateKeyboardResources(getContext().getResources(), ImeFlags.imeOptions);
    }

    public void setKeyboardPressedKey(int keycode) {
        keyboardView.setKeyboardPressedKey(keycode);
    }

    /**
     * Failures are logged and swallowed, so a bad index leaves the press state unchanged instead
     * of crashing input.
     */
    public void setKeyPressWithIndex(int index) {
        try {
            keyboardView.setKeyPressWithIndex(index);
        } catch (Exception ex) {
            Logger.logException("KeyboardViewContainer", ex);
        }
    }

    /**
     * Like setKeyboardByName, the enter icon is refreshed after the switch because the new
     * keyboard has its own enter key.
     */
    public void setKeyboardByLanguageValue(int value) {
        keyboardView.setKeyboardByLanguageValue(value);
        updateKeyboardResources(getContext().getResources(), ImeFlags.imeOptions);
    }

    public void setKeyboardByName(String name) {
        keyboardView.setKeyboardByName(name);
        updateKeyboardResources(getContext().getResources(), ImeFlags.imeOptions);
    }

    public void setOnKeyboardActionListener(KeyboardActionListener onKeyboardActionListener) {
        keyboardView.setOnKeyboardActionListener(onKeyboardActionListener);
    }

    public void setPreviewEnabled(boolean isPreview) {
        keyboardView.setPreviewEnabled(isPreview);
    }

    public void setShifted(boolean isShift) {
        keyboardView.setShifted(isShift);
    }

    /**
     * The int is the editor's IME options, which pick the enter key icon; any exception is logged
     * and the old icon stays.
     */
    public void updateKeyboardResources(Resources resources, int i) {
        try {
            this.keyboardView.getCurrentKeyboard().updateEnterIcon(resources, i);
        } catch (Exception e) {
            Logger.logException("KeyboardViewContainer", e);
        }
    }

    /**
     * Only the Simplified Pinyin and Traditional Zhuyin languages load an engine, Pinyin checked
     * first; any other language does nothing here.
     */
    public void loadInputMethodData() {
        if (LanguageManager.isUsingLanguage(LanguageManager.Language.CHINESE_SIMP_PINYIN)) {
            // The dictionary is loaded from the install path with the app's files directory before
            // startInput, so the engine has data when input begins on the current connection and
            // editor.
            PinyinEngine.getInstance().loadDictionary(new DictionaryLoader().resolveInstallPath(getContext()), getContext().getFilesDir().getPath());
            PinyinEngine.getInstance().startInput(InputHelper.getInstance().getInputConnection(), IMEService.imeController.getEditorInfo(), false);
        } else if (LanguageManager.isUsingLanguage(LanguageManager.Language.CHINESE_TRAD_ZHUYIN)) {
            ZhuyinEngine.getInstance().loadDictionary(new DictionaryLoader().resolveInstallPath(getContext()), getContext().getFilesDir().getPath());
            ZhuyinEngine.getInstance().startInput(InputHelper.getInstance().getInputConnection(), IMEService.imeController.getEditorInfo(), false);
        }
    }
}
