/*
 * Turns an editor's inputType bit field into read-only flags that describe the field the keyboard
 * is typing into. It then uses those flags to decide whether word prediction should run. The
 * constructor splits inputType into class, variation and flags with the platform masks and
 * computes each flag once. The editor's action label adds three marker flags. One shared instance
 * is kept: init replaces it for each new editor, and getInstance returns it, or constructs one
 * with a null editor if init has not run. shouldEnablePrediction combines the stored flags with
 * the user setting, screen mode and current language.
 */
package app.keyboard;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import app.language.Language;
import app.log.Logger;

public class InputFieldConfig {

    public final boolean isTextClass;
    public final boolean isAutoCorrect;
    public final boolean isPlainText;
    /**
     * True when the input class is TYPE_NULL; it marks the field unsupported and blocks prediction
     * on every path except a blocked field, which is already off.
     */
    public final boolean isNull;
    public final boolean isPassword;
    /**
     * Despite the name, this is set for text fields carrying a multi-line or IME multi-line flag,
     * not from the email-address variation.
     */
    public final boolean isEmailLike;
    /**
     * Covers the number, phone and datetime classes alike.
     */
    public final boolean isNumberOrPhone;
    public final boolean noSuggestions;
    /**
     * This flag and isImeHide and isNotSupportEmoji come from exact matches of the editor's action
     * label in the constructor.
     */
    public final boolean isPinyinInput;
    public final boolean isNotSupportEmoji;
    public final boolean isUri;
    /**
     * Raw EditorInfo.inputType, or 0 when built without an editor.
     */
    public final int inputType;
    /**
     * Set when the field is null-class, asks for the IME to hide, or comes from a package in the
     * block list.
     */
    public final boolean isUnsupported;

    public final boolean isImeHide;
    private static InputFieldConfig instance;

    /**
     * Builds a config for the editor now starting and stores it as the shared instance. The block
     * list passed here is empty, so no package is ever treated as blocked through init.
     */
    public static InputFieldConfig init(EditorInfo info) {
        instance = new InputFieldConfig(info, new String[]{});
        return instance;
    }

    /**
     * Returns the instance last stored by init; otherwise it logs a warning and falls back to
     * constructing one with a null editor.
     */
    public static InputFieldConfig getInstance() {
        if(instance == null){
            Logger.warning("IqqiInputType", "Needs init IqqiInputType first!!!");
            instance = new InputFieldConfig(null, new String[]{});
        }
        return instance;
    }

    /**
     * Exact, case-sensitive match of the package name against each entry. An empty array returns
     * false without touching pkgName.
     */
    private boolean isBlackPackage(String pkgName, String[] blackPkgArr){
        
        if(blackPkgArr.length == 0) return false;
        for(String blackNameIns:blackPkgArr){
            Logger.debug("IqqiInputType", " black name:" + blackNameIns);
            if(pkgName.equals(blackNameIns)){
                Logger.info("IqqiInputType",pkgName + " is black package");
                return true;
            }
        }
        return false;
    }

    /**
     *
     * @param enablePrediction        is user enable prediction
     * @return                       whether to enable the prediction engine
     */
    public boolean shouldEnablePrediction(boolean enablePrediction, boolean isFullScreen, Language curLang, boolean isBlackField){

        // Decision order: a blocked field always disables prediction. For Korean, it is enabled
        // whenever the field is neither null nor number-like, ignoring the user setting, password
        // and no-suggestions. Otherwise null, number, password or no-suggestions fields disable
        // it, then the user setting decides, then auto-complete fields in full screen disable it.
        // Example: English, user enabled, plain text, not full screen gives true.
        boolean prediction = false;

        // Diagnostic markers only; they feed the log line and never change the result.
        int inputTypeNotAllow = 0;
        int fullScrCheck = 0;


        if(!isBlackField) {

            // A Korean password or no-suggestions field still gets prediction here, because only
            // isNull and isNumberOrPhone are checked.
            if (curLang.equals(Language.KOREAN) && (!this.isNull) && (!this.isNumberOrPhone)) {
                prediction = true;

            } else {
                if (this.isNull || this.isNumberOrPhone || this.isPassword || this.noSuggestions) {
                    prediction = false;
                    inputTypeNotAllow = 1;

                } else {
                    if (!enablePrediction) {
                        prediction = false;
                    } else {
                        // Only the combination of the auto-complete flag and full screen disables
                        // prediction here; either one alone still enables it.
                        if (this.isAutoCorrect && isFullScreen) {//auto complete field in full screen
                            prediction = false;
                            fullScrCheck = 1;
                        } else {
                            prediction = true;
                        }
                    }

                }

            }
        }else{
           prediction = false;
        }

        Logger.info("IqqiInputType", "###mPrediction Check : enable:" + (enablePrediction ?1:0) + " inputTypeNotAllow:" + inputTypeNotAllow + " fullScrCheck:" + fullScrCheck);
        return prediction;
    }

    /**
     * Package-private, and the only place a block list is supplied. The inputType flags and label
     * flags must be set before isUnsupported, which is computed last from isNull and isImeHide.
     */
    InputFieldConfig(EditorInfo editorInfo, String[] blackPkgIns) {
        // A null editor yields inputType 0, whose class is TYPE_NULL, so isNull becomes true.
        inputType = (editorInfo == null) ? 0 : editorInfo.inputType;
        final int inputClass = getInputClass(inputType);
        final int variation = getVariation(inputType);
        final int flags = getFlags(inputType);
        isPassword = checkPassword(inputClass, variation);
        isNumberOrPhone = checkNumberOrPhone(inputClass);
        isPlainText = checkPlainText(inputClass, variation);
        isAutoCorrect = checkAutoCorrect(inputClass, flags);
        isNull = checkNull(inputClass);
        isTextClass = checkTextClass(inputClass);
        isEmailLike = checkEmailLike(inputClass, flags);
        noSuggestions = checkNoSuggestions(inputClass, flags);
        isUri = checkUri(inputClass, variation);

        CharSequence imeOptionsActionLabel;
        // Each marker must be the whole label because it is compared with equals. Since the three
        // strings differ, at most one of the three flags can be true.
        if (editorInfo != null && (imeOptionsActionLabel = editorInfo.actionLabel) != null) {
            String imeOptionsActionLabelStr = imeOptionsActionLabel.toString();

            isPinyinInput = imeOptionsActionLabelStr.equals("USE_PINYIN_INPUT");
            isImeHide = imeOptionsActionLabelStr.equals("IME_NEED_HIDE");
            isNotSupportEmoji = imeOptionsActionLabelStr.equals("NOT_SUPPORT_EMOJI");
        } else {
            isPinyinInput = false;
            isImeHide = false;
            isNotSupportEmoji = false;
        }

        // The || short-circuits, so the package check runs only when the field is neither
        // null-class nor marked to hide the IME.
        isUnsupported = isNull || isImeHide || isBlackPackage(editorInfo.packageName,blackPkgIns);
        if(isUnsupported){
            Logger.warning("IqqiInputType", "not support field: isNull:" + (isNull?1:0) + " imeHide:" + (isImeHide?1:0) + " isNotSupportEmoji:" + (isNotSupportEmoji ?1:0));
        }
    }

    @Override
    public String toString() {
        // Prints only inputType in hex; for example 0x21 appears as " inputType:21".
        return new StringBuilder()
                .append(" inputType:").append(Integer.toHexString(inputType))
                .toString();
    }

    private int getInputClass(int inputType) {
        // For inputType 0x81 (text class with password variation) this gives 0x1, TYPE_CLASS_TEXT.
        return inputType & InputType.TYPE_MASK_CLASS;
    }

    private int getFlags(int inputType) {
        // Keeps only flag bits such as TYPE_TEXT_FLAG_MULTI_LINE, independent of class and
        // variation.
        return inputType & InputType.TYPE_MASK_FLAGS;
    }

    private int getVariation(int inputType) {
        // For inputType 0x81 this gives 0x80, TYPE_TEXT_VARIATION_PASSWORD.
        return inputType & InputType.TYPE_MASK_VARIATION;
    }

    private boolean checkNull(int inputClass) {
        return (inputClass == InputType.TYPE_NULL);
    }

    private boolean checkPassword(int inputClass, int variation) {
        boolean b = false;
        // Variation values are shared between classes, so each password variation is checked
        // together with the class it belongs to.
        if (((inputClass == InputType.TYPE_CLASS_TEXT) && ((variation == InputType.TYPE_TEXT_VARIATION_PASSWORD)
                || (variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                || (variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)))
                || ((inputClass == InputType.TYPE_CLASS_NUMBER) && (variation == InputType.TYPE_NUMBER_VARIATION_PASSWORD))) {
            b = true;
        }
        if (b) {
            Logger.info("IqqiInputType", " isInputTypePassword:" + (b ? 1 : 0));
        }
        return b;
    }

    private boolean checkEmailLike(int inputClass, int flags) {
        return inputClass == InputType.TYPE_CLASS_TEXT
                && (((flags & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0)
                || ((flags & InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE) != 0));
    }

    private boolean checkNumberOrPhone(int inputClass) {
        // Datetime fields are grouped here too, so they lose prediction the same way number and
        // phone fields do.
        boolean b = (inputClass == InputType.TYPE_CLASS_NUMBER)
                || (inputClass == InputType.TYPE_CLASS_PHONE)
                || (inputClass == InputType.TYPE_CLASS_DATETIME);
        if (b) {
            Logger.debug("IqqiInputType", " isInputTypeNumberOrPhone:" + (b ? 1 : 0));
        }
        return b;
    }

    private boolean checkNoSuggestions(int inputClass, int flags) {
        // The no-suggestions flag counts only on text-class fields.
        return (inputClass == InputType.TYPE_CLASS_TEXT)
                && ((flags & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) != 0);
    }

    private boolean checkUri(int inputClass, int variation) {
        boolean b = (inputClass == InputType.TYPE_CLASS_TEXT)
                && (variation == InputType.TYPE_TEXT_VARIATION_URI);
        if (b) {
            Logger.info("IqqiInputType", " isInputTypeUri:" + (b ? 1 : 0));
        }
        return b;
    }

    private boolean checkPlainText(int inputClass, int variation) {
        // Excludes URI, email-address and password variations. It calls checkPassword again, which
        // repeats its log line for password fields.
        return ((inputClass == InputType.TYPE_CLASS_TEXT) && (variation != InputType.TYPE_TEXT_VARIATION_URI) && (variation != InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) && (!checkPassword(inputClass, variation)));
    }

    private boolean checkTextClass(int inputClass) {
        return (inputClass == InputType.TYPE_CLASS_TEXT);
    }

    private boolean checkAutoCorrect(int inputClass, int flags) {
        // The auto-complete flag counts only on text-class fields; shouldEnablePrediction pairs it
        // with full screen.
        return (inputClass == InputType.TYPE_CLASS_TEXT)
                && ((flags & InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE) != 0);
    }

}
