/*
 * Drives a car keyboard input method around a keyboard view, a candidate strip, a key listener and
 * editor info, all wired in through setters after construction, and coordinates popups, text
 * commits and candidate lists around them. Typed codes accumulate in the service-wide
 * IMEService.composingBuffer. refreshCandidates starts a background search that queries the
 * selected engine, turns the results into Candidate items and posts them to the strip on its UI
 * thread; a shared token counter discards searches that a newer one has overtaken. Picking a
 * candidate goes through commitCandidateByIndex, which commits the text, lets the engine learn it,
 * keeps any unconverted remainder composing and otherwise offers next-word suggestions. While the
 * strip is hidden and Pinyin or Zhuyin is active, commits, selections and deletions are handed to
 * those engines instead.
 */
package com.belmero.car.imeservice;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.attrs.ImeFlags;
import app.candidate.ui.Candidate;
import app.dictionary.DictionaryLoader;
import app.ime.chinese.PinyinEngine;
import app.ime.chinese.ZhuyinEngine;
import app.ime.engine.EngineApi;
import app.ime.engine.EngineManager;
import app.keyboard.ImeFunctions;
import app.keyboard.InputHelper;
import app.keyboard.InputFieldConfig;
import app.language.Language;
import app.log.Logger;

import ime.settings.ImePreferences;

import com.belmero.candidate.CandidateViewContainer;
import com.belmero.car.keyboard.R;
import com.belmero.dialog.LanguageSwitch.LanguageSwitchViewContainer;
import com.belmero.dialog.PopupKeyboard.PopupKeyboardViewContainer;
import com.belmero.keyboard.BaseKeyboardView;
import com.belmero.keyboard.BaseKeyboard;
import com.belmero.keyboard.KeyboardActionListener;
import com.belmero.keyboard.KeyboardLayout;
import com.belmero.keyboard.KeyboardViewContainer;

import keyboard.layouts.EnglishQwertyKeyboard;
import keyboard.layouts.PinyinKeyboard;
import keyboard.layouts.SymbolNumberKeyboard;
import keyboard.layouts.ZhuyinKeyboard;

import keyboard.view.PreferenceStore;
import keyboard.view.ViewTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class IMEOperator {

    private static final String TAG = "IMEOperator";

    private final Context context;
    private final Handler handler;
    /**
     * Field description handed to the Pinyin and Zhuyin engines' startInput in initEngine; it is
     * set through setEditorInfo.
     */
    private EditorInfo editorInfo;
    private KeyboardViewContainer keyboardView;
    private CandidateViewContainer candidateContainer;
    private KeyboardActionListener keyboardListener;

    /**
     * Set by showPreviewPopup and cleared only by dismissPreviewPopup. hasOverlayView treats any
     * non-null value as an open overlay, whether or not the popup is actually showing.
     */
    private PopupWindow popupWindow;
    /**
     * Shared popup keyboard obtained from PopupKeyboardViewContainer.getInstance;
     * dismissPreviewPopup calls clearInstance on it.
     */
    private PopupKeyboardViewContainer popupKeyboard;
    /**
     * While set, commitString skips the automatic space and commitCandidateByIndex skips next-word
     * suggestions. commitCandidateByIndex resets it to false once nothing is left composing.
     */
    private boolean suppressNextWord;
    /**
     * Sticky flag for buildCandidateItems: once a candidate has been capitalized because shift was
     * on, later searches keep capitalizing after shift is released. Only clearCandidates and
     * commitString reset it.
     */
    private boolean mIsCTOConverted = false;

    /**
     * Static, so it is shared by every instance. Each background search takes the next value and
     * later compares it to tell whether a newer search has started.
     */
    private static AtomicInteger tokenCounter = new AtomicInteger(0);


    /**
     * Only the context and handler are fixed here; the keyboard view, candidate container,
     * listener and editor info must be set before most methods do anything. feedWord and
     * closeKeyboard cast the context to IMEService.
     */
    public IMEOperator(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public KeyboardViewContainer getKeyboardView() {
        return keyboardView;
    }


    /**
     * True while the language-switch panel or the long-press popup is shown.
     */
    public boolean hasOverlayView() {
        boolean ret = false;
        // With no keyboard view the result is false, even if a preview popup object still exists.
        if (keyboardView != null) {
            if (keyboardView.getLanguageSwitchPopup().isShowing()) {
                ret = true;
            } else if (popupWindow != null) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Keys are forwarded only while the language-switch panel is shown. Returns false so the
     * caller handles the key otherwise.
     */
    public boolean handleLanguageSwitchKey(Context context, int keyCode, KeyEvent event) {
        if (hasOverlayView()) {
            if (keyboardView.getLanguageSwitchPopup().isShowing()) {
                // The language switch view comes from its singleton container; if getInstance
                // returns null the key is reported as not handled.
                LanguageSwitchViewContainer container = LanguageSwitchViewContainer.getInstance(context);
                if (container != null) {
                    return container.getLanguageSwitchView().handleKeyEvent(keyCode, event);
                }
            }
        }
        return false;
    }


    public boolean isChineseInput() {
        // Covers both simplified and both traditional Chinese methods. queryCandidates uses a
        // narrower local test limited to Pinyin and Zhuyin.
        return LanguageManager.isUsingLanguage(LanguageManager.Language.CHINESE_SIMP_PINYIN)
                || LanguageManager.isUsingLanguage(LanguageManager.Language.CHINESE_SIMP_BIHUA)
                || LanguageManager.isUsingLanguage(LanguageManager.Language.CHINESE_TRAD_ZHUYIN)
                || LanguageManager.isUsingLanguage(LanguageManager.Language.CHINESE_TRAD_CANGJIE);
    }

    public boolean isKoreanInput() {
        return LanguageManager.isUsingLanguage(LanguageManager.Language.KOREAN);
    }

    /**
     * Delivers the code to the listener as if the key were pressed, with no code array. Any
     * exception, including one caused by an unset listener, is logged and swallowed.
     */
    public void sendKeyEvent(int keyCode) {
        try {
            keyboardListener.onKey(keyCode, null);
        } catch (Exception ex) {
            Logger.logException(TAG, ex);
        }
    }

    public void toggleCopyrightPopup(Context context) {
        if(keyboardView == null) {
            return;
        }
        if (keyboardView.getCopyrightPopup().isShowing()) {
            keyboardView.getCopyrightPopup().update(0, 0);
        } else {
            keyboardView.showCopyrightPopup();
        }
    }

    public void toggleLanguageSettingPopup(Context context) {
        if(keyboardView == null) {
            return;
        }
        if (keyboardView.getLanguageSettingPopup().isShowing()) {
            keyboardView.getLanguageSettingPopup().update(0, 0);
        } else {
            keyboardView.showLanguageSettingPopup();
        }
    }

    /**
     * Same pattern for the language switch panel, which hasOverlayView and handleLanguageSwitchKey
     * check.
     */
    public void toggleLanguageSwitchPopup(Context context) {
        if(keyboardView == null) {
            return;
        }
        if (keyboardView.getLanguageSwitchPopup().isShowing()) {
            keyboardView.getLanguageSwitchPopup().update(0, 0);
        } else {
            keyboardView.showLanguageSwitchPopup();
        }
    }


    /**
     * Builds and shows the long-press popup listing the key's alternates. popupCharacters
     * separates them with colons, so a:b:c yields three cells. Any earlier preview popup is
     * dismissed first, so only one exists at a time.
     */
    public void showPreviewPopup(Context context, KeyboardLayout.KeyData key) {
        keyboardView.resetKeyboardView();

        dismissPreviewPopup();

        popupWindow = new PopupWindow(this.context);
        popupKeyboard = PopupKeyboardViewContainer.getInstance(context);
        if(keyboardView == null || popupKeyboard == null) {
            return;
        }

        String[] popupKeys = key.popupCharacters.toString().split(":");
        int marginLeft = keyboardView.getPaddingLeft();
        int marginRight = context.getResources().getDimensionPixelSize(R.dimen.preview_key_vertical_padding);
        int marginRightOfItem = context.getResources().getDimensionPixelSize(R.dimen.iqqi_keyboard_padding);
        int screenWidth = ViewTool.getScreenWidth(this.context);
        int keyboardViewWidth = ViewTool.getLayoutWidth();
        // One key width per alternate, capped at the keyboard width minus the left padding on both
        // sides. Three alternates on 100 px keys give 300 px, unless the keyboard is narrower than
        // 300 px plus twice the padding.
        int popupKeyboardWidth = Math.min(popupKeys.length * key.width, keyboardViewWidth - 2 * marginLeft);
        // Two key heights, plus the difference between the two padding dimensions, minus the item
        // padding once more.
        int popupKeyboardHeight = key.height * 2 + (marginRight - marginRightOfItem) - marginRightOfItem;
        int keyXCenter = key.x + key.width / 2;
        // Half the screen width not used by the layout width. Later steps turn a keyboard x into a
        // screen x by adding marginLeft and this value.
        int marginHorizontal = (screenWidth - keyboardViewWidth) / 2;

        popupWindow.setBackgroundDrawable(null);
        popupWindow.setWidth(popupKeyboardWidth);
        popupWindow.setHeight(popupKeyboardHeight);
        popupWindow.setContentView(popupKeyboard);

        // Existing layout params on the shared view are kept; otherwise the width wraps its
        // content and the height is fixed to the computed value.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) popupKeyboard.getLayoutParams();
        if (params == null) {
            params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    popupKeyboardHeight);
        }
        popupKeyboard.setLayoutParams(params);

        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);

        popupWindow.setAnimationStyle(R.style.Animation_Dialog);

        int x;
        int relativeKeyLeft = key.x;
        int relativeKeyRight = keyboardViewWidth - key.x;
        int keyWidth = key.width;

        // Center the popup over the key, clamped to the keyboard edges
        if(relativeKeyLeft > keyboardViewWidth / 2) {
            // For keys right of centre, the popup is centred on the key unless it would pass the
            // right edge, in which case it is pinned flush right. Example: keyboard width 1000,
            // marginLeft 10, marginHorizontal 20 (screen 1040), popup 300, key at x 800 with width
            // 100. The right space of 200 minus 50 is 150, which is not more than 150, so x = 1040
            // - 300 - 10 - 20 = 710.
            if(relativeKeyRight - keyWidth / 2 > popupKeyboardWidth / 2) {
                x = keyXCenter + marginLeft + marginHorizontal - popupKeyboardWidth / 2;
            } else {
                x = screenWidth - popupKeyboardWidth - marginLeft - marginHorizontal;
            }
        } else {
            // Keys left of centre mirror this: the popup is centred when half of it fits left of
            // the key's centre, otherwise it is pinned at the left padding. With the same sizes, a
            // key at x 400 gives 450 > 150, so x = 450 + 10 + 20 - 150 = 330. A key at x 100 gives
            // 150, which is not more, so x = 30.
            if(relativeKeyLeft + keyWidth / 2 > popupKeyboardWidth / 2) {
                x = keyXCenter + marginLeft + marginHorizontal - popupKeyboardWidth / 2;
            } else {
                x = marginLeft + marginHorizontal;
            }
        }

        // bind receives the key and the popup's left edge converted back to keyboard-content
        // coordinates, less the item padding.
        popupKeyboard.bind(key, x - marginHorizontal - marginLeft - marginRightOfItem);
        // Shown on the keyboard view's window at screen x. The y value starts at the key's top,
        // moves up by twice the item padding and shifts by the same padding difference used in the
        // height.
        popupWindow.showAtLocation(keyboardView, Gravity.TOP | Gravity.START, x, key.y - marginRightOfItem * 2 + (marginRight - marginRightOfItem));
    }

    public void showSettingPopup(Context context) {
        if(keyboardView == null) {
            return;
        }
        keyboardView.showSettingPopup();
    }

    public void hideCandidates() {
        if (candidateContainer != null) {
            candidateContainer.setCandidatesShown(false);
        }
    }

    /**
     * Sets word as composing text. When the word is non-empty and the candidates-view flag is on,
     * it also asks the service to show the candidates view. With Simplified Pinyin and the strip
     * hidden it does nothing. Exceptions, including one from a null word, are logged.
     */
    public void feedWord(String word) {
        try {
            if (LanguageManager.isUsingLanguage(LanguageManager.Language.CHINESE_SIMP_PINYIN) && keyboardView != null && !keyboardView.isCandidateShown())
                return;

            InputHelper.getInstance().setComposingTextAt(word, 1);
            if (word.length() > 0 && ImeFlags.showCandidatesView)
                ((IMEService) context).setCandidatesViewShown(true);
        } catch (Exception ex) {
            Logger.logException(TAG, ex);
        }
    }

    public void applyPaddingScale(float keyboardScale) {
        if (!ViewTool.isLandscape(context)) {
            // Portrait padding is the unused share of the screen width. Scale 0.8 on a 1000 px
            // screen gives 200 px: split 100/100 for position 0, all on the left for 1, all on the
            // right for 2. Any other position leaves the padding unchanged. Both views require
            // non-null references here.
            int padding = (int) ((1.0f - keyboardScale) * ViewTool.getScreenWidth(context));

            if (ImeFlags.keyboardPosition == 0) {
                padding = padding / 2;
                keyboardView.setPadding(padding, 0, padding, 0);
                candidateContainer.setPadding(padding, 0, padding, 0);
            } else if (ImeFlags.keyboardPosition == 1) {
                keyboardView.setPadding(padding, 0, 0, 0);
                candidateContainer.setPadding(padding, 0, 0, 0);
            } else if (ImeFlags.keyboardPosition == 2) {
                keyboardView.setPadding(0, 0, padding, 0);
                candidateContainer.setPadding(0, 0, padding, 0);
            }
        } else {
            // Landscape ignores keyboardPosition and always splits the padding evenly: scale 0.8
            // on 1000 px gives 100 px on each side.
            int padding = (int) ((1.0f - keyboardScale) / 2 * ViewTool.getScreenWidth(context));
            keyboardView.setPadding(padding, 0, padding, 0);
            candidateContainer.setPadding(padding, 0, padding, 0);
        }
    }


    public void setShiftState(boolean state) {
        if (keyboardView != null)
            keyboardView.setShifted(state);
    }

    public void setPreviewEnabled(boolean enabled) {
        if (keyboardView == null)
            return;
        keyboardView.setPreviewEnabled(enabled);
    }

    /**
     * A null list or a missing container leaves the strip as it is; callers clear it by passing an
     * empty list.
     */
    public void updateCandidates(List<Candidate> candidates) {
        if (candidates != null && candidateContainer != null)
            candidateContainer.getCandidateView().setCandidates(candidates);
    }

    /**
     * Fills the strip with suggestions that follow previousWord and returns how many were added.
     * An empty previous word adds nothing, clears the strip and returns 0.
     */
    public int showNextWords(String previousWord) {
        List<Candidate> candidates = new ArrayList<>();
        int count = 0;

        if (previousWord.length() > 0) {
            // Style is 1 for simplified Pinyin or stroke input, 2 for Zhuyin or Cangjie and 0
            // otherwise; it is passed straight to the engine.
            int style = 0;
            if (LanguageManager.isUsingLanguage(LanguageManager.Language.CHINESE_SIMP_PINYIN) || 
            		LanguageManager.isUsingLanguage(LanguageManager.Language.CHINESE_SIMP_BIHUA)) {
                style = 1;
            } else if (LanguageManager.isUsingLanguage(LanguageManager.Language.CHINESE_TRAD_ZHUYIN) ||
                    LanguageManager.isUsingLanguage(LanguageManager.Language.CHINESE_TRAD_CANGJIE)) {
                style = 2;
            }

            // Room for ten suggestions, the same 10 that is passed to getNextWordCandidates.
            String[] nextWords = new String[10];

            // Simplified stroke input is always served by one fixed engine name instead of the
            // language's configured engine.
            if (LanguageManager.isUsingLanguage(LanguageManager.Language.CHINESE_SIMP_BIHUA))
                count = EngineManager.select("IQQI").getNextWordCandidates(LanguageManager.usingLanguageAttributes, previousWord, style, 0,
                        10, nextWords, isChineseInput());
            else
                count = EngineManager.select(LanguageManager.usingLanguageAttributes.engineName).getNextWordCandidates(LanguageManager.usingLanguageAttributes,
                        previousWord, style, 0, 10,
                        nextWords, isChineseInput());

            String languageLabel = LanguageManager.usingLanguageAttributes.languageName;
            android.util.Log.d(TAG, "showNextWordCandidates: " + count + " lang:" + languageLabel + " word:" + previousWord);
            
            // Whether the active language keyboard is alphabetic decides whether capitalizeIf may
            // uppercase a suggestion.
            final BaseKeyboard currentKeyboard = IMEService.keyboardPool.getLanguageKeyboard(ImeFlags.languageValue);
            final boolean isAlphabetic = currentKeyboard.isAlphabetic();

            for (int i = 0; i < count; i++) {
                String nextWord = nextWords[i];

                // A lone apostrophe returned as the last suggestion is dropped; the same string
                // earlier in the list is kept.
                if ((count - 1) == i && nextWord.equals("'"))
                    break;
                nextWord = capitalizeIf(nextWord, isAlphabetic);
                // The display text may be uppercased while the second field keeps the engine's
                // word. Id -1 means that committing this suggestion skips learnWord and the
                // remainder lookup.
                candidates.add(new Candidate(nextWord, nextWords[i], -1, false));
            }
        }

        updateCandidates(candidates);

        return candidates.size();
    }


    /**
     * Makes languageName the active language, switches the keyboard to it and prepares the
     * matching engine. Failures at any step are logged, not thrown.
     */
    public void initEngine(String languageName) {
        try {
            // The name is mapped to a keyboard value and then to the enum. Both the attributes and
            // the in-use language are committed before any keyboard or engine work.
            int keyboardValue = LanguageManager.getLanguageValueByName(context, languageName);
            LanguageManager.Language language = LanguageManager.Language.fromValue(keyboardValue);

            LanguageManager.applyLanguageAttributes(context, language);
            LanguageManager.commitUsingLanguage(context, keyboardValue);

            // Switching the keyboard also drops caps lock and any half-typed input, so the new
            // layout starts fresh.
            if (keyboardView != null) {
                keyboardView.setKeyboardByLanguageValue(keyboardValue);
                ImeFlags.capsLock = false;
                keyboardView.clearInput();
                keyboardView.updateKeyboardResources(context.getResources(), ImeFlags.imeOptions);
            }

            DictionaryLoader dictionaryLoader = new DictionaryLoader();
            // The Pinyin and Zhuyin engines load their dictionaries and start on the current input
            // connection only when both the language and the loaded layout name match. Any other
            // combination falls to the generic dictionary loader, whose initialize returns 0 on
            // success.
            if (LanguageManager.isUsingLanguage(LanguageManager.Language.CHINESE_SIMP_PINYIN) && PinyinKeyboard.LAYOUT_NAME.equals(keyboardView.getKeyboardName())) {
                PinyinEngine.getInstance().loadDictionary(dictionaryLoader.resolveInstallPath(context), context.getFilesDir().getPath());
                PinyinEngine.getInstance().startInput(InputHelper.getInstance().getInputConnection(), editorInfo, false);
            } else if (LanguageManager.isUsingLanguage(LanguageManager.Language.CHINESE_TRAD_ZHUYIN) && ZhuyinKeyboard.LAYOUT_NAME.equals(keyboardView.getKeyboardName())) {
                ZhuyinEngine.getInstance().loadDictionary(dictionaryLoader.resolveInstallPath(context), context.getFilesDir().getPath());
                ZhuyinEngine.getInstance().startInput(InputHelper.getInstance().getInputConnection(), editorInfo, false);
            } else {
                int status = dictionaryLoader.initialize(context);

                if (status != 0) {
                    Log.e(TAG, "###Engine Initial Fail= " + status);
                } else {
                    Log.i(TAG, "###Engine Initial Success.");
                }
            }
        } catch (Exception ex) {
            Logger.logException(TAG, ex);
        }
    }

    public boolean handleCandidateCommit(int candidateId, String committedText) {

        if (candidateId != -1 && (LanguageManager.isUsingLanguage(LanguageManager.Language.JAPANESE) ||
                LanguageManager.isUsingLanguage(LanguageManager.Language.CHINESE_TRAD_ZHUYIN) ||
                LanguageManager.isUsingLanguage(LanguageManager.Language.CHINESE_SIMP_PINYIN))) {
            // The engine reports the part of the typed code that the chosen candidate did not
            // consume. That remainder replaces the buffer one code at a time, is shown again as
            // composing text, and then candidates are searched anew.
            String remaining = EngineManager.select(LanguageManager.usingLanguageAttributes.engineName).getRemainsCode(candidateId);

            IMEService.composingBuffer.clear();
            for(int index = 0; index < remaining.length(); index++) {
                int codePoint = remaining.codePointAt(index);
                IMEService.composingBuffer.addCode(codePoint);
            }

            feedWord(IMEService.composingBuffer.buildOutput().toString());
            clearCandidates();
            refreshCandidates();
        }

        // The return value tells commitCandidateByIndex whether composition continues. False
        // clears and hides the strip so next-word suggestions can follow; true leaves the new
        // search running.
        if (IMEService.composingBuffer.getCodeCount() == 0) {
            clearCandidates();
            hideCandidates();
            return false;
        }
        return true;
    }

    public void refreshCandidates() {
        // The search is asynchronous, so this returns before any results reach the strip.
        if (IMEService.composingBuffer.getCodeCount() > 0) {
            searchCandidatesAsync();
        } else {
            updateCandidates(new ArrayList<Candidate>());
        }
    }


    /**
     * Key text scales the default key height by the user's text-size preference, and labels scale
     * the label ratio by it; key height 100 with preference 0.5 gives 50. The space key uses the
     * default resource fraction instead, so the preference does not affect it.
     */
    public void applyKeyTextSizes(BaseKeyboardView keyboard) {
        float keyboardTextSize = ImePreferences.getInstance(context).getKeyboardTextSize();

        keyboard.setKeyTextSize((int) (ViewTool.getDefaultKeyHeight() * keyboardTextSize));
        keyboard.setLabelTextSize((int) (ViewTool.getKeyLabelTextRatio() * keyboardTextSize));
        keyboard.setSpaceKeyTextSize((int) (ViewTool.getKeyLabelTextRatio()
                * context.getResources().getFraction(R.fraction.keyboard_space_key_textsize_value_default, 1, 1)));
    }

    public void redrawKeyboard() {
        if(keyboardView != null)
            keyboardView.clearInput();
    }

    /**
     * Also ends the sticky capitalization used by buildCandidateItems.
     */
    public void clearCandidates() {
        updateCandidates(new ArrayList<Candidate>());
        mIsCTOConverted = false;
    }

    /**
     * Closes every popup in a fixed order; each dismiss method handles a missing view or popup by
     * doing nothing.
     */
    public void dismissAllPopups(Context context) {
        dismissLanguageSwitchPopup();
        dismissLanguageSettingPopup();
        dismissSettingPopup();
        dismissPreviewPopup();
        dismissCopyrightPopup();
    }

    /**
     * Returns whether the popup was visible before the dismiss, so a caller can tell whether
     * anything was actually closed. The other dismiss methods returning boolean follow the same
     * rule.
     */
    public boolean dismissCopyrightPopup() {
        boolean isShowing = false;
        if (keyboardView != null && keyboardView.getCopyrightPopup() != null) {
            isShowing = keyboardView.getCopyrightPopup().isShowing();
            keyboardView.getCopyrightPopup().dismiss();
        }
        return isShowing;
    }

    /**
     * Asks the service to hide the input window, then refreshes the keyboard view. The context
     * must be the IMEService, and a keyboard view must be set.
     */
    public void closeKeyboard () {
        Logger.info(TAG, "close keyboard");
        ((IMEService) context).requestHideSelf(0);
        keyboardView.refresh();
    }

    public boolean dismissLanguageSettingPopup() {
        boolean isShowing = false;
        if (keyboardView != null && keyboardView.getLanguageSettingPopup() != null) {
            isShowing = keyboardView.getLanguageSettingPopup().isShowing();
            keyboardView.getLanguageSettingPopup().dismiss();
        }
        return isShowing;
    }

    public boolean dismissLanguageSwitchPopup() {
        boolean isShowing = false;
        if (keyboardView != null && keyboardView.getLanguageSwitchPopup() != null) {
            isShowing = keyboardView.getLanguageSwitchPopup().isShowing();
            keyboardView.getLanguageSwitchPopup().dismiss();
        }
        return isShowing;
    }

    /**
     * Clearing popupWindow is what makes hasOverlayView report false afterwards.
     */
    public void dismissPreviewPopup() {
        if(popupWindow == null)
            return;
        popupWindow.dismiss();
        popupWindow = null;
        popupKeyboard.clearInstance();
    }

    public boolean dismissSettingPopup() {
        boolean isShowing = false;
        if (keyboardView != null && keyboardView.getSettingPopup() != null) {
            isShowing = keyboardView.getSettingPopup().isShowing();
            keyboardView.getSettingPopup().dismiss();
        }
        return isShowing;
    }


    /**
     * Acts only when nothing is composing: it lets the helper add an automatic space for the
     * current language and clears pending keyboard input.
     */
    public void resetIfEmpty() {
        if (IMEService.composingBuffer.getCodeCount() == 0) {
            InputHelper.getInstance().commitAutoSpaceIfNeeded(Language.fromName(LanguageManager.usingLanguageAttributes.languageName));

            if (keyboardView != null)
                keyboardView.clearInput();
        }
    }

    public void commitCandidateByIndex(int index) {
        Logger.debug(TAG, "commitCandidateByIndex:" + index);
        try {
            // With the strip hidden, Pinyin and Zhuyin pick the candidate from their own lists,
            // and nothing below runs.
            if (keyboardView != null && !keyboardView.isCandidateShown()) {
                if (LanguageManager.isUsingLanguage(LanguageManager.Language.CHINESE_SIMP_PINYIN)) {
                    PinyinEngine.getInstance().selectCandidate(index);
                    return;
                }
                if (LanguageManager.isUsingLanguage(LanguageManager.Language.CHINESE_TRAD_ZHUYIN)) {
                    ZhuyinEngine.getInstance().selectCandidate(index);
                    return;
                }
            }
            resetIfEmpty();

            // Without a container the commit is an empty string with id -1, so neither learning
            // nor a remainder lookup follows.
            int candidateId = -1;
            String commitedString = "";
            if (candidateContainer != null) {
                commitedString = candidateContainer.getCandidateView().getCandidateText(index);
                candidateId = candidateContainer.getCandidateView().getCandidateId(index);
            }

            commitString(commitedString);

            if (candidateId != -1) {
            	// The candidate's pinyin text is passed to learnWord as both text arguments.
            	String rawText = candidateContainer.getCandidateView().getCandidatePinyin(index);
                EngineManager.select(LanguageManager.usingLanguageAttributes.engineName).learnWord(
                		LanguageManager.usingLanguageAttributes, rawText, rawText, candidateId,
                        isChineseInput() || isJapaneseInput() || isKoreanInput());
            }

            // Buffer and composition are cleared before handleCandidateCommit, which may refill
            // the buffer with the engine's remainder.
            IMEService.composingBuffer.clear();
            IMEService.composingBuffer.clearComposition();

            if (!handleCandidateCommit(candidateId, commitedString)) {
                if (LanguageManager.usingLanguageAttributes.enabled && !suppressNextWord) {
                    String searchKey = commitedString;
                    // Chinese suggestions are keyed on the last committed character only:
                    // committing 你好 searches next words for 好.
                    if (isChineseInput()) {
                        searchKey = commitedString.substring(commitedString.length() - 1);
                    }

                    if (showNextWords(searchKey) > 0)
                        candidateContainer.setCandidatesShown(true);
                    else {
                        clearCandidates();
                        hideCandidates();
                    }
                }
                // Reset only here, so the flag lasts until a commit that leaves nothing composing.
                suppressNextWord = false;
            }
        } catch (Exception ex) {
            Logger.logException(TAG, ex);
        }
    }

    /**
     * Commits whichever candidate the strip marks as selected; errors such as a missing container
     * are logged.
     */
    public void commitSelectedCandidate() {
        try {
            int index = candidateContainer.getCandidateView().getIndexOfCandidateItemWithSelected();
            commitCandidateByIndex(index);
        } catch (Exception ex) {
            Logger.logException(TAG, ex);
        }
    }

    /**
     * With the strip hidden and Pinyin or Zhuyin active, text goes to that engine as input instead
     * of being committed. Otherwise an auto space may precede it while candidates are showing and
     * nothing is composing (a candidate replaces the composition, so no space goes before it).
     * When conversion is enabled, the text passes through convertCt2Cs.
     */
    public void commitString(String text) {
        try {
            if (keyboardView != null && !keyboardView.isCandidateShown()) {
                if (LanguageManager.isUsingLanguage(LanguageManager.Language.CHINESE_SIMP_PINYIN)) {
                    PinyinEngine.getInstance().onInput(text);
                    return;
                }

                if (LanguageManager.isUsingLanguage(LanguageManager.Language.CHINESE_TRAD_ZHUYIN)) {
                    ZhuyinEngine.getInstance().onInput(text);
                    return;
                }
            }
            if (InputHelper.getInstance().getInputConnection() != null) {

                // The automatic space is skipped for a literal space and while codes are
                // composing.
                if (candidateContainer.isCandidateShowing() && IMEService.composingBuffer.getCodeCount() == 0 && !suppressNextWord && !text.equals(" ")) {
                    InputHelper.getInstance().commitAutoSpaceIfNeeded(Language.fromName(LanguageManager.usingLanguageAttributes.languageName));
                }

                String committedText = text;
                // With conversion enabled, every committed string goes through the engine's
                // convertCt2Cs first.
                if (ImeFlags.convertChinese) {
                    committedText = EngineManager.select(LanguageManager.usingLanguageAttributes.engineName).convertCt2Cs(text);
                }
                InputHelper.getInstance().commitText(committedText, 1);
            }
            // Reset even when there was no input connection and nothing was committed.
            mIsCTOConverted = false;
        } catch (Exception ex) {
            Logger.logException(TAG, ex);
        }
    }


    /**
     * With the strip hidden, Pinyin and Zhuyin receive an empty input and decide the effect
     * themselves. Otherwise pending codes end composition: with literalComposing the built text is
     * committed, else the composing text is finished in place; then the buffer and strip are
     * cleared. A pending composition string with no codes is committed and cleared instead. When
     * neither is pending, nothing happens here.
     */
    public void handleBackspace() {
        try {
            if (keyboardView != null && !keyboardView.isCandidateShown()) {
                if (LanguageManager.isUsingLanguage(LanguageManager.Language.CHINESE_SIMP_PINYIN)) {
                    PinyinEngine.getInstance().onInput("");
                    return;
                }

                if (LanguageManager.isUsingLanguage(LanguageManager.Language.CHINESE_TRAD_ZHUYIN)) {
                    ZhuyinEngine.getInstance().onInput("");
                    return;
                }
            }
            if (InputHelper.getInstance().getInputConnection() != null && IMEService.composingBuffer.getCodeCount() > 0) {
                if (ImeFlags.literalComposing) {
                    commitString(IMEService.composingBuffer.buildOutput().toString());
                } else {
                    InputHelper.getInstance().finishComposingText();
                }

                IMEService.composingBuffer.clear();

                clearCandidates();
                hideCandidates();
            } else if (InputHelper.getInstance().getInputConnection() != null && IMEService.composingBuffer.getCompositionLength() > 0) {
                commitString(IMEService.composingBuffer.getComposition());
                IMEService.composingBuffer.clearComposition();

                clearCandidates();
                hideCandidates();
            }
        } catch (Exception ex) {
            Logger.logException(TAG, ex);
        }
    }

    /**
     * Re-selects a keyboard after a scale change, then applies the padding. Symbol and phone
     * layouts are restored by name, with the strip hidden for the phone layout. Other layouts
     * follow the field: English QWERTY for passwords and non-text fields, the language keyboard
     * for other text fields. A keyboard view is required once the container is set.
     */
    public void changeKeyboardScale(float keyboardScale) {
        android.util.Log.d(TAG, "doKeyboardScaleChange: " + keyboardScale);

        if (candidateContainer == null) {
            Logger.debug(TAG, "mCandidateViewContainer is null");
            return;
        }

        // Shown first, so every branch except the phone keyboard leaves the strip visible.
        candidateContainer.setVisibility(View.VISIBLE);
        String restoreKeyboard = keyboardView.getKeyboardName();
        if (SymbolNumberKeyboard.isSymbolKeyboard(restoreKeyboard) || SymbolNumberKeyboard.isPhoneKeyboard(restoreKeyboard)) {
            keyboardView.onUpdateSelection();
            keyboardView.setKeyboardByName(restoreKeyboard);
            candidateContainer.setVisibility(SymbolNumberKeyboard.isPhoneKeyboard(restoreKeyboard) ? View.GONE : View.VISIBLE);
        } else {
            InputFieldConfig inputTypeInfo = InputFieldConfig.getInstance();
            if (inputTypeInfo.isTextClass) {
                if (inputTypeInfo.isPassword) {
                    keyboardView.onUpdateSelection();
                    keyboardView.setKeyboardByName(EnglishQwertyKeyboard.ENGLISH_QWERTY_NAME);
                } else {
                    keyboardView.onUpdateSelection();
                    keyboardView.setKeyboardByLanguageValue(ImeFlags.languageValue);
                }
            } else {
                keyboardView.onUpdateSelection();
                keyboardView.setKeyboardByName(EnglishQwertyKeyboard.ENGLISH_QWERTY_NAME);
            }
            keyboardView.clearInput();
        }

        applyPaddingScale(keyboardScale);
    }


    public boolean isJapaneseInput() {
        return LanguageManager.isUsingLanguage(LanguageManager.Language.JAPANESE);
    }

    public int getCandidateCount() {
        if (candidateContainer != null) {
            return candidateContainer.getCandidateView().getCandidateItemCount();
        }
        return 0;
    }

    private int nextTokenId() {
        return tokenCounter.incrementAndGet();
    }

    /**
     * A token is current only while no later search has taken one. If search A gets 5 and search B
     * then gets 6, A's next check fails and its results are dropped.
     */
    private boolean isCurrentToken(int tokenId) {
        int token = tokenCounter.get();
        boolean ret = token == tokenId;
        Logger.debug(TAG, "ret:"+ret+" token:"+token+" value:"+tokenId);
        return ret;
    }

    /**
     * Turns raw engine strings into strip items, applying capitalization, Japanese raw-text
     * entries and de-duplication against the typed text.
     */
    private List<Candidate> buildCandidateItems(List<String> candidates) {
        final List<Candidate> items = new ArrayList<>();

        // With no engine results, the composing text becomes the only item when literalComposing
        // is on; otherwise the list stays empty.
        if (candidates.isEmpty()) {
            if (ImeFlags.literalComposing) {
                items.add(new Candidate(IMEService.composingBuffer.buildOutput().toString(), "", -1, false));
            }
            return items;
        }

        final boolean isJapaneseInput = isJapaneseInput();
        final BaseKeyboard currentKeyboard = IMEService.keyboardPool.getLanguageKeyboard(ImeFlags.languageValue);
        final boolean isAlphabeticKeyboard = currentKeyboard.isAlphabetic();
        final String composingText = IMEService.composingBuffer.buildOutput().toString();
        final String rawText = IMEService.composingBuffer.codesToString().toString();

        // total counts down from the result count, so it equals 1 exactly at the last index. For
        // Japanese input, that last engine result is replaced by the raw typed codes and the loop
        // ends.
        int total = candidates.size();
        for (int index = 0; index < candidates.size(); index++) {
            String candidate = candidates.get(index);

            if (isJapaneseInput && total == 1) {
                items.add(new Candidate(rawText, rawText, -1, false));
                break;
            }

            total--;
            if (total >= 0 && candidate != null && candidate.toCharArray() != null) {
                // For Japanese input, the raw codes are also inserted as the second item when they
                // differ from the composed text.
                if (isJapaneseInput && items.size() == 1 && !composingText.equals(rawText)) {
                    items.add(new Candidate(rawText, rawText, -1, false));
                }

                if (isAlphabeticKeyboard) {
                    // On alphabetic keyboards the first slot always holds what was typed, with id
                    // 0, in place of the engine's first result.
                    if (index == 0) {
                        items.add(new Candidate(composingText, composingText, index, false));
                        continue;
                    }
                    // Caps lock, or a typed word of two or more letters all in upper case,
                    // uppercases the remaining results. Otherwise shift or the sticky flag
                    // capitalizes them and sets the flag.
                    if (ImeFlags.capsLock || (composingText.length() > 1 && PreferenceStore.isUpperCaseWord(composingText))) {
                        candidate = candidate.toUpperCase();
                    } else if (ImeFlags.shifted || mIsCTOConverted) {
                        mIsCTOConverted = true;
                        candidate = ImeFunctions.capitalize(candidate);
                    }
                }

                // Results equal to the typed text are skipped while the list has one or two items.
                // Example on an alphabetic keyboard, typed he, results he, hello, he, help: slot 0
                // is he, hello is added, the second he is skipped and help is added.
                if (items.size() == 1 || items.size() == 2) {
                    if (composingText.equals(candidate)) {
                        continue;
                    }
                }
                // The engine's string is kept unchanged as the second field, and the result index
                // becomes the id.
                items.add(new Candidate(candidate, candidates.get(index), index, false));
            }
        }

        return items;
    }

    /**
     * Only uppercases whole words and never capitalizes just the first letter: with caps lock, ok
     * becomes OK. On a non-alphabetic keyboard the value is returned unchanged.
     */
    private String capitalizeIf(String value, boolean alphabetic) {
        if (!alphabetic) {
            return value;
        }

        if (ImeFlags.capsLock || (value.length() > 1 && PreferenceStore.isUpperCaseWord(value))) {
            value = value.toUpperCase();
        }
        return value;
    }

    /**
     * Queries the active engine for the current composition in a mode chosen by language and
     * flags, and returns only the filled entries. Some branches rewrite the shared buffer or
     * commit the first visible candidate as a side effect.
     */
    private List<String> queryCandidates() {
        int candidateCount = 0;
        // Up to 50 results; takeFirst trims the array to the count actually filled.
        int maxCandidates = 50;
        String[] candidates = new String[maxCandidates];
        boolean isChineseInput = LanguageManager.isUsingLanguage(LanguageManager.Language.CHINESE_SIMP_PINYIN) ||
                LanguageManager.isUsingLanguage(LanguageManager.Language.CHINESE_TRAD_ZHUYIN);
        int style = isChineseInput ? 1 : 0;
        boolean isJapaneseInput = LanguageManager.isUsingLanguage(LanguageManager.Language.JAPANESE);

        EngineApi engine = EngineManager.select(LanguageManager.usingLanguageAttributes.engineName);
        String composingText = IMEService.composingBuffer.buildOutput().toString();
        boolean autoCorrect = LanguageManager.usingLanguageAttributes.autoCorrect;

        // Pinyin and Zhuyin query with their own mode and the language's autocorrect setting;
        // Japanese queries the lowercased text.
        if (style == 1) {
            candidateCount = engine.getCandidates(LanguageManager.usingLanguageAttributes, composingText,
                    autoCorrect, 3, 0, maxCandidates, candidates);
        } else if (isJapaneseInput) {
            candidateCount = engine.getCandidates(LanguageManager.usingLanguageAttributes, composingText.toLowerCase(Locale.ROOT),
                    autoCorrect, 0, 0, maxCandidates, candidates);
        } else if (ImeFlags.literalComposing) {
            candidateCount = engine.getCandidates(LanguageManager.usingLanguageAttributes, composingText,
                    autoCorrect, 0, 0, maxCandidates, candidates);
        } else if (ImeFlags.qwertyMode || !composingText.contains("1")) {
            candidateCount = engine.getCandidates(LanguageManager.usingLanguageAttributes, IMEService.composingBuffer.buildOutput().toString(),
                    false, 0, 0, maxCandidates, candidates);
        } else if (!ImeFlags.qwertyMode && composingText.contains("1")) {
            // Otherwise the text contains a 1 on a non-qwerty layout. The strip's first candidate
            // is committed by posting to the strip, because this method runs on the search thread.
            if (candidateContainer != null && candidateContainer.getCandidateView() != null &&
                    candidateContainer.getCandidateView().getCandidateItemCount() > 0) {
                final String firstCandidate = candidateContainer.getCandidateView().getCandidateText(0);
                candidateContainer.getCandidateView().post(() -> commitDeferred(firstCandidate));
            }
            // The buffer is then cut to its last code. If the text ends in 1, the keyboard's
            // language labels become the candidates; otherwise the engine is queried for that
            // single code. A one-character text goes straight to the labels.
            if (composingText.length() > 1) {
                if (composingText.endsWith("1")) {
                    int codePoint = IMEService.composingBuffer.getCode(IMEService.composingBuffer.getCodeCount() - 1);
                    IMEService.composingBuffer.clear();
                    IMEService.composingBuffer.addCode(codePoint);

                    if (keyboardView != null) {
                        BaseKeyboard keyboard = IMEService.keyboardPool.getLanguageKeyboard(ImeFlags.languageValue);
                        if (keyboard.getLanguageLabels() != null) {
                            candidates = keyboard.getLanguageLabels();
                            candidateCount = keyboard.getLanguageLabels().length;
                        }
                    }
                } else {
                    int codePoint = IMEService.composingBuffer.getCode(IMEService.composingBuffer.getCodeCount() - 1);
                    IMEService.composingBuffer.clear();
                    IMEService.composingBuffer.addCode(codePoint);
                    candidateCount = engine.getCandidates(LanguageManager.usingLanguageAttributes, IMEService.composingBuffer.buildOutput().toString(),
                            false, 0, 0, maxCandidates, candidates);
                }
            } else if (keyboardView != null) {
                BaseKeyboard keyboard = IMEService.keyboardPool.getLanguageKeyboard(ImeFlags.languageValue);
                if (keyboard.getLanguageLabels() != null) {
                    candidates = keyboard.getLanguageLabels();
                    candidateCount = keyboard.getLanguageLabels().length;
                }
            }
        }

        return ImeFunctions.takeFirst(candidateCount, candidates);
    }

    /**
     * Each call starts a new thread, so several searches can overlap; the token checks let only
     * the newest one reach the strip.
     */
    private void searchCandidatesAsync() {
        Thread searchThread = new Thread(new Runnable() {
            public void run() {
                // Each search takes a new token; results of an outdated search are dropped
                final int tokenId = nextTokenId();
                Logger.debug(TAG, "tokenId:"+tokenId);

                try {
                    // The 20 ms pause lets a quickly following keystroke take a newer token, so
                    // this search stops before querying. An interrupt just ends the pause early.
                    Thread.sleep(20);
                } catch (Exception ex) {
                }

                if (!isCurrentToken(tokenId)) {
                    return;
                }

                List<String> results = new ArrayList<>();
                // More than 20 codes skips the engine query; the empty result still flows through
                // buildCandidateItems.
                if (IMEService.composingBuffer.getCodeCount() <= 20) {
                    results = queryCandidates();
                }
                if (!isCurrentToken(tokenId)) {
                    return;
                }

                final List<Candidate> items = buildCandidateItems(results);
                if (!isCurrentToken(tokenId)) {
                    return;
                }

                if (getCandidateViewContainer() != null) {
                    // Results are applied on the strip's UI thread. Unless literalComposing is on,
                    // the first item's text becomes the composing text before the strip is
                    // updated.
                    getCandidateViewContainer().post(new Runnable() {
                        public void run() {
                            if (!ImeFlags.literalComposing && items.size() > 0) {
                                feedWord(items.get(0).getText());
                            }
                            updateCandidates(items);
                        }
                    });
                }
            }
        });

        searchThread.start();
    }

    private void commitDeferred(String text) {
        commitString(text);
    }

    private CandidateViewContainer getCandidateViewContainer() {
        return candidateContainer;
    }


    /** Shift follows the field's caps mode and caps lock. */
    public void updateShiftKeyState() {
        if (keyboardView != null) {
            keyboardView.onUpdateSelection();
        }
    }

    /**
     * Shift is recomputed after every key release.
     */
    public void onKeyReleased() {
        updateShiftKeyState();
    }

    /** Typing is blocked while the licence check has failed. */
    public boolean isInputBlocked() {
        return ImeFlags.licenseValid;
    }

    public void showInputBlockedHint(Context context) {
        Toast.makeText(context, "Unavailable: this keyboard is not licensed on this device.", Toast.LENGTH_SHORT).show();
    }

    public EditorInfo getEditorInfo() {
        return this.editorInfo;
    }


    /**
     * Delays go to the handler given to the constructor, in milliseconds; removeRunnable cancels
     * pending posts of the same runnable.
     */
    public void postDelayedRunnable(Runnable test, int i) {
        handler.postDelayed(test, i);
    }


    public void removeRunnable(Runnable key) {
        handler.removeCallbacks(key);
    }

    /**
     * Must be set before sendKeyEvent can deliver keys.
     */
    public void setKeyboardListener(KeyboardActionListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    public void setCandidateViewContainer(CandidateViewContainer viewContainer) {
        candidateContainer = viewContainer;
    }

    public void setEditorInfo(EditorInfo editorInfo) {
        this.editorInfo = editorInfo;
    }

    public void setKeyboardView(KeyboardViewContainer keyboardView) {
        this.keyboardView = keyboardView;
    }
}
