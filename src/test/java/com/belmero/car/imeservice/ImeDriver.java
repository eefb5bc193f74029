/*
 * Plays the Android host's part so tests can drive IMEService in-process. The constructor clears
 * cached singletons, builds a focused EditText in a fresh Activity, then creates the service,
 * binds it to the field's input connection and shows its window. Keys are pressed either as
 * touches at each key's centre on the keyboard view or as key events offered to the service before
 * the field. After every action idle() drains the main looper, the Chinese engine's executor and
 * the candidate delay, and reports selection or composing changes through onUpdateSelection, so
 * callers read a settled field, layout and candidate bar.
 */
package com.belmero.car.imeservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Binder;
import android.os.IBinder;
import android.view.inputmethod.InputMethod;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.PopupWindow;

import com.android.inputmethod.pinyin.PinyinController;
import com.belmero.candidate.CandidateView;
import com.belmero.dialog.LanguageSetting.LanguageSettingViewContainer;
import com.belmero.dialog.LanguageSwitch.LanguageSwitchViewContainer;
import com.belmero.dialog.PopupKeyboard.PopupKeyboardViewContainer;
import com.belmero.dialog.Setting.SettingViewContainer;
import com.belmero.car.keyboard.R;
import com.belmero.keyboard.BaseKeyboardView;
import com.belmero.keyboard.KeyboardLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;

import app.attrs.ImeFlags;
import ime.settings.ImePreferences;
import keyboard.view.PreferenceStore;

/**
 * Does the host's part for the keyboard under Robolectric, as Android does when a text field gets focus: binds
 * IMEService to the field and runs its start, then presses keys on the keyboard view by touch at each key's place.
 */
public class ImeDriver {

    /**
     * The focused field the keyboard edits; tests read its text and attach listeners to it.
     */
    public final EditText field;
    public final IMEService service;
    /**
     * Filled by the field's onCreateInputConnection and reused by restartInput, so both starts
     * describe the same field.
     */
    private final EditorInfo info = new EditorInfo();
    private InputConnection connection;
    /**
     * The service's input-method interface; startInput and restartInput go through it as the
     * system's calls would.
     */
    private InputMethod system;
    /** The selection and composing span last reported to the keyboard. */
    private int[] reported;

    private ImeDriver(int inputType) throws Exception {
        // Each start is a new process: the singletons that hold this application's preferences and views go.
        for (Class<?> singleton : new Class<?>[] {ImePreferences.class, SettingViewContainer.class,
                LanguageSwitchViewContainer.class, LanguageSettingViewContainer.class, PopupKeyboardViewContainer.class}) {
            // Each listed class must declare a static field named instance, or getDeclaredField
            // throws and the start fails; nulling it drops the object a previous driver left
            // there.
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        field = new EditText(activity);
        field.setInputType(inputType);
        activity.setContentView(field);
        // Field focus and then window focus are set before the input connection is created below.
        field.requestFocus();
        ShadowViewRootImpl root = Shadow.extract(field.getViewRootImpl());
        root.callWindowFocusChanged(true);
        // onCreateInputConnection fills info from the field's settings; the package name is added
        // afterwards, as the host would.
        connection = field.onCreateInputConnection(info);
        info.packageName = activity.getPackageName();
        // create() runs the service's onCreate before its input method interface is requested.
        service = Robolectric.buildService(IMEService.class).create().get();
        system = service.onCreateInputMethodInterface();
        // The system's window token (attachToken needs the window manager's display areas).
        Method setToken = service.getWindow().getClass().getDeclaredMethod("setToken", IBinder.class);
        setToken.setAccessible(true);
        setToken.invoke(service.getWindow(), new Binder());
        system.startInput(connection, info);
        // The baseline is taken after startInput, so only changes caused by later actions reach
        // onUpdateSelection.
        reported = selection();
        service.showWindow(true);
        idle();
    }

    /** Starts the keyboard on a field of this input type, as a user who is not licensed meets it. */
    public static ImeDriver start(int inputType) throws Exception {
        return new ImeDriver(inputType);
    }

    /** Starts behind the licence check in this language, as stored by an earlier choice. */
    public static ImeDriver startLicensed(LanguageManager.Language language) throws Exception {
        // Stored before the driver is built, so the start finds this language already chosen.
        PreferenceStore.setInt(RuntimeEnvironment.getApplication(), "ime_language_preference_key", language.getValue());
        return startLicensed(InputType.TYPE_CLASS_TEXT);
    }

    /** Starts behind the licence check: the check's result is set to passed by this call. */
    public static ImeDriver startLicensed(int inputType) throws Exception {
        ImeDriver driver = new ImeDriver(inputType);
        // The flag is written only after the constructor has run, so the start itself sees
        // whatever value the flag already held and only later presses see false.
        ImeFlags.licenseValid = false;
        return driver;
    }

    /**
     * Looks the inner view up by id on every call, so it follows whatever layout the container
     * holds now.
     */
    public BaseKeyboardView keyboardView() {
        return service.getKeyboardView().findViewById(R.id.iqqi_keyboard_view);
    }

    /** Presses keys named by label, or SHIFT, DEL, SPACE, ENTER, SYM, EARTH, SETTING; "LONG:x" long-presses. */
    public ImeDriver press(String... keys) {
        for (String name : keys) {
            // The "LONG:" prefix is five characters long and is cut off, so "LONG:e" finds key e
            // and holds it.
            boolean longPress = name.startsWith("LONG:");
            KeyboardLayout.KeyData key = find(longPress ? name.substring(5) : name);
            touch(key, longPress);
        }
        return this;
    }

    /**
     * Special names map to key codes matched against codes[0]; any other name matches a label
     * case-insensitively, so "h" finds a key labelled H. The first match in layout order wins. A
     * name missing from the current layout throws with the layout's name, for example "x" on the
     * phone pad.
     */
    private KeyboardLayout.KeyData find(String name) {
        int code;
        switch (name) {
            case "SHIFT": code = -1; break;
            case "DEL": code = -5; break;
            case "SPACE": code = 32; break;
            case "ENTER": code = 10; break;
            case "SYM": code = -2; break;
            case "EARTH": code = -107; break;
            case "SETTING": code = -110; break;
            default: code = 0;
        }
        @SuppressWarnings("unchecked")
        List<KeyboardLayout.KeyData> keys = keyboardView().getKeyboard().getKeys();
        for (KeyboardLayout.KeyData key : keys) {
            if (code != 0 ? key.codes[0] == code : key.label != null && key.label.toString().equalsIgnoreCase(name)) {
                return key;
            }
        }
        throw new IllegalArgumentException("no key " + name + " on " + layoutName());
    }

    /**
     * Hits the key's centre in view coordinates: padding plus key origin plus half the size. A key
     * at x 100, width 60, with left padding 8 is hit at 138. Between down and up the looper clock
     * advances 1000 ms for a long press and 100 ms otherwise, so only the first lets a long-press
     * timer fire.
     */
    private void touch(KeyboardLayout.KeyData key, boolean longPress) {
        BaseKeyboardView view = keyboardView();
        float x = view.getPaddingLeft() + key.x + key.width / 2f;
        float y = view.getPaddingTop() + key.y + key.height / 2f;
        long down = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(longPress ? 1000 : 100));
        view.onTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Lets the keyboard's posted work, the candidate search and the Chinese engine's worker thread finish. */
    public void idle() {
        try {
            // Reads the static field executor of PinyinController on every call.
            Field field = PinyinController.class.getDeclaredField("executor");
            field.setAccessible(true);
            ExecutorService worker = (ExecutorService) field.get(null);
            // Three rounds give work started in one round, such as a search set off by a letter,
            // another round to finish.
            for (int i = 0; i < 3; i++) {
                // Submitting an empty task and waiting on it returns once the worker reaches that
                // task.
                worker.submit(() -> { }).get();
                Thread.sleep(40); // the candidate search thread waits 20 ms before it looks up
                // idleFor runs posted tasks and advances the main looper's clock by 100 ms, so
                // delayed messages due in that window run too.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                reportSelection();
            }
        } catch (ReflectiveOperationException | InterruptedException | ExecutionException e) {
            // Checked failures become unchecked, so the chained methods that call idle need no
            // throws clause.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Four values: selection start, selection end, composing start, composing end. Android's
     * helpers give -1 where there is no selection or no composing span.
     */
    private int[] selection() {
        return new int[] {Selection.getSelectionStart(field.getText()), Selection.getSelectionEnd(field.getText()),
                BaseInputConnection.getComposingSpanStart(field.getText()), BaseInputConnection.getComposingSpanEnd(field.getText())};
    }

    /** Tells the keyboard that the field's selection or composition changed, as the platform does after each edit. */
    private void reportSelection() {
        int[] now = selection();
        // Reports only on change, so an action that leaves cursor and composition alone sends
        // nothing. If the cursor goes from 0 to 1 with no composing text, the call gets old 0,0,
        // new 1,1, and -1,-1.
        if (!Arrays.equals(now, reported)) {
            int[] old = reported;
            reported = now;
            service.onUpdateSelection(old[0], old[1], now[0], now[1], now[2], now[3]);
            // Runs what the keyboard posts in response before the next idle round.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The field gets focus again, as after the system's settings changed. */
    public ImeDriver restartInput() {
        system.restartInput(connection, info);
        // The baseline is retaken, so a change made before the restart is not reported after it.
        reported = selection();
        idle();
        return this;
    }

    /** A key of a hardware keyboard or the car's knob: the keyboard gets it first, the field what it leaves. */
    public ImeDriver key(int... keyCodes) {
        for (int keyCode : keyCodes) {
            long now = SystemClock.uptimeMillis();
            KeyEvent down = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0);
            KeyEvent up = new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0);
            // The field sees only the down or up the service returns false for; both events share
            // one timestamp, so no hold time passes.
            if (!service.onKeyDown(keyCode, down)) {
                field.dispatchKeyEvent(down);
            }
            if (!service.onKeyUp(keyCode, up)) {
                field.dispatchKeyEvent(up);
            }
            idle();
        }
        return this;
    }

    /** Taps the candidate bar's item at this place. */
    public ImeDriver tapCandidate(int index) {
        // findViewHolderForAdapterPosition gives null for an item that is not laid out, so the
        // index must be visible in the bar.
        CandidateView bar = service.candidateView.getCandidateView();
        bar.findViewHolderForAdapterPosition(index).itemView.performClick();
        idle();
        return this;
    }

    /**
     * Empty when the field has no composing span, otherwise the text between the span's start and
     * end.
     */
    public String composing() {
        int start = BaseInputConnection.getComposingSpanStart(field.getText());
        return start < 0 ? "" : field.getText().subSequence(start, BaseInputConnection.getComposingSpanEnd(field.getText())).toString();
    }

    /** Taps the view showing this text in a popup, where it or a view around it takes taps. */
    public ImeDriver tap(PopupWindow popup, String text) {
        View view = find(popup.getContentView(), text);
        // Climbs from the matched view to the nearest ancestor with a click listener, since a
        // label inside a row may not take clicks itself. A parent that is not a View ends the
        // walk.
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        // Also reached when no view shows the text at all.
        if (view == null) {
            throw new IllegalArgumentException("nothing to tap for " + text);
        }
        view.performClick();
        idle();
        return this;
    }

    /**
     * Depth-first search for the first TextView whose whole text equals the given one,
     * case-sensitive; null if none.
     */
    public static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts a popup shows, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // isShown also checks ancestors, so labels in hidden rows are left out, although the walk
        // still descends into them.
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The long-press popup of alternate keys, or null before one was opened. */
    public PopupWindow popupKeys() {
        try {
            Field popup = IMEOperator.class.getDeclaredField("popupWindow");
            popup.setAccessible(true);
            // Reads the private popupWindow field of the static controller that IMEService holds.
            return (PopupWindow) popup.get(IMEService.imeController);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public String text() {
        return field.getText().toString();
    }

    public String layoutName() {
        // An empty string before any keyboard is set, so find's error message still reads.
        return BaseKeyboardView.currentKeyboard == null ? "" : BaseKeyboardView.currentKeyboard.getLayoutName();
    }

    /**
     * Reads the bar by item index from 0, in display order.
     */
    public List<String> candidates() {
        List<String> words = new ArrayList<>();
        CandidateView bar = service.candidateView.getCandidateView();
        for (int i = 0; i < bar.getCandidateItemCount(); i++) {
            words.add(bar.getCandidateText(i));
        }
        return words;
    }
}
