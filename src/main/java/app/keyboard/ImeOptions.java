/*
 * Decodes an editor's imeOptions bit field into ready answers: the action id, whether Enter has an
 * action, whether extract UI is allowed, and the action key label. init builds a new object from
 * the current service and makes it the shared instance. Before any init, getInstance returns one
 * built with no service and options 0.
 */
package app.keyboard;

import android.inputmethodservice.InputMethodService;
import android.view.inputmethod.EditorInfo;

import app.log.Logger;

public class ImeOptions {

    private final String tag = "IqqiIMEOptions";

    private static ImeOptions instance = new ImeOptions(null, 0);
    public final boolean noAction;
    public final int imeOptions;
    public final int actionId;
    public final String actionText;
    public final boolean allowExtractUi;
    private ImeOptions(InputMethodService service, int imeOptions) {
        this.imeOptions = imeOptions;
        this.actionText = getActionText(service, imeOptions);
        Logger.debug(this.tag, "Action text:" + this.actionText);
        // IME_MASK_ACTION keeps only the action bits, so flags such as IME_FLAG_NO_ENTER_ACTION
        // never change actionId.
        this.actionId = imeOptions & EditorInfo.IME_MASK_ACTION;
        // With options 0, actionId is IME_ACTION_UNSPECIFIED, so noAction is true.
        this.noAction = this.actionId == EditorInfo.IME_ACTION_UNSPECIFIED
                || this.actionId == EditorInfo.IME_ACTION_NONE
                || this.hasFlag(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        this.allowExtractUi = !this.hasFlag(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
    }

    private String getActionText(InputMethodService service, int imeOptions){
        // Falls back to "Enter" when there is no service or the service gives no label.
        if(service != null && service.getTextForImeAction(imeOptions) != null){
            return service.getTextForImeAction(imeOptions).toString();
        } else {
            return "Enter";
        }
    }

    private boolean hasFlag(int flag) {
        return (flag & this.imeOptions) != 0;
    }

    public static ImeOptions getInstance(){
        return instance;
    }

    public static ImeOptions init(InputMethodService service, int imeOptions){
        ImeOptions instance = new ImeOptions(service, imeOptions);
        return ImeOptions.instance = instance;
    }

    @Override
    public String toString() {
        return " imeOptions:" + Integer.toHexString(this.imeOptions);
    }
}
