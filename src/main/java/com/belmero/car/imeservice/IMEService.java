package com.belmero.car.imeservice;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.MetaKeyKeyListener;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.CursorAnchorInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.attrs.ImeBroadcastReceiver;
import app.attrs.ImeFlags;
import app.attrs.ListUtils;
import app.candidate.ui.Candidate;
import app.dictionary.DeviceConfig;
import app.dictionary.DeviceConfigLoader;
import app.dictionary.DictionaryLoader;
import app.ime.chinese.PinyinEngine;
import app.ime.chinese.ZhuyinEngine;
import app.ime.engine.EngineManager;
import app.input.InputBuffer;
import app.keyboard.AudioHelper;
import app.keyboard.ImageBuildConfig;
import app.keyboard.ImeOptions;
import app.keyboard.InputHelper;
import app.keyboard.InputFieldConfig;
import app.keyboard.LicenseChecker;
import app.keyboard.SelectionAnalyzer;
import app.keyboard.SystemConfig;
import app.language.Language;
import app.log.LogLevel;
import app.log.Logger;
import ime.settings.ImePreferences;
import ime.settings.SettingsActivity;
import keyboard.layouts.EnglishQwertyKeyboard;
import keyboard.view.PreferenceStore;
import keyboard.view.ViewTool;

import com.belmero.candidate.CandidateViewContainer;
import com.belmero.car.keyboard.R;
import com.belmero.keyboard.BaseKeyboard;
import com.belmero.keyboard.KeyboardActionListener;
import com.belmero.keyboard.KeyboardLayout;
import com.belmero.keyboard.KeyboardPool;
import com.belmero.keyboard.KeyboardViewContainer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The static fields are written by whichever instance last ran onCreate or onInitializeInterface,
 * so other classes always reach the objects of the most recently set-up service.
 */
public class IMEService extends InputMethodService
{
    /**
     * Built with this service at construction time and passed to IMEOperator in
     * onInitializeInterface; it holds the service only weakly.
     */
    private final MessageHandler messageHandler = new MessageHandler(this);
    /**
     * Null until onCreateInputView succeeds. Many paths test it, but several dereference it inside
     * try blocks whose catch logs the exception and returns a default.
     */
    public KeyboardViewContainer keyboardView;
    /**
     * Null until onCreateCandidatesView succeeds; setCandidatesViewShown checks it before touching
     * the inner view.
     */
    public CandidateViewContainer candidateView;
    /**
     * Created in onInitializeInterface; receives the key codes that onKeyDown and translateKeyUp
     * produce, and is reset whenever input finishes or the selection forces a reset.
     */
    private KeyboardActionListener keyboardListener;
    /**
     * Registered in onCreate for four actions and unregistered in onDestroy.
     */
    private ImeBroadcastReceiver systemReceiver;

    public static IMEOperator imeController;
    public static KeyboardPool keyboardPool;
    public static LanguageList languageList;
    /**
     * Set true only at the end of a successful onStartInputView and false in onFinishInputView.
     * While false, onKeyDown passes keys to the framework unless the language popup is showing,
     * and onKeyUp passes them on unconditionally.
     */
    public static boolean keyboardActive;
    /**
     * One buffer shared by every instance and by other classes. It is cleared on start of input,
     * on finishing the input view, when candidates are hidden and on selection resets; its code
     * count decides whether DEL goes to the keyboard listener or to the editor.
     */
    public static InputBuffer composingBuffer = new InputBuffer();
    /**
     * Packed meta-key state kept by MetaKeyKeyListener across key events. It is reset to 0 only
     * when onStartInput begins a fresh field rather than restarting the same one.
     */
    private long metaState;
    /**
     * Limits left and right candidate stepping to one step per 100 ms; key repeats arriving sooner
     * are still consumed but do not move the selection.
     */
    private long lastScrollTime;
    /**
     * Cleared near the start of each onKeyDown that gets past the early return and set when that
     * key is handled here. onKeyUp reads it to swallow the matching release.
     */
    private boolean keyConsumed;
    /**
     * Pressed on-screen key code seen by the last ENTER or DPAD_CENTER press while the input view
     * was shown; onKeyUp uses it to restore that key's pressed state.
     */
    private int lastPressedCode;
    /**
     * Gates onDisplayCompletions. onStartInput sets it to false and clears the stored completions
     * on every new field.
     */
    private boolean completionsEnabled;
    private CompletionInfo[] completions;

    /**
     * Starts at -1 so that the first cursor report with any other horizontal position counts as a
     * move.
     */
    float lastInsertionMarkerX = -1.0f;
    float[] matrixValues = new float[9];

    /**
     * Completes a character that isTypingKeyDown swallowed on key-down. The meta state is advanced
     * for the release, and the key is turned into a Unicode character under the current meta
     * state. If there is a character and an input connection, it goes to the keyboard listener
     * with a single-element code array of -1000, and true tells onKeyUp the release was used. Keys
     * with no character make getUnicodeChar return 0, so they return false and reach the
     * framework.
     */
    private boolean translateKeyUp(int keyCode, KeyEvent event) {
        this.metaState = MetaKeyKeyListener.handleKeyUp(this.metaState, keyCode, event);
        int c = event.getUnicodeChar(MetaKeyKeyListener.getMetaState(this.metaState));
        Logger.debug("IMEService", "translateKeyUp, code:" + keyCode);
        InputConnection ic = getCurrentInputConnection();

        if (c == 0 || ic == null) {
            return false;
        }

        keyboardListener.onKey(c, new int[]{-1000});
        return true;
    }

    /**
     * Rebuilds the language list from preferences, in the order of their display names. On first
     * use, when nothing is stored, the device's configured names are added and then saved, so later
     * calls read them back from preferences.
     */
    private void loadLanguages() {
        languageList.clear();
        Set<String> prefLanguages = PreferenceStore.getLanguageSet(getApplicationContext());
        // Null means nothing was ever saved. An empty stored set is not null, so it takes the else
        // branch and leaves the list empty before sorting.
        if (prefLanguages == null) {
            // The same unmodifiable copy is both added to the list and saved, so preferences and
            // the list start out identical.
            List<String> defaultLanguages = ListUtils.toUnmodifiableList(DeviceConfig.imeNames);
            for (String lang : defaultLanguages) {
                languageList.add(lang);
            }
            PreferenceStore.saveLanguages(getApplicationContext(), defaultLanguages);
        } else {
            for (String lang : prefLanguages) {
                languageList.add(lang);
            }
        }
        languageList.sortLanguages();
    }

    /**
     * Decides on key-down whether a key will type a character, without inserting anything. The
     * meta state is updated for the press, the character is read, and adjustMetaAfterKeypress then
     * clears any non-locked meta states the press used up. The result is true only for a nonzero
     * character with a live input connection; onKeyDown then consumes the press, and
     * translateKeyUp sends the character on release.
     */
    private boolean isTypingKeyDown(int keyCode, KeyEvent event) {
        this.metaState = MetaKeyKeyListener.handleKeyDown(this.metaState, keyCode, event);
        int c = event.getUnicodeChar(MetaKeyKeyListener.getMetaState(this.metaState));
        this.metaState = MetaKeyKeyListener.adjustMetaAfterKeypress(this.metaState);
        InputConnection ic = getCurrentInputConnection();
        return c != 0 && ic != null;
    }


    /**
     * Writes gravity only when it differs, because setLayoutParams triggers a new layout. Only
     * LinearLayout and FrameLayout params carry gravity; any other type throws. A view with no
     * layout params also reaches the else branch and fails on lp.getClass() with a
     * NullPointerException.
     */
    private void setViewGravity(View v, int gravity) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (lp instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) lp;
            if (linearParams.gravity != gravity) {
                linearParams.gravity = gravity;
                v.setLayoutParams(linearParams);
            }
        } else if (lp instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) lp;
            if (frameParams.gravity != gravity) {
                frameParams.gravity = gravity;
                v.setLayoutParams(frameParams);
            }
        }
        else {
            throw new IllegalArgumentException(
                    "Layout parameter doesn't have gravity: " + lp.getClass().getName());
        }
    }

    /**
     * Skips views without layout params and unchanged heights, so repeated layout passes do not
     * request a relayout each time.
     */
    private void setViewHeight(View v, int height) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (lp != null && lp.height != height) {
            lp.height = height;
            v.setLayoutParams(lp);
        }
    }

    /**
     * Same rule for the window: attributes are written back only when the height actually changes.
     */
    private void setWindowHeight(Window window, int height) {
        WindowManager.LayoutParams lp = window.getAttributes();
        if (lp != null && lp.height != height) {
            lp.height = height;
            window.setAttributes(lp);
        }
    }

    /**
     * Same rule as setViewHeight, applied to the width.
     */
    private void setViewWidth(View v, int width) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (lp != null && lp.width != width) {
            lp.width = width;
            v.setLayoutParams(lp);
        }
    }


    /**
     * Sizes the input method window around the keyboard. The window always wraps its content. When
     * a keyboard view exists, the content view fills the window anchored to the bottom, and the
     * parent of the input area gets the keyboard height and layout width, centred at the bottom.
     * That parent is cast to LinearLayout, so a different parent type throws ClassCastException,
     * which onStartInputView's catch logs.
     */
    private void adjustInputLayout() {
        // getWindow() returns the input method's dialog; its own getWindow() gives the platform
        // Window whose attributes and views are adjusted below.
        Window window = getWindow().getWindow();
        setWindowHeight(window, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (keyboardView == null) {
            return;
        }
        View content = window.findViewById(android.R.id.content);
        if (content != null) {
            setViewHeight(content, ViewGroup.LayoutParams.MATCH_PARENT);
            setViewGravity(content, Gravity.BOTTOM);
        }

        View inputViewLayout = window.findViewById(android.R.id.inputArea);
        if (inputViewLayout != null) {
            LinearLayout divider = (LinearLayout) inputViewLayout.getParent();
            if (divider != null) {
                setViewHeight(divider, ViewTool.getKeyboardHeight(this));
                setViewGravity(divider, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                setViewWidth(divider, ViewTool.getLayoutWidth());
            }
        }
    }

    /**
     * Sets the night flag from bit 0x20 of uiMode and picks theme 1 for night and 0 otherwise.
     * Example: a uiMode of 0x21 masks to 0x20, giving night mode and theme 1; a uiMode of 0x11
     * masks to 0, giving theme 0.
     */
    private void updateNightMode(Configuration newConfig) {
        ImeFlags.nightMode = (newConfig.uiMode & 0x20) == 0x20;
        BaseKeyboard.applyTheme(getApplicationContext(), ImeFlags.nightMode ? 1 : 0);
    }


    /**
     * From Android 13 on, an INVISIBLE result from the framework becomes VISIBLE, so the candidate
     * area stays shown when the framework would hide it. GONE and results on older versions pass
     * through unchanged.
     */
    @Override
    public int getCandidatesHiddenVisibility() {
        int orient = super.getCandidatesHiddenVisibility();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (orient == View.INVISIBLE) {
                orient = View.VISIBLE;
            }
        }
        return orient;
    }

    /**
     * Fullscreen extract mode is never used, so the keyboard always shares the screen with the
     * app; onStartInput therefore always sees isFullscreenMode() as false.
     */
    @Override
    public boolean onEvaluateFullscreenMode() {
        return false;
    }

    /**
     * Making the content top equal the visible top makes the app lay out its content above the
     * whole visible input method area, candidate strip included, and not just above the keyboard.
     */
    @Override
    public void onComputeInsets(Insets outInsets) {
        super.onComputeInsets(outInsets);
        outInsets.contentTopInsets = outInsets.visibleTopInsets;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Runs before the try, so composing text is committed before any views or caches are
        // rebuilt for the new configuration.
        InputHelper.getInstance().finishComposingText();
        try {
            Logger.info("IMEService", "###onConfigurationChanged()");
            SystemConfig.getInstance().updateConfig(this, newConfig);
            // Dropping cached keyboards makes them rebuild with the new screen metrics; the second
            // clear below also drops anything built between here and the theme change.
            keyboardPool.clearCache();
            if (null != imeController) {
                imeController.dismissAllPopups(this);
            }
            ViewTool.applyKeyHeightSetting(this);
            ImeFlags.layoutState = 0;
            updateNightMode(newConfig);
            keyboardPool.clearCache();
            // The framework's handler has its own try, so a failure there is logged without
            // undoing the updates above.
            try {
                super.onConfigurationChanged(newConfig);
            } catch (Exception ex) {
                Logger.logError("IMEService", "onConfigurationChanged:" + ex);
            }
        } catch (Exception ex) {
            Logger.logErrorWithException("IMEService", "onConfigurationChanged fail", ex);
        }
    }

    @Override
    public void onCreate() {
        try {
            // Engineering builds log at debug level and all others at info; this is done first so
            // the rest of onCreate logs at the chosen level.
            Logger.setLevel(LicenseChecker.getInstance().buildType == LicenseChecker.BuildType.eng ? LogLevel.debug : LogLevel.info);
            Logger.info("IMEService", "###onCreate()");
            super.onCreate();
            InputHelper.init(this);
            ImePreferences.getInstance(this);
            EngineManager.initialize(ImeFlags.qwertyMode);
            DictionaryLoader dictLoader = new DictionaryLoader();
            // Device configuration must load before the ImageBuildConfig call and the language
            // list below, because both read the static DeviceConfig fields it fills.
            new DeviceConfigLoader().loadConfig(this, dictLoader.resolveInstallPath(this));
            ImageBuildConfig.setConfig(false, DeviceConfig.availableDate,
                    true, DeviceConfig.deviceAttributeNames,
                    DeviceConfig.deviceModels,Build.VERSION.SDK_INT);

            languageList = new LanguageList(this);
            languageList.clear();
            // This list, built from the device's names or the English UK fallback, serves only the
            // saved-language check below; loadLanguages at the end of onCreate rebuilds it from
            // preferences.
            String[] imeNames = DeviceConfig.imeNames;
            if (imeNames.length > 0) {
                for (String imeName : imeNames) {
                    languageList.add(imeName);
                }
            } else {
                languageList.add(getResources().getString(R.string.ime_language_english_uk_name));
            }
            languageList.sortLanguages();

            // -1 means no language was ever saved, and the language is then taken from the system
            // locale. A saved language whose name is not in the list (indexOfLanguage gives -1)
            // also falls back to the locale.
            ImeFlags.languageValue = PreferenceStore.getInt(this, "ime_language_preference_key", -1);
            if (ImeFlags.languageValue == -1) {
                LanguageManager.updateLanguageFromLocale(this);
            }
            else {
                String lang = LanguageManager.getLanguageName(this, ImeFlags.languageValue);
                int idx = languageList.indexOfLanguage(lang);
                if (idx == -1) {
                    LanguageManager.updateLanguageFromLocale(this);
                }
            }

            LanguageManager.applyLanguageAttributes(this, LanguageManager.Language.fromValue(ImeFlags.languageValue));

            // A nonzero result from the dictionary loader is only logged; the service keeps
            // running without a working engine.
            int ret = dictLoader.initialize(this);
            if (ret != 0) {
                Logger.logError("IMEService", "###Engine Initial Fail= " + ret);
            } else {
                Logger.info("IMEService", "###Engine Initial Success.");
            }
            this.systemReceiver = new ImeBroadcastReceiver();
            // The three system broadcasts are registered without an export flag.
            registerReceiver(this.systemReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
            registerReceiver(this.systemReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            registerReceiver(this.systemReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
            // The custom theme action needs an explicit exported flag, which Android 14 requires
            // when a receiver registers for an action that is not a system broadcast.
            registerReceiver(this.systemReceiver, new IntentFilter(ImeBroadcastReceiver.themeChangeAction), RECEIVER_EXPORTED);
            PreferenceStore.copyResource(this, "iqqiRes.pt", getApplicationInfo().dataDir);
            loadLanguages();
        }catch(Exception ex){
            Logger.logErrorWithException("IMEService", "onCreate failed ", ex);
        }
    }


    /**
     * Inflates the candidate strip container, initialises it and gives it to the controller.
     * imeController must already exist from onInitializeInterface; on failure the method logs the
     * exception and returns whatever candidateView holds.
     */
    @Override
    public View onCreateCandidatesView() {
        Logger.info("IMEService", "###onCreateCandidatesView()");
        try {
            LayoutInflater inflater = getLayoutInflater();
            candidateView = (CandidateViewContainer) inflater.inflate(R.layout.main_candidateview_container, null);
            candidateView.init();
            imeController.setCandidateViewContainer(this.candidateView);
        } catch (Exception ex) {
            Logger.logException("IMEService", ex);
        }

        return this.candidateView;
    }

    /**
     * Night mode is applied before inflating so the keyboard is built with the current theme. The
     * same listener is attached to both the view and the controller, so key codes from either
     * route reach one listener.
     */
    @Override
    public View onCreateInputView() {
        try {
            Logger.info("IMEService", "###onCreateInputView()");
            updateNightMode(getResources().getConfiguration());
            LayoutInflater inflater = getLayoutInflater();
            keyboardView = (KeyboardViewContainer) inflater.inflate(R.layout.main_inputview_container, null);
            this.keyboardView.initView(getWindow().getWindow());
            this.keyboardView.setOnKeyboardActionListener(this.keyboardListener);
            imeController.setKeyboardView(this.keyboardView);
            imeController.setKeyboardListener(this.keyboardListener);
        } catch (Exception ex) {
            Logger.logErrorWithException("IMEService", "onCreateInputView fail", ex);
        }

        return keyboardView;
    }

    /**
     * Only logs; a subtype change does not alter the language or the keyboard here.
     */
    @Override
    public void onCurrentInputMethodSubtypeChanged(InputMethodSubtype subtype) {
        Logger.info("IMEService", "###onCurrentInputMethodSubtypeChanged:" + subtype);
    }

    @Override
    public void onDestroy() {
        // Kept separate so that a receiver never registered, because onCreate failed early, cannot
        // stop engine release; unregisterReceiver throws IllegalArgumentException for an
        // unregistered receiver.
        try {
            unregisterReceiver(this.systemReceiver);
        } catch (Exception ex) {
            Logger.logError("IMEService", ex.getMessage());
        }
        try {
            EngineManager.release();
            super.onDestroy();
        } catch (Exception ex) {
            Logger.logErrorWithException("IMEService", "onDestroy fail", ex);
        }
    }


    /**
     * Shows application-supplied completions as candidates, but only while completionsEnabled is
     * true. A null array is stored and then ends the call, null entries are skipped, and each
     * remaining completion becomes a Candidate holding only its text, with an empty second field,
     * -1 and false.
     */
    @Override
    public void onDisplayCompletions(CompletionInfo[] completions) {
        Logger.info("IMEService", "###onDisplayCompletions()");
        try {
            if (this.completionsEnabled) {
                this.completions = completions;
                if (null == completions) {
                    return;
                }
                List<Candidate> list = new ArrayList<>();
                for (CompletionInfo ci : completions) {
                    if (ci != null) {
                        list.add(new Candidate(ci.getText().toString(), "", -1, false));
                    }
                }
                imeController.updateCandidates(list);
            }
        } catch (Exception ex) {
            Logger.logErrorWithException("IMEService", "onDisplayCompletions failed:", ex);
        }

    }


    /**
     * Starts from the framework's decision and can only turn it off, either when the field config
     * asks to hide the keyboard or when the editor belongs to one fixed package. Any exception,
     * for example from missing editor info or a null package name, yields false. onStartInput and
     * onStartInputView both return early when this gives false.
     */
    @Override
    public boolean onEvaluateInputViewShown() {
        try {
            boolean ret = super.onEvaluateInputViewShown();
            if (ret && InputFieldConfig.getInstance().isImeHide) {
                ret = false;
            } else if (ret && this.getCurrentInputEditorInfo().packageName.equals("com.desaysv.bluetoothtel")) {
                ret = false;
            }
            Logger.info("IMEService", "###onEvaluateInputViewShown(), ret:" + ret);
            return ret;
        } catch (Exception ex) {
            Logger.logErrorWithException("IMEService", "onEvaluateInputViewShown failed: ", ex);
            return false;
        }
    }

    @Override
    public void onFinishInput() {
        try {
            Logger.info("IMEService", "###onFinishInput()");
            // Hiding first goes through the override below, which also clears the composing buffer
            // and candidates before the framework finishes the input.
            setCandidatesViewShown(false);
            super.onFinishInput();
            if (keyboardListener != null) {
                keyboardListener.resetState();
            }
        } catch (Exception ex) {
            Logger.logErrorWithException("IMEService", "onFinishInput fail:", ex);
        }
    }

    /**
     * Returns everything to an idle state when the keyboard view closes. The view and listener are
     * reset, the composing buffer and candidates are cleared, and any popups are dismissed.
     * Clearing keyboardActive makes later hardware keys go straight to the framework until
     * onStartInputView runs again.
     */
    @Override
    public void onFinishInputView(boolean finishingInput) {
        Logger.info("IMEService", "###onFinishInputView()");
        if (this.keyboardView != null) {
            this.keyboardView.onStartInput();
        }
        if (this.keyboardListener != null) {
            this.keyboardListener.resetState();
        }
        InputHelper.init(this);
        composingBuffer.clear();
        if (imeController != null) {
            imeController.clearCandidates();
            imeController.refreshCandidates();
            imeController.dismissAllPopups(this);
        }
        keyboardActive = false;
        super.onFinishInputView(finishingInput);
    }

    /**
     * Creates the listener, controller and keyboard pool that the view-creation callbacks and key
     * handling use. The framework calls it before creating the input and candidate views, which
     * depend on these objects.
     */
    @Override
    public void onInitializeInterface() {
        try {
            Logger.info("IMEService", "###onInitializeInterface()");
            keyboardListener = new KeyboardActionListener(this);
            imeController = new IMEOperator(this, messageHandler);
            keyboardPool = new KeyboardPool(this);
            // Key heights must be applied after the pool exists and before any keyboard is built
            // from it.
            ViewTool.applyKeyHeightSetting(this);
        } catch (Exception ex) {
            Logger.logErrorWithException("IMEService", "onInitializeInterface fail", ex);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.info("IMEService", "onKeyDown() keyCode= " + keyCode + " stack:" + Thread.currentThread().getStackTrace().toString());
        try {
            // The input helper is set up again on every key event, so it works against this
            // service's current input connection.
            InputHelper.init(this);
            // A showing language-switch popup lets keys be handled even while the keyboard is
            // inactive. TAB always goes to the framework so focus can move between fields.
            boolean langPopupShown = keyboardView.getLanguageSwitchPopup().isShowing();
            if ((!keyboardActive && !langPopupShown) || keyCode == KeyEvent.KEYCODE_TAB) {
                Logger.info("IMEService", "onKeyDown() return super directly");
                return super.onKeyDown(keyCode, event);
            }
            // Modifier state from this event is copied into the global flags, where other classes
            // read it while handling the key.
            ImeFlags.capsLockOn = event.isCapsLockOn();
            ImeFlags.ctrlPressed = event.isCtrlPressed();
            ImeFlags.shiftPressed = event.isShiftPressed();
            ImeFlags.altPressed = event.isAltPressed();
            keyConsumed = false;
            // Any pressed look on the first candidate is cleared before the key is handled.
            if (imeController.getCandidateCount() > 0) {
                candidateView.getCandidateView().setFirstCandidateItemPressed(false);
            }
            // The controller gets first claim on the key for language switching; if it uses the
            // key, no other branch sees it.
            if (imeController.handleLanguageSwitchKey(this, keyCode, event)) {
                Logger.debug("IMEService", "onKeyDown() return true");
                return true;
            }

            // Arrow keys not consumed by their own handling fall through to the next direction's handling.
            switch (keyCode) {
                // An UP that is not taken here passes into the RIGHT, LEFT and DOWN blocks. With a
                // key highlighted, the pressed code is nonzero, so the RIGHT and LEFT checks fail
                // and the DOWN block calls moveHighlight with keyCode still UP. With no key
                // highlighted and candidates present, the RIGHT block steps the candidate
                // selection instead.
                case KeyEvent.KEYCODE_DPAD_UP: {
                    // While the candidate view is not shown and a Chinese language is active,
                    // every arrow key goes to the Pinyin or Zhuyin engine and is consumed.
                    if (keyboardView != null && !keyboardView.isCandidateShown()) {
                        if (LanguageManager.isUsingLanguage(LanguageManager.Language.CHINESE_SIMP_PINYIN)) {
                            PinyinEngine.getInstance().handleKeyEvent(event);
                            return true;
                        }
                        if (LanguageManager.isUsingLanguage(LanguageManager.Language.CHINESE_TRAD_ZHUYIN)) {
                            ZhuyinEngine.getInstance().handleKeyEvent(event);
                            Logger.info("IMEService", "onKeyDown() return true");
                            return true;
                        }
                    }
                    if (isInputViewShown() || imeController.getCandidateCount() > 0) {
                        // With the highlight on the keyboard's top row and candidates available,
                        // UP leaves the keys and moves focus into the candidate strip.
                        if (keyboardView != null && keyboardView.isHighlightOnTopRow() && imeController.getCandidateCount() > 0) {
                            keyboardView.onStartInput();
                            candidateView.getCandidateView().focusCandidates();
                            keyConsumed = true;
                            Logger.info("IMEService", "onKeyDown() return true");
                            return true;
                        }
                    }
                }
                case KeyEvent.KEYCODE_DPAD_RIGHT: {
                    if (keyboardView != null && !keyboardView.isCandidateShown()) {
                        if (LanguageManager.isUsingLanguage(LanguageManager.Language.CHINESE_SIMP_PINYIN)) {
                            PinyinEngine.getInstance().handleKeyEvent(event);
                            return true;
                        }
                        if (LanguageManager.isUsingLanguage(LanguageManager.Language.CHINESE_TRAD_ZHUYIN)) {
                            ZhuyinEngine.getInstance().handleKeyEvent(event);
                            Logger.info("IMEService", "onKeyDown() return true");
                            return true;
                        }
                    }
                    if (isInputViewShown() || imeController.getCandidateCount() > 0) {
                        // Arrows step through candidates only when no on-screen key is
                        // highlighted, or there is no keyboard view, and there is at least one
                        // candidate.
                        if ((keyboardView == null || keyboardView.getKeyboardPressedCode() == 0) && imeController.getCandidateCount() > 0) {
                            // Example: with lastScrollTime at 1000 ms, a repeat at 1050 ms is
                            // consumed without moving, while one at 1101 ms moves the selection
                            // and stores 1101.
                            if (System.currentTimeMillis() - this.lastScrollTime > 100L) {
                                this.lastScrollTime = System.currentTimeMillis();
                                // In right-to-left languages the directions swap, so RIGHT selects
                                // the previous candidate and LEFT the next.
                                if (!LanguageManager.usingLanguageAttributes.rightToLeft) {
                                    candidateView.getCandidateView().selectNext();
                                } else {
                                    candidateView.getCandidateView().selectPrevious();
                                }
                            }
                            keyConsumed = true;
                            Logger.info("IMEService", "onKeyDown() return true");
                            return true;
                        }
                    }
                }
                case KeyEvent.KEYCODE_DPAD_LEFT: {
                    if (keyboardView != null && !keyboardView.isCandidateShown()) {
                        if (LanguageManager.isUsingLanguage(LanguageManager.Language.CHINESE_SIMP_PINYIN)) {
                            PinyinEngine.getInstance().handleKeyEvent(event);
                            Logger.info("IMEService", "onKeyDown() return true");
                            return true;
                        }
                        if (LanguageManager.isUsingLanguage(LanguageManager.Language.CHINESE_TRAD_ZHUYIN)) {
                            ZhuyinEngine.getInstance().handleKeyEvent(event);
                            Logger.info("IMEService", "onKeyDown() return true");
                            return true;
                        }
                    }
                    if (isInputViewShown() || imeController.getCandidateCount() > 0) {
                        if ((keyboardView == null || keyboardView.getKeyboardPressedCode() == 0) && imeController.getCandidateCount() > 0) {
                            if (System.currentTimeMillis() - this.lastScrollTime > 100L) {
                                this.lastScrollTime = System.currentTimeMillis();
                                if (!LanguageManager.usingLanguageAttributes.rightToLeft) {
                                    candidateView.getCandidateView().selectPrevious();
                                } else {
                                    candidateView.getCandidateView().selectNext();
                                }
                            }
                            keyConsumed = true;
                            Logger.info("IMEService", "onKeyDown() return true");
                            return true;
                        }
                    }
                }
                case KeyEvent.KEYCODE_DPAD_DOWN: {
                    if (keyboardView != null && !keyboardView.isCandidateShown()) {
                        if (LanguageManager.isUsingLanguage(LanguageManager.Language.CHINESE_SIMP_PINYIN)) {
                            PinyinEngine.getInstance().handleKeyEvent(event);
                            return true;
                        }
                        if (LanguageManager.isUsingLanguage(LanguageManager.Language.CHINESE_TRAD_ZHUYIN)) {
                            ZhuyinEngine.getInstance().handleKeyEvent(event);
                            return true;
                        }
                    }
                    // With neither the keyboard view shown nor any candidates, arrows belong to
                    // the editor and go to the framework.
                    if (!isInputViewShown() && imeController.getCandidateCount() <= 0) {
                        Logger.info("IMEService", "onKeyDown() return super");
                        return super.onKeyDown(keyCode, event);
                    }
                    // When no key is highlighted yet, DOWN clears the candidate strip, and drops
                    // the candidate list too if nothing is being composed, before the highlight
                    // moves into the keys.
                    if (keyboardView.getKeyboardPressedCode() == 0) {
                        candidateView.getCandidateView().clear();
                        if (composingBuffer.getCodeCount() == 0 && imeController.getCandidateCount() > 0) {
                            imeController.clearCandidates();
                            imeController.refreshCandidates();
                        }
                    }
                    keyboardView.moveHighlight(keyCode);
                    keyConsumed = true;
                    Logger.info("IMEService", "onKeyDown() return true");
                    return true;
                }
                case KeyEvent.KEYCODE_DEL: {
                    if (keyboardView != null && !keyboardView.isCandidateShown()) {
                        if (LanguageManager.isUsingLanguage(LanguageManager.Language.CHINESE_SIMP_PINYIN)) {
                            PinyinEngine.getInstance().handleKeyEvent(event);
                            Logger.debug("IMEService", "onKeyDown() return true");
                            return true;
                        }
                        if (LanguageManager.isUsingLanguage(LanguageManager.Language.CHINESE_TRAD_ZHUYIN)) {
                            ZhuyinEngine.getInstance().handleKeyEvent(event);
                            Logger.debug("IMEService", "onKeyDown() return true");
                            return true;
                        }
                    }
                    // Pending composing codes are deleted through the listener with code -5; with
                    // an empty buffer the framework handles DEL, so the editor deletes text.
                    if (composingBuffer.getCodeCount() > 0) {
                        this.keyboardListener.onKey(-5, null);
                        keyConsumed = true;
                        Logger.info("IMEService", "onKeyDown() return true");
                        return true;
                    }
                    Logger.info("IMEService", "onKeyDown() return super");
                    return super.onKeyDown(keyCode, event);
                }
                // ENTER and DPAD_CENTER press whatever is focused. A highlighted on-screen key
                // acts as if tapped, otherwise the selected candidate is committed. If neither
                // applies, the method returns false and does not pass the key to the framework.
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER: {
                    // Without a keyboard view the key is swallowed, because none of the branches
                    // below can work.
                    if (keyboardView == null) {
                        Logger.warning("IMEService", "mKeyboardViewContainer is null");
                        return true;
                    }
                    if (!keyboardView.isCandidateShown()) {
                        if (LanguageManager.isUsingLanguage(LanguageManager.Language.CHINESE_SIMP_PINYIN)) {
                            PinyinEngine.getInstance().handleKeyEvent(event);
                            Logger.debug("IMEService", "onKeyDown() return true");
                            return true;
                        }
                        if (LanguageManager.isUsingLanguage(LanguageManager.Language.CHINESE_TRAD_ZHUYIN)) {
                            ZhuyinEngine.getInstance().handleKeyEvent(event);
                            Logger.debug("IMEService", "onKeyDown() return true");
                            return true;
                        }
                    }
                    if (isInputViewShown()) {
                        int pressedCode = keyboardView.getKeyboardPressedCode();
                        lastPressedCode = pressedCode;
                        // A nonzero pressed code means a key is highlighted by D-pad navigation.
                        if (pressedCode != 0) {
                            // Code 101 on the page named EMOJI_KBD_PAGE1 commits the emoji text of
                            // the highlighted key directly and does not go through the listener.
                            if (pressedCode == 101 && keyboardView.getKeyboardName().equals("EMOJI_KBD_PAGE1")) {
                                imeController.commitString(keyboardView.getTargetEmojiText());
                            } else {
                                // These codes reset the view's pressed state before dispatch;
                                // onKeyUp checks lastPressedCode against a similar list to put the
                                // pressed key back afterwards.
                                if (pressedCode == -2 || pressedCode == -222222 || pressedCode == -3
                                        || pressedCode == -1 || pressedCode == -101
                                        || pressedCode == -102 || pressedCode == -107
                                        || pressedCode == -108 || pressedCode == -112) {
                                    keyboardView.onStartInput();
                                }
                                // On special keyboards a key with text replaces the previous
                                // character: a backspace runs first, then the key's text is
                                // committed. Keys without text go to the listener as codes.
                                if (keyboardView.isSpecialKeyboard()) {
                                    KeyboardLayout.Key key = (KeyboardLayout.Key) keyboardView.getKeys()
                                            .get(keyboardView.getCurrentPressedKeyIndex());
                                    if (key.text != null) {
                                        imeController.handleBackspace();
                                        imeController.commitString(key.text.toString());
                                    } else {
                                        this.keyboardListener.onKey(pressedCode, null);
                                    }
                                } else {
                                    boolean restoreHighlight;
                                    // The highlight index is saved before dispatch and restored
                                    // after it, unless the highlight is locked, so focus stays on
                                    // the same key even if handling the key redraws the keyboard.
                                    int highlightIndex = keyboardView.getHighlightKeyIndex();
                                    if (keyboardView.getKeyboardPressedCode() != 0 && !ImeFlags.highlightLocked) {
                                        keyboardView.onStartInput();
                                        restoreHighlight = true;
                                    } else {
                                        restoreHighlight = false;
                                    }
                                    Logger.debug("IMEService", "on Key, code:" + pressedCode);
                                    this.keyboardListener.onKey(pressedCode, null);
                                    if (restoreHighlight) {
                                        keyboardView.setKeyPressWithIndex(highlightIndex);
                                    }
                                }
                            }
                            keyConsumed = true;
                            Logger.info("IMEService", "onKeyDown() return true");
                            return true;
                        }
                        if (imeController.getCandidateCount() > 0) {
                            imeController.commitSelectedCandidate();
                            keyConsumed = true;
                            Logger.info("IMEService", "onKeyDown() return true");
                            return true;
                        }
                    } else if (imeController.getCandidateCount() > 0) {
                        imeController.commitSelectedCandidate();
                        keyConsumed = true;
                        Logger.info("IMEService", "onKeyDown() return true");
                        return true;
                    }
                    Logger.info("IMEService", "onKeyDown() return false");
                    return false;
                }
                // BACK first closes the language popup. Otherwise its first press, but not a
                // repeat, is consumed while the keyboard view has pending input; keyConsumed then
                // makes onKeyUp swallow the release and call clearInput, because BACK is not a
                // navigation key.
                case KeyEvent.KEYCODE_BACK:
                    if (imeController.dismissLanguageSwitchPopup()) {
                        return true;
                    } else if (event.getRepeatCount() == 0 && keyboardView != null && keyboardView.hasPendingInput()) {
                        keyConsumed = true;
                        Logger.debug("IMEService", "onKeyDown() return true");
                        return true;
                    }
                    Logger.info("IMEService", "onKeyDown() return super");
                    return super.onKeyDown(keyCode, event);
                case KeyEvent.KEYCODE_SPACE:
                    // Ctrl+Space sends code -107 to the listener with a -1000 code array; a plain
                    // space falls into the default branch.
                    if (((event.getMetaState() & KeyEvent.META_CTRL_ON) != 0)) {
                        this.keyboardListener.onKey(-107, new int[]{-1000});
                        keyConsumed = true;
                        Logger.info("IMEService", "onKeyDown() return true");
                        return true;
                    }
                default:
                    // While predicting, a character key's press is swallowed here, and its
                    // character is sent on release by translateKeyUp.
                    if (ImeFlags.isPredicting && isTypingKeyDown(keyCode, event)) {
                        Logger.debug("IMEService", "onKeyDown() return true");
                        return true;
                    }
                    Logger.info("IMEService", "onKeyDown() return super");
                    return super.onKeyDown(keyCode, event);
            }
        }catch (Exception ex) {
            Logger.logErrorWithException("IMEService", "onKeyDown failed", ex);
            Logger.info("IMEService", "onKeyDown() return false");
            return false;
        }
    }

    /**
     * onKeyUp uses this to skip clearInput for consumed arrow keys, so highlight movement survives
     * their release.
     */
    private boolean isNavigationKey(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return true;
            default:
                return false;
        }
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Logger.debug("IMEService", "onKeyUp() keyCode= " + keyCode + " stack:" + Thread.currentThread().getStackTrace().toString());
        try {
            InputHelper.init(this);
            // Unlike onKeyDown, only keyboardActive is checked here; TAB and all keys while
            // inactive go to the framework.
            if (keyboardActive && keyCode != KeyEvent.KEYCODE_TAB) {
                if (imeController.handleLanguageSwitchKey(this, keyCode, event)) {
                    Logger.debug("IMEService", "onKeyUp() return true");
                    return true;
                } else {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                            // With Pinyin active, a keyboard view present and the candidate view
                            // not shown, the engine already handled the press, so the release is
                            // simply consumed.
                            if (!LanguageManager.isUsingLanguage(LanguageManager.Language.CHINESE_SIMP_PINYIN) || this.keyboardView == null || this.keyboardView.isCandidateShown()) {
                                // A consumed press restores the pressed state of the special keys
                                // that onKeyDown reset before dispatch; an unconsumed press leaves
                                // the release unhandled with false.
                                if (keyConsumed) {
                                    int code = lastPressedCode;
                                    if (code == -2
                                            || code == -222222
                                            || code == -1
                                            || code == -101
                                            || code == -102
                                            || code == -107
                                            || code == -108
                                            || code == -112) {
                                        keyboardView.setKeyboardPressedKey(code);
                                    }
                                    Logger.debug("IMEService", "onKeyUp() return true");
                                    return true;
                                }
                                Logger.debug("IMEService", "onKeyUp() return false");
                                return false;
                            }else{
                                Logger.debug("IMEService", "onKeyUp() return true");
                                return true;
                            }
                        default:
                            // Consumed presses have their release swallowed too; clearInput runs
                            // for every key except arrows.
                            if (keyConsumed) {
                                Logger.info("IMEService", "onKeyUp() return true");
                                if (!isNavigationKey(keyCode)) {
                                    keyboardView.clearInput();
                                }
                                return true;
                            } else if (ImeFlags.isPredicting && translateKeyUp(keyCode, event)) {
                                Logger.debug("IMEService", "onKeyUp() return true");
                                keyboardView.clearInput();
                                return true;
                            } else {
                                Logger.debug("IMEService", "onKeyUp() return super");
                                keyboardView.clearInput();
                                return super.onKeyUp(keyCode, event);
                            }
                    }
                }
            } else {
                Logger.info("IMEService", "onKeyUp() return super directly");
                return super.onKeyUp(keyCode, event);
            }
        } catch (Exception ex) {
            Logger.logException("IMEService", ex);
            Logger.debug("IMEService", "onKeyUp() return false");
            return false;
        }
    }




    /**
     * Prepares per-field state when an editor gains input focus. Field config and IME options are
     * read from the EditorInfo first, because onEvaluateInputViewShown and the prediction decision
     * below depend on them. When the keyboard will not be shown, the method returns early and
     * leaves the composing buffer and flags as they were.
     */
    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        try {
            super.onStartInput(attribute, restarting);
            InputFieldConfig.init(attribute);
            ImeOptions.init(this, attribute.imeOptions);
            Logger.info("IMEService", "###onStartInput()" + InputFieldConfig.getInstance() +
                    " ime-3.0-oem_E245-20250122"+ ImeOptions.getInstance() + " actionId:" + Integer.toHexString(attribute.actionId) + " capsMode:" +
                    attribute.initialCapsMode + " restart:" + restarting + " fieldId:" +
                    attribute.fieldId);

            if (!onEvaluateInputViewShown()) {
                Logger.warning("IMEService", "not show keyboard");
                return;
            }

            // Language attributes are reapplied on each new field so the view layer and the
            // engines see the saved language.
            LanguageManager.applyLanguageAttributes(this, LanguageManager.Language.fromValue(ImeFlags.languageValue));
            ViewTool.create(this);
            InputHelper.init(this);
            imeController.setEditorInfo(attribute);
            if (keyboardView != null && keyboardView.isCandidateShown()) {
                imeController.hideCandidates();
            }
            composingBuffer.clear();
            // A restart of the same field keeps the meta-key state, so held or locked modifiers
            // survive it.
            if (!restarting) {
                metaState = 0;
            }
            ImeFlags.highlightLocked = false;
            ImeFlags.predictionOn = ImePreferences.getInstance(this).isPredictionEnabled();
            completionsEnabled = false;
            completions = null;
            InputFieldConfig info = InputFieldConfig.getInstance();
            // Prediction depends on the user preference, fullscreen mode, the current language and
            // a fixed false flag; isPredicting then decides whether character keys are held back
            // on key-down.
            ImeFlags.isPredicting = info.shouldEnablePrediction(ImeFlags.predictionOn,isFullscreenMode(),Language.fromId(ImeFlags.languageValue),false);
            Logger.info("IMEService", "###mPredictionOn= " + ImeFlags.predictionOn + " mIsPredicting:" + ImeFlags.isPredicting);
            // Number, phone and password fields reload the view's input method data when the
            // candidate view is shown.
            if (info.isNumberOrPhone) {
                if (keyboardView != null && keyboardView.isCandidateShown()) {
                    keyboardView.loadInputMethodData();
                }
            } else if (info.isPassword) {
                if (keyboardView != null && keyboardView.isCandidateShown()) {
                    keyboardView.loadInputMethodData();
                }
            }
            // While the candidate view is not shown, the active Chinese engine loads its
            // dictionary from the install path and files directory on every new field and then
            // binds to the current connection and editor.
            if (keyboardView != null && !keyboardView.isCandidateShown()) {
                if (LanguageManager.isUsingLanguage(LanguageManager.Language.CHINESE_SIMP_PINYIN)) {
                    PinyinEngine.getInstance().loadDictionary(new DictionaryLoader().resolveInstallPath(this), getFilesDir().getPath());
                    PinyinEngine.getInstance().startInput(getCurrentInputConnection(), attribute, restarting);
                } else if (LanguageManager.isUsingLanguage(LanguageManager.Language.CHINESE_TRAD_ZHUYIN)) {
                    ZhuyinEngine.getInstance().loadDictionary(new DictionaryLoader().resolveInstallPath(this), getFilesDir().getPath());
                    ZhuyinEngine.getInstance().startInput(getCurrentInputConnection(), attribute, restarting);
                }
            }
        }catch (Exception ex) {
            Logger.logErrorWithException("IMEService", "onStartInput failed: ", ex);
        }
    }

    /**
     * Configures the keyboard each time it appears for a field. Field config, options and the
     * controller's editor info are refreshed; cached keyboards are dropped and key heights
     * reapplied, so the keyboard chosen below is built fresh.
     */
    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
        InputFieldConfig.init(info);
        ImeOptions.init(this, info.imeOptions);
        imeController.setEditorInfo(info);
        ImeFlags.layoutState = 0;
        // Failures in this block, such as a missing keyboard view, are dropped without logging and
        // setup continues.
        try {
            keyboardPool.clearCache();
            ViewTool.applyKeyHeightSetting(this);
            keyboardView.setKeyboardByName("");
        } catch (Exception innerEx) {
        }
        Logger.info("IMEService", "###onStartInputView() restarting:" + restarting + " isInputViewShown:" + isInputViewShown() +
                InputFieldConfig.getInstance() + ImeOptions.getInstance() + " ime-3.0-oem_E245-20250122"+
                " actionId:" +
                Integer.toHexString(info.actionId) +
                " capsMode:" + info.initialCapsMode + " restart:" + restarting +
                " fieldId:" + info.fieldId);


        // A field that should not show the keyboard hides the view and returns before
        // keyboardActive is set, so hardware keys keep going to the framework.
        if (!onEvaluateInputViewShown()) {
            if (keyboardView != null) {
                keyboardView.setVisibility(View.INVISIBLE);
            }
            return;
        }
        InputHelper.init(this);
        try {
            if (keyboardView != null) {
                keyboardView.setVisibility(View.VISIBLE);
            }
            adjustInputLayout();
            ImeFlags.licenseValid = LicenseChecker.getInstance().checkLicense(this);
            // When the buffer produces no output, any composing region left in the editor is
            // finished so it does not stay underlined.
            if(this.composingBuffer.getOutputLength() == 0){
                InputHelper.getInstance().finishComposingText();
            }

            // Key preview defaults to on when the preference was never saved.
            boolean isShow = PreferenceStore.getBoolean(getApplicationContext(),
                    "ime_setting_preview_preference_key", true);
            keyboardView.setPreviewEnabled(isShow);
            ImeFlags.scaleFactor = ImePreferences.getInstance(this).getKeyboardWidth();
            imeController.applyPaddingScale(ImeFlags.scaleFactor);
            candidateView.setVisibility(View.VISIBLE);

            // The keyboard is chosen from the class bits of inputType. Example: TYPE_CLASS_NUMBER
            // with the decimal flag masks to TYPE_CLASS_NUMBER, giving the phone page with no
            // preview and the candidate strip set GONE. Text fields get the language's keyboard,
            // except passwords, which get English QWERTY, as do all other classes.
            switch (info.inputType & InputType.TYPE_MASK_CLASS) {
                case InputType.TYPE_CLASS_TEXT:
                    if (InputFieldConfig.getInstance().isPassword) {
                        this.keyboardView.setKeyboardByName(EnglishQwertyKeyboard.ENGLISH_QWERTY_NAME);
                    } else {
                        this.keyboardView.setKeyboardByLanguageValue(ImeFlags.languageValue);
                    }
                    break;
                case InputType.TYPE_CLASS_NUMBER:
                case InputType.TYPE_CLASS_DATETIME:
                case InputType.TYPE_CLASS_PHONE:
                    this.keyboardView.setPreviewEnabled(false);
                    imeController.applyPaddingScale(ImeFlags.scaleFactor);
                    this.keyboardView.setKeyboardByName("PHONE_KBD_PAGE1");
                    candidateView.setVisibility(View.GONE);
                    break;
                default:
                    this.keyboardView.setKeyboardByName(EnglishQwertyKeyboard.ENGLISH_QWERTY_NAME);
                    break;
            }

            ImeFlags.imeOptions = info.imeOptions;

            this.keyboardView.clearInput();

            this.keyboardView.updateKeyboardResources(getResources(), info.imeOptions);
            candidateView.refresh();
            setCandidatesViewShown(true);
            this.keyboardView.invalidate();
            // Set last, so an exception earlier in the try leaves key handling as it was before
            // this field.
            keyboardActive = true;
        }catch (Exception ex) {
            Logger.logException("IMEService", ex);
        }
    }


    /**
     * Reacts to cursor geometry reports. A null report turns audio off. Otherwise the audio flag
     * is set from whether the insertion marker moved and then, because the later call wins, from
     * whether text precedes the cursor. When the editor reports no composing region while
     * candidates are showing, composing is finished so the keyboard's state matches the editor's.
     */
    @Override
    public void onUpdateCursorAnchorInfo(CursorAnchorInfo cursorAnchorInfo) {
        try {
            Logger.debug("IMEService", "###onUpdateCursorAnchorInfo(" +cursorAnchorInfo + ")");
            Logger.logInfoIf("IMEService", true, "###onUpdateCursorAnchorInfo");

            if (cursorAnchorInfo == null) {
                AudioHelper.setAudioEnabled(false);
                return;
            }
            float newInsertionMarkerX = cursorAnchorInfo.getInsertionMarkerHorizontal();
            AudioHelper.setAudioEnabled(newInsertionMarkerX != lastInsertionMarkerX);
            if (newInsertionMarkerX != lastInsertionMarkerX) {
                lastInsertionMarkerX = newInsertionMarkerX;
            }
            boolean ret = InputHelper.getInstance().hasTextBeforeCursor();
            AudioHelper.setAudioEnabled(ret);

            if (cursorAnchorInfo.getComposingTextStart() == -1 && candidateView.isCandidateShowing()) {
                Logger.debug("IMEService", "onUpdateCursorAnchorInfo finishComposingText");
                InputHelper.getInstance().finishComposingText();
            }
        } catch (Exception ex) {
            Logger.logErrorWithException("IMEService", "onUpdateCursorAnchorInfo failed:", ex);
        }

    }


    /**
     * Keeps composing state consistent when the editor's selection changes. SelectionAnalyzer
     * turns the old and new selection, the candidate range and whether input is pending into two
     * decisions, needForceOutput and needReset, which can both be true. The keyboard view's input
     * is cleared on every change.
     */
    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
                                  int candidatesStart, int candidatesEnd) {
        try {
            super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
            InputHelper.init(this);
            boolean isUsingPinyin = LanguageManager.isUsingLanguage(LanguageManager.Language.CHINESE_SIMP_PINYIN);
            boolean isUsingZhuyin = LanguageManager.isUsingLanguage(LanguageManager.Language.CHINESE_TRAD_ZHUYIN);
            final boolean isChineseIme = isUsingPinyin || isUsingZhuyin;
            // With a Chinese language active, pending input means the engine still offers
            // candidates, with Zhuyin checked when it is active and Pinyin otherwise; for other
            // languages it means the composing buffer holds codes.
            boolean hasPendingInput = isChineseIme ? !(isUsingZhuyin ? ZhuyinEngine.getInstance().getCandidates() : PinyinEngine.getInstance().getCandidates()).isEmpty() : composingBuffer.getCodeCount() > 0;
            SelectionAnalyzer analyzer = new SelectionAnalyzer(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd, hasPendingInput);
            if (this.keyboardView != null) {
                this.keyboardView.clearInput();
            }
            // Non-Chinese languages, or any language while there is no keyboard view, use the
            // shared buffer. A forced output finishes the editor's composing text before clearing,
            // while a plain reset clears without committing.
            if (!isChineseIme || this.keyboardView == null) {
                if (analyzer.needForceOutput) {
                    composingBuffer.clear();
                    InputHelper.init(this).finishComposingText();
                    imeController.clearCandidates();
                    imeController.refreshCandidates();
                    keyboardListener.resetState();
                }
                if (analyzer.needReset) {
                    composingBuffer.clear();
                    imeController.clearCandidates();
                    imeController.refreshCandidates();
                    keyboardListener.resetState();
                }
            } else {
                // For Chinese engines a forced output empties the engine's composition, and a
                // reset also resets the engine and the listener.
                if (analyzer.needForceOutput) {
                    if (isUsingPinyin) {
                        PinyinEngine.getInstance().setComposition("");
                    } else {
                        ZhuyinEngine.getInstance().setComposition("");
                    }

                }
                if (analyzer.needReset) {
                    if (isUsingPinyin) {
                        PinyinEngine.getInstance().reset();
                    } else {
                        ZhuyinEngine.getInstance().reset();
                    }
                    keyboardListener.resetState();
                }
            }
        }catch (Exception ex) {
            Logger.logErrorWithException("IMEService", "onUpdateSelection failed: ", ex);
        }
    }

    /**
     * Only logs; a click inside the editor changes no state here.
     */
    @Override
    public void onViewClicked(boolean focusChanged) {
        Logger.info("IMEService", "###onViewClicked() change:" + focusChanged);
    }

    @Override
    public void onWindowHidden() {
        Logger.info("IMEService", "###onWindowHidden()");
        super.onWindowHidden();
        // Hiding candidates through the override also clears the composing buffer and the
        // candidate list.
        setCandidatesViewShown(false);
    }


    /**
     * Makes both views visible when the window appears, unless the keyboard view itself is hidden
     * while the candidate container is visible; in that case candidates are hidden too, so the
     * strip never shows on its own. A failure, such as a missing candidate view, is logged.
     */
    @Override
    public void onWindowShown() {
        try {
            Logger.info("IMEService", "###onWindowShown() isInputViewShown:" + isInputViewShown());
            boolean candidateVisible = candidateView.getVisibility() == View.VISIBLE;
            if (!isInputViewShown() && candidateVisible) {
                Log.w("IMEService", "###onWindowShown() no need to show candidate view because soft input view is currently hidden");
                setCandidatesViewShown(false);
                return;
            }
            if (keyboardView == null) {
                return;
            }
            InputHelper.init(this);
            keyboardView.setVisibility(View.VISIBLE);
            candidateView.setVisibility(View.VISIBLE);
        }catch (Exception ex) {
            Logger.logErrorWithException("IMEService", "onWindowShown failed:", ex);
        }
    }

    /**
     * Hiding uses INVISIBLE, not GONE, so the strip keeps its space. Hiding also clears the
     * composing buffer and candidates, so any caller that hides candidates drops pending input. An
     * exception before the final line skips the framework call.
     */
    @Override
    public void setCandidatesViewShown(boolean shown) {

        try {
            Logger.info("IMEService", "###setCandidatesViewShown() shown:" + shown);
            if (this.candidateView != null && this.candidateView.getCandidateView() != null) {
                candidateView.getCandidateView().setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
            }
            if (!shown) {
                composingBuffer.clear();
                imeController.clearCandidates();
                imeController.refreshCandidates();
            }
            super.setCandidatesViewShown(shown);
        } catch (Exception ex) {
            Logger.logErrorWithException("IMEService", "setCandidatesViewShown:", ex);
        }
    }

    /**
     * Returns the view field as it stands, which is null before onCreateInputView succeeds.
     */
    public KeyboardViewContainer getKeyboardView() {
        return keyboardView;
    }

    /**
     * Static with a weak reference, so queued messages do not keep a destroyed service alive. The
     * no-argument Handler constructor binds it to the looper of the thread that creates the
     * service.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<IMEService> serviceRef;
        public MessageHandler(IMEService service) {
            super();
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                if (serviceRef != null && serviceRef.get() != null) {
                    IMEService service = serviceRef.get();
                    // Only message 15 is acted on; it opens the settings screen.
                    // FLAG_ACTIVITY_NEW_TASK is required because a service is not an activity
                    // context. Other message codes are ignored.
                    if ((service != null) && (msg.what == 15)) {
                        Intent intent = new Intent();
                        intent.setClass(service, SettingsActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        service.startActivity(intent);
                    }
                }
            }catch (Exception ex) {
                Logger.logError("IMEService", "handleMessage fail, " + msg.toString());
            }
        }
    }
}
