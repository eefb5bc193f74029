/*
 * Handles system broadcasts for the input method. A locale change updates the keyboard language
 * from the device locale. Closing system dialogs or turning the screen off asks the shared IME
 * controller to dismiss its popups.
 */
package app.attrs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belmero.car.imeservice.IMEOperator;
import com.belmero.car.imeservice.IMEService;
import com.belmero.car.imeservice.LanguageManager;

public class ImeBroadcastReceiver extends BroadcastReceiver {
    public static String themeChangeAction = "com.android.theme.change.ACTION";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i("IMEBroadcastReceiver", "onReceive() action= " + action);
        if (action.equals("android.intent.action.LOCALE_CHANGED")) {
            LanguageManager.updateLanguageFromLocale(context);
        } else if (action.equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
            // The controller is a static field on IMEService and can be null, for example before
            // the service has set it, so the dismiss call is skipped in that case.
            IMEOperator controller = IMEService.imeController;
            if (controller != null) {
                controller.dismissAllPopups(context);
            }
        } else if (action.equals("android.intent.action.SCREEN_OFF")) {
            IMEOperator controller = IMEService.imeController;
            if (controller != null) {
                controller.dismissAllPopups(context);
            }
        }
    }
}
