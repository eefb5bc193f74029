/*
 * Turns key events from the on-screen keyboard into edits of the focused text field and into
 * layout and language switches. onKey is the single dispatcher: it filters and remaps the code,
 * gives Chinese Pinyin or Zhuyin keys to their engines, commits spaces and separators, runs
 * negative control codes that swap layouts or languages, and sends the remaining characters to
 * handleCharacter for composition. State is shared through the static ImeFlags and IMEService
 * fields, so shift, prediction and the composing buffer are read and changed here and elsewhere.
 * onPress and onRelease bracket each touch, and onKey consults the flag they maintain.
 */
package com.belmero.keyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.media.AudioManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.belmero.car.imeservice.IMEService;
import com.belmero.car.imeservice.LanguageManager;
import com.belmero.car.keyboard.R;

import app.attrs.ImeFlags;
import app.ime.chinese.PinyinEngine;
import app.ime.chinese.ZhuyinEngine;
import app.keyboard.AudioHelper;
import app.keyboard.InputHelper;
import app.keyboard.InputFieldConfig;
import app.language.Language;
import keyboard.layouts.EnglishQwertyKeyboard;
import keyboard.layouts.JapaneseKeyboard;
import keyboard.layouts.SymbolNumberKeyboard;
import app.log.Logger;
import ime.settings.ImePreferences;

public class KeyboardActionListener implements KeyboardView.OnKeyboardActionListener {
    private final Context context;
    boolean enabled = false;
    /**
     * Set when the mode-change key moved from a language layout to symbols, and cleared when it
     * goes back; the -123 key reads it to choose between the symbol page and the language layout.
     */
    private boolean altKeyboardActive = false;
    /**
     * True after a character went into the composing buffer and false after anything is committed,
     * deleted or reset; handleCharacter uses it to recheck shift before adding the next composed
     * letter.
     */
    private boolean composingChar;
    /**
     * Count of empty "()" pairs just inserted by onText; while it is above zero, backspace deletes
     * one character on each side of the cursor. Any key other than delete resets it to zero.
     */
    private int parenDepth;
    /**
     * Characters that end a word, read once from a string resource; isWordSeparator looks up
     * single characters in it.
     */
    private final String wordSeparators;
    /**
     * Time of the last shift tap in milliseconds, or 0 once a double tap has toggled caps lock, so
     * the next tap starts a new pair.
     */
    private long lastTapTime;
    private final Vibrator vibrator;
    /**
     * True between onPress and onRelease; onKey uses it to tell a real touch from a synthetic key
     * event.
     */
    private boolean touchActive;

    /**
     * Refreshes the shift key after a character was sent directly; onKey removes and reposts it
     * with a 50 ms delay, so a fast run of keys leads to one update after the last key.
     */
    private final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            IMEService.imeController.updateShiftKeyState();
        }
    };

    /**
     * Needs a Context that can also be cast to IMEService, because several key branches call
     * sendKeyChar and getKeyboardView on it.
     */
    public KeyboardActionListener(Context context) {
        this.context = context;
        wordSeparators = context.getResources().getString(R.string.word_separators);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        // Hands the audio service to AudioHelper, then sets the system stream volume to 0 with no
        // flags, so no volume UI is shown.
        AudioHelper.setAudioManager((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        am.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, 0);
    }

    /**
     * Two shift taps within 600 ms flip caps lock. Example: a tap at 1000 stores 1000; a tap at
     * 1400 passes 1000 + 600 > 1400, flips caps lock and stores 0, so a third tap at 1500 only
     * records its time.
     */
    private void toggleShiftOnDoubleTap() {
        long now = System.currentTimeMillis();
        if (lastTapTime + 600 > now) {
            ImeFlags.capsLock ^= true;
            lastTapTime = 0;
        } else {
            lastTapTime = now;
        }
    }

    /**
     * Deletes by context, first match wins: composed codes, a combining acute accent with its base
     * letter, an auto-inserted bracket pair, or a plain DEL key event. Every path clears the
     * composition state afterwards.
     */
    private void handleBackspace() {
        int len = IMEService.composingBuffer.getCodeCount();
        // With two or more composed codes only the last one goes; the shorter output is fed back
        // to prediction and the candidates are refreshed.
        if (len > 1) {
            IMEService.composingBuffer.backspace();
            if (ImeFlags.predictionOn) {
                IMEService.imeController.feedWord(IMEService.composingBuffer.buildOutput().toString());
            }
            IMEService.imeController.refreshCandidates();
        } else if (len == 1) {
            IMEService.composingBuffer.clear();
            IMEService.imeController.feedWord("");
            IMEService.imeController.clearCandidates();
            IMEService.imeController.hideCandidates();
        } else if (InputHelper.getInstance().isCharBeforeCursor('\u0301')) {
            InputHelper.getInstance().deleteSurroundingText(2, 0);
        } else if (parenDepth > 0) {
            InputHelper.getInstance().deleteSurroundingText(1, 1);
            parenDepth--;
        } else {
            InputHelper.getInstance().sendKeyCode(KeyEvent.KEYCODE_DEL);
        }
        IMEService.composingBuffer.clearComposition();
        composingChar = false;
    }

    /**
     * Adds one code to the composing buffer when it is a word character during prediction;
     * otherwise commits it at once. Exceptions are logged and swallowed, so a failing key never
     * reaches the keyboard view.
     */
    private void handleCharacter(int primaryCode, int[] keyCodes) {
        try {
            Log.i("KeyboardActionListener", "###handleCharacter() primaryCode= " + primaryCode);
            if (ImeFlags.shifted) {
                primaryCode = Character.toUpperCase(primaryCode);
            }

            // The active language keyboard may consume the key itself; when interceptKey returns
            // true nothing else happens.
            if (ImeFlags.isPredicting && IMEService.keyboardPool.getLanguageKeyboard(ImeFlags.languageValue).interceptKey(primaryCode)) {
                return;
            }

            if (ImeFlags.isPredicting && isWordChar(primaryCode)) {
                Log.i("KeyboardActionListener", "###handleCharacter Check 02.");

                // Before a second composed letter, the controller may reset an empty state and
                // refresh shift, and shift is applied again from the new state.
                if (composingChar) {
                    IMEService.imeController.resetIfEmpty();
                    IMEService.imeController.updateShiftKeyState();
                    if (ImeFlags.shifted) {
                        primaryCode = Character.toUpperCase(primaryCode);
                    }
                }

                // Caps on buffer length: 20 codes when neither prediction nor direct input is on,
                // and 50 in any case. Example: with 20 codes and both flags off, the 21st key is
                // dropped silently.
                if (!ImeFlags.predictionOn && !ImeFlags.directInput && IMEService.composingBuffer.getCodeCount() >= 20) {
                    return;
                }
                if (IMEService.composingBuffer.getCodeCount() >= 50) {
                    return;
                }

                IMEService.composingBuffer.addCode(primaryCode);
                if (ImeFlags.predictionOn) {
                    IMEService.imeController.feedWord(IMEService.composingBuffer.buildOutput().toString());
                }
                IMEService.imeController.refreshCandidates();
                composingChar = true;
            } else {
                Log.i("KeyboardActionListener", "###handleCharacter Check 03.");
                // Non-word characters, or any character when not predicting, run the controller's
                // handleBackspace before the single character is committed as a string.
                IMEService.imeController.handleBackspace();
                IMEService.imeController.commitString(String.valueOf((char) primaryCode));
                composingChar = false;
            }

            // Shift is re-evaluated after each character, so a one-shot shift can go back to lower
            // case.
            IMEService.imeController.updateShiftKeyState();
        } catch (Exception e) {
            Logger.logException("KeyboardActionListener", e);
        }
    }

    private void handleActionKey() {
        IMEService.imeController.handleBackspace();
        InputHelper.getInstance().sendEnterKey();
    }

    private void handleShiftKey() {
        if (ImeFlags.capsLock) {
            ImeFlags.capsLock = false;
        } else {
            toggleShiftOnDoubleTap();
        }
        if (ImeFlags.capsLock || !ImeFlags.shifted) {
            IMEService.imeController.setShiftState(true);
        } else {
            IMEService.imeController.setShiftState(false);
        }
        KeyboardViewContainer view = IMEService.imeController.getKeyboardView();
        if (view.isSpecialKeyboard()) {
            if (view.isPreviewShown()) {
                view.setDiffLayoutOnShiftMode(true);
            } else {
                view.setKeyboardByLanguageValue(ImeFlags.languageValue);
                view.setShifted(false);
            }
        }
        view.resetKeyboardState();
        view.hideKeyboardPopups();
    }

    /**
     * Decides whether a code joins the composing buffer. Digits count only when neither prediction
     * nor direct input is on, keys the language keyboard marks as composing always count, and
     * three Latin-1 code points are rejected before the Character.isLetter test.
     */
    private boolean isWordChar(int ic) {
        if (!ImeFlags.predictionOn && !ImeFlags.directInput && (ic >= '0' && ic <= '9')) {
            return true;
        }
        if (IMEService.keyboardPool.getLanguageKeyboard(ImeFlags.languageValue).isComposingKey(ic)) {
            return true;
        }
        if (ic == 181 || ic == 186 || ic == 170) {
            return false;
        }
        return Character.isLetter(ic);
    }

    /**
     * Handles every key. A keyCodes array whose first entry is -1000 marks a code that the
     * language keyboard must remap; any non-null keyCodes array must have at least one element,
     * since its first entry is read.
     */
    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        Log.i("KeyboardActionListener", "###onKey() primaryCode= " + primaryCode);

        // When there is no touch in progress and the view does not report this key as pressed, an
        // unmapped event is ignored.
        if (keyCodes != null && keyCodes[0] != -1000 && !touchActive && !IMEService.imeController.getKeyboardView().isKeyPressed(primaryCode)) {
            return;
        }

        // -1000 marks a code that still has to be mapped by the language setup
        if (keyCodes != null && keyCodes[0] == -1000) {
            primaryCode = IMEService.keyboardPool.getLanguageKeyboard(ImeFlags.languageValue).mapOptionKey(primaryCode);
            // A mapped result of 0 means the language keyboard has no character for this option
            // key, so the event is dropped.
            if (primaryCode == 0) {
                Logger.debug("KeyboardActionListener", "primaryCode == 0");
                return;
            }
        }

        boolean state = ImeFlags.autoCommit;

        // Only delete keeps the bracket-pair count, so the paired deletion works just directly
        // after "()" was inserted.
        if (primaryCode != Keyboard.KEYCODE_DELETE) {
            parenDepth = 0;
        }

        // While predicting with the candidate view hidden, Pinyin and Zhuyin get delete, enter
        // (code 10) and all positive codes from their own engines. Other negative codes fall
        // through to the general handling below.
        if (ImeFlags.isPredicting && IMEService.imeController.getKeyboardView() != null && IMEService.imeController.getKeyboardView().isCandidateShown() == false) {
            if (LanguageManager.isUsingLanguage(LanguageManager.Language.CHINESE_SIMP_PINYIN)) {
                if (primaryCode == Keyboard.KEYCODE_DELETE) {
                    PinyinEngine.getInstance().onDelete();
                    return;
                } else if (primaryCode == 10) {
                    PinyinEngine.getInstance().handleKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                    return;
                } else if (primaryCode > 0) {
                    PinyinEngine.getInstance().onInput(String.valueOf(Character.toChars(primaryCode)));
                    return;
                }
            } else if (LanguageManager.isUsingLanguage(LanguageManager.Language.CHINESE_TRAD_ZHUYIN)) {
                if (primaryCode == Keyboard.KEYCODE_DELETE) {
                    ZhuyinEngine.getInstance().onDelete();
                    return;
                } else if (primaryCode == 10) {
                    ZhuyinEngine.getInstance().handleKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                    return;
                } else if (primaryCode > 0) {
                    ZhuyinEngine.getInstance().onInput(String.valueOf(Character.toChars(primaryCode)));
                    return;
                }
            }
        }

        // Any key but space, with nothing composed but candidates still listed, dismisses the
        // stale candidates first.
        if (primaryCode != ' ' && IMEService.composingBuffer.getCodeCount() == 0 && IMEService.imeController.getCandidateCount() > 0) {
            IMEService.imeController.clearCandidates();
            IMEService.imeController.hideCandidates();
        }

        // Space commits the first candidate when something is composed and candidates exist; with
        // composition and no candidates it runs the controller's handleBackspace; otherwise it
        // inserts a plain space.
        if (primaryCode == ' ') {
            if (IMEService.composingBuffer.getCodeCount() > 0 && IMEService.imeController.getCandidateCount() > 0) {
                if (LanguageManager.isUsingLanguage(LanguageManager.Language.CHINESE_TRAD_ZHUYIN)) {
                    // Zhuyin needs a syllable end before committing. Otherwise handleCharacter
                    // adds code 95, so the next space, now seeing 95 as the last code, commits
                    // candidate 0.
                    int lastCode = IMEService.composingBuffer.getCode(IMEService.composingBuffer.getCodeCount() - 1);
                    // commit only once the syllable ends with '_' or a tone mark, else append '_'
                    if (lastCode == 95 || lastCode == 711 || lastCode == 715 || lastCode == 714 || lastCode == 729) {
                        IMEService.imeController.commitCandidateByIndex(0);
                        InputHelper.getInstance().commitAutoSpaceIfNeeded(Language.fromName(LanguageManager.usingLanguageAttributes.languageName));
                    } else {
                        handleCharacter(95, keyCodes);
                    }
                } else {
                    IMEService.imeController.commitCandidateByIndex(0);
                    InputHelper.getInstance().commitAutoSpaceIfNeeded(Language.fromName(LanguageManager.usingLanguageAttributes.languageName));
                }
            } else if (IMEService.composingBuffer.getCompositionLength() > 0) {
                IMEService.imeController.handleBackspace();
                InputHelper.getInstance().commitAutoSpaceIfNeeded(Language.fromName(LanguageManager.usingLanguageAttributes.languageName));
            } else {
                // After a period, a plain space also clears any remaining candidates.
                if (IMEService.imeController.getCandidateCount() > 0 && InputHelper.getInstance().isCharBeforeCursor('.')) {
                    IMEService.imeController.clearCandidates();
                    IMEService.imeController.hideCandidates();
                }
                IMEService.imeController.commitString(" ");
            }
        } else if (primaryCode > 0 && (isWordSeparator(primaryCode) || !ImeFlags.predictionOn && ImeFlags.directInput || InputFieldConfig.getInstance().isPassword)) {
            if (IMEService.imeController.getCandidateCount() > 0) {
                IMEService.imeController.handleBackspace();
            } else if (IMEService.composingBuffer.getCompositionLength() > 0) {
                IMEService.imeController.handleBackspace();
            }

            // an 8-digit code carries two characters of 4 digits each
            String currentPrimaryCodeString = String.valueOf(primaryCode);
            // In fields flagged as email-like, a separator key commits a newline instead of its
            // own character.
            if (isWordSeparator(primaryCode) && InputFieldConfig.getInstance().isEmailLike) {
                IMEService.imeController.commitString("\n");
            } else if (currentPrimaryCodeString.length() == 8) {
                int primaryCodeS1 = Integer.parseInt(currentPrimaryCodeString.substring(0, 4));
                int primaryCodeS2 = Integer.parseInt(currentPrimaryCodeString.substring(4));
                if (ImeFlags.shifted) {
                    ((IMEService) context).sendKeyChar((char) Character.toUpperCase(primaryCodeS1));
                } else {
                    ((IMEService) context).sendKeyChar((char) primaryCodeS1);
                }
                ((IMEService) context).sendKeyChar((char) primaryCodeS2);
            } else {
                if (ImeFlags.shifted) {
                    primaryCode = Character.toUpperCase(primaryCode);
                }
                ((IMEService) context).sendKeyChar((char) primaryCode);
            }
            IMEService.imeController.removeRunnable(updateRunnable);
            IMEService.imeController.postDelayedRunnable(updateRunnable, 50);
        } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
            handleBackspace();
        } else if (primaryCode == Keyboard.KEYCODE_SHIFT) {
            handleShiftKey();
        } else if (primaryCode == -3) {
            handleActionKey();
        } else if (primaryCode == -100) {
            // ignored
        } else if (primaryCode == -7) {
            // Number keyboard key: switches to the number layout and clears the view's input
            // state.
            KeyboardViewContainer view = IMEService.imeController.getKeyboardView();
            if (view != null) {
                IMEService.imeController.handleBackspace();
                view.setKeyboardByName(SymbolNumberKeyboard.getNumberName());
                view.clearInput();
            }
        } else if (primaryCode == -123) {
            // Return key from the alternate pages: symbols if the mode key had opened them,
            // otherwise the language layout, or English QWERTY in password fields.
            KeyboardViewContainer view = IMEService.imeController.getKeyboardView();
            if (altKeyboardActive) {
                view.setKeyboardByName(SymbolNumberKeyboard.getSymbolName());
            } else {
                if (InputFieldConfig.getInstance().isPassword) {
                    view.setKeyboardByName(EnglishQwertyKeyboard.ENGLISH_QWERTY_NAME);
                } else {
                    view.setKeyboardByLanguageValue(ImeFlags.languageValue);
                }
            }
            view.clearInput();
        } else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE || primaryCode == -222222) {
            // Mode-change key cycles: emoji goes to symbol page 1, a special keyboard returns to
            // the language layout, and any other layout opens symbols and sets altKeyboardActive.
            KeyboardViewContainer view = IMEService.imeController.getKeyboardView();
            if (view != null) {
                IMEService.imeController.handleBackspace();
                if (view.getKeyboardName().startsWith("EMOJI_KBD")) {
                    view.setKeyboardByName("SYMBOL_QWERTY_NORMAL_PAGE1");
                } else {
                    if (view.isSpecialKeyboard()) {
                        altKeyboardActive = false;
                        if (InputFieldConfig.getInstance().isPassword) {
                            view.setKeyboardByName(EnglishQwertyKeyboard.ENGLISH_QWERTY_NAME);
                        } else if (LanguageManager.isUsingLanguage(LanguageManager.Language.JAPANESE)) {
                            // Japanese returns to its English layout or to its own layout,
                            // depending on JapaneseKeyboard.japaneseFlag.
                            if (JapaneseKeyboard.japaneseFlag)
                                view.setKeyboardByName(JapaneseKeyboard.LAYOUT_EN_NAME);
                            else
                                view.setKeyboardByName(JapaneseKeyboard.LAYOUT_NAME);
                        } else {
                            view.setKeyboardByLanguageValue(ImeFlags.languageValue);
                        }
                    } else {
                        altKeyboardActive = true;
                        view.setKeyboardByName(SymbolNumberKeyboard.getSymbolName());
                    }
                }
                view.clearInput();
            }
        } else if (primaryCode == -101) {
            // Page keys move between symbol pages only when a next or previous page exists, so the
            // last page stays put.
            KeyboardViewContainer view = IMEService.imeController.getKeyboardView();
            String name = view.getKeyboardName();
            if (SymbolNumberKeyboard.hasNextPage(name)) {
                view.setKeyboardByName(SymbolNumberKeyboard.getNextPage(name));
            }
        } else if (primaryCode == -122) {
            KeyboardViewContainer view = IMEService.imeController.getKeyboardView();
            String name = view.getKeyboardName();
            if (SymbolNumberKeyboard.hasPreviousPage(name)) {
                view.setKeyboardByName(SymbolNumberKeyboard.getPreviousPage(name));
            }
        } else if (primaryCode == -103) {
            // Cursor-left key: runs the controller's handleBackspace, then sends a DPAD_LEFT key
            // event.
            IMEService.imeController.handleBackspace();
            InputHelper.getInstance().sendKeyCode(KeyEvent.KEYCODE_DPAD_LEFT);

        } else if (primaryCode == -104) {
            // Cursor-right key: when the input connection exists and nothing follows the cursor,
            // the calling thread sleeps 150 ms before DPAD_RIGHT is sent.
            if (InputHelper.getInstance().getInputConnection() != null && InputHelper.getInstance().getTextAfterCursor(1, 0) != null && InputHelper.getInstance().getTextAfterCursor(1, 0).length() == 0) {
                try {
                    Thread.sleep(150);
                } catch (InterruptedException er) {
                    er.printStackTrace();
                }
            }
            IMEService.imeController.handleBackspace();
            InputHelper.getInstance().sendKeyCode(KeyEvent.KEYCODE_DPAD_RIGHT);
        } else if (primaryCode == -111) {
            // Flips between the Japanese layout and its English layout. Going to English sets
            // engineId 0 and enables shortcuts; going to Japanese sets engineId 21, disables
            // shortcuts and clears caps lock and shift.
            IMEService.imeController.handleBackspace();
            KeyboardViewContainer view = IMEService.imeController.getKeyboardView();
            if (view.getKeyboardName().equals(JapaneseKeyboard.LAYOUT_NAME)) {
                LanguageManager.usingLanguageAttributes.engineId = 0;
                LanguageManager.usingLanguageAttributes.shortcutsEnabled = true;
                view.setKeyboardByName(JapaneseKeyboard.LAYOUT_EN_NAME);
                IMEService.imeController.updateShiftKeyState();
            } else {
                LanguageManager.usingLanguageAttributes.engineId = 21;
                LanguageManager.usingLanguageAttributes.shortcutsEnabled = false;
                ImeFlags.capsLock = false;
                view.setShifted(false);
                view.setKeyboardByName(JapaneseKeyboard.LAYOUT_NAME);
            }
        } else if (primaryCode == -107) {
            // Language key; password fields only get a toast.
            IMEService.imeController.handleBackspace();
            if (InputFieldConfig.getInstance().isPassword) {
                Toast.makeText(context, "Can't switch keyboard in password field.", Toast.LENGTH_SHORT).show();
                return;
            }

            KeyboardViewContainer view = ((IMEService) context).getKeyboardView();
            ImePreferences ime_preferences = ImePreferences.getInstance(context);
            // With at most one enabled language and no remapped key, the language popup opens
            // instead of cycling.
            if (ime_preferences.countEnabledLanguages() <= 1 && (keyCodes == null || keyCodes[0] != -1000)) {
                IMEService.imeController.toggleLanguageSettingPopup(context);
            } else {
                String languageName = LanguageManager.usingLanguageAttributes.languageName;
                // While the candidate view is shown, cycling starts from the handwriting entry, so
                // the next language follows it in the list.
                if (view.isCandidateShown()) {
                    languageName = "Chinese_Simp_Hand_Write";
                }
                // Steps through the language list until the next enabled language; the loop exits
                // only when isLanguageEnabled returns true.
                while (true) {
                    languageName = IMEService.languageList.getNextLanguageName(languageName);
                    if (ime_preferences.isLanguageEnabled(languageName)) {
                        break;
                    }
                }
                IMEService.imeController.initEngine(languageName);
                // If the new language is not handwriting while the candidate view is still shown,
                // its input data is reloaded.
                if (!languageName.equals("Chinese_Simp_Hand_Write") && view.isCandidateShown()) {
                    view.loadInputMethodData();
                }
            }
        } else if (primaryCode == -108) {
            // Emoji key toggles between the first emoji page and the language layout.
            KeyboardViewContainer view = IMEService.imeController.getKeyboardView();
            if (view != null) {
                IMEService.imeController.handleBackspace();
                if (view.getKeyboardName().startsWith("EMOJI_KBD")) {
                    view.setKeyboardByLanguageValue(ImeFlags.languageValue);
                } else {
                    view.setKeyboardByName("EMOJI_KBD_PAGE1");
                }
                view.clearInput();
            }
        } else if (primaryCode == -112) {
            // Phone keyboard key flips between its two pages; any other layout goes to page 1.
            KeyboardViewContainer view = IMEService.imeController.getKeyboardView();
            if (view.getKeyboardName().equals("PHONE_KBD_PAGE1")) {
                view.setKeyboardByName("PHONE_KBD_PAGE2");
            } else {
                view.setKeyboardByName("PHONE_KBD_PAGE1");
            }
        } else if (primaryCode == -110) {
            // Settings key: runs the controller's handleBackspace, then opens the settings popup.
            IMEService.imeController.handleBackspace();
            IMEService.imeController.showSettingPopup(context);
        } else if (primaryCode == -114) {
            // Reloads the input method data, but only while the candidate view is shown.
            IMEService.imeController.handleBackspace();
            KeyboardViewContainer view = ((IMEService) context).getKeyboardView();
            if (view != null && view.isCandidateShown()) {
                view.loadInputMethodData();
            }
        } else if (primaryCode == -115) {
            // Pinyin shortcut: not in password fields, and not while the candidate view is shown;
            // otherwise the Pinyin engine named in resources is started.
            IMEService.imeController.handleBackspace();
            if (InputFieldConfig.getInstance().isPassword) {
                Toast.makeText(context, "Can't switch keyboard in password field.", Toast.LENGTH_SHORT).show();
                return;
            }
            KeyboardViewContainer view = ((IMEService) context).getKeyboardView();
            if (view != null && view.isCandidateShown()) {
                return;
            }
            IMEService.imeController.initEngine(context.getResources().getString(R.string.ime_language_chinese_pinyin_name));
            if (view != null && view.isCandidateShown()) {
                view.loadInputMethodData();
            }
        } else if (primaryCode == -116) {
            // English shortcut: same check of the candidate view, then starts the English engine
            // named in resources.
            IMEService.imeController.handleBackspace();
            KeyboardViewContainer view = ((IMEService) context).getKeyboardView();
            if (view != null && view.isCandidateShown()) {
                return;
            }
            IMEService.imeController.initEngine(context.getResources().getString(R.string.ime_language_english_name));
            if (view != null && view.isCandidateShown()) {
                view.loadInputMethodData();
            }
        } else if (primaryCode >= 0) {
            if (LanguageManager.isUsingLanguage(LanguageManager.Language.CHINESE_TRAD_WUXIAMI)) {
                primaryCode = Character.toUpperCase(primaryCode);
            }
            String currentPrimaryCodeString = String.valueOf(primaryCode);
            if (currentPrimaryCodeString.length() == 8) {
                int primaryCodeS1 = Integer.parseInt(currentPrimaryCodeString.substring(0, 4));
                int primaryCodeS2 = Integer.parseInt(currentPrimaryCodeString.substring(4));
                handleCharacter(primaryCodeS1, keyCodes);
                handleCharacter(primaryCodeS2, keyCodes);
            } else {
                handleCharacter(primaryCode, keyCodes);
            }
        }
    }

    /**
     * Inserts a key's text output, then clears candidates, refreshes shift and the view, and ends
     * any composition.
     */
    @Override
    public void onText(CharSequence text) {
        IMEService.imeController.handleBackspace();

        // "()" is inserted with the cursor placed between the brackets
        if (text.equals("()")) {
            InputHelper.getInstance().commitText(")", 1);
            InputHelper.getInstance().commitText("", -1);
            InputHelper.getInstance().commitText("(", 1);
            parenDepth++;
        } else {
            IMEService.imeController.commitString(text.toString());
            // Any other text resets the bracket count, so a later backspace deletes normally.
            parenDepth = 0;
        }
        IMEService.imeController.clearCandidates();
        IMEService.imeController.hideCandidates();

        IMEService.imeController.updateShiftKeyState();
        composingChar = false;
        IMEService.imeController.getKeyboardView().refresh();
    }

    /**
     * Ends the touch; only positive codes other than space refresh the view.
     */
    @Override
    public void onRelease(int primaryCode) {
        touchActive = false;
        if (primaryCode > 0 && primaryCode != ' ') {
            IMEService.imeController.getKeyboardView().refresh();
        }
    }

    /**
     * Marks a real touch before onKey runs, so onKey's press check does not drop the key.
     */
    @Override
    public void onPress(int primaryCode) {
        touchActive = true;
        IMEService.imeController.getKeyboardView().onStartInput();
    }

    /**
     * Casts the code to char and checks whether it appears in the separator resource string.
     */
    public boolean isWordSeparator(int code) {
        String separators = getWordSeparators();
        return separators.contains(String.valueOf((char) code));
    }

    /**
     * Forgets the composing and bracket state kept here; the shared composing buffer is not
     * touched.
     */
    public void resetState() {
        composingChar = false;
        parenDepth = 0;
    }

    private String getWordSeparators() {
        return wordSeparators;
    }
}
