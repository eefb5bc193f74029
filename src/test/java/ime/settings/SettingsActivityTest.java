/*
 * Robolectric tests that drive SettingsActivity through its preference screens and then start a
 * fresh licensed IME through ImeDriver to check that each changed setting reaches the keyboard.
 * open() builds the activity and returns the root screen, and screen() is called again after each
 * click that moves to a sub-screen or opens a dialog, so the fragment is looked up only after the
 * pending transaction has committed.
 */
package ime.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.text.InputType;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.DialogFragment;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.belmero.car.imeservice.ImeDriver;
import com.belmero.car.imeservice.LanguageManager;
import com.belmero.car.keyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private SettingsActivity activity;

    /**
     * Idling the main looper runs queued fragment transactions, such as the one a preference click
     * posts, so findFragmentById sees the current screen and not the previous one.
     */
    private PreferenceFragmentCompat screen() {
        ShadowLooper.idleMainLooper();
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    private PreferenceFragmentCompat open() {
        // setup() takes the activity through create, start, resume and visible, so the root
        // fragment is added before screen() looks for it.
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        return screen();
    }

    @Test
    public void theLanguageScreenListsTheLanguagesAndUntickingOneTakesItOutOfTheCycle() throws Exception {
        PreferenceFragmentCompat languages = open();
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertNotNull(languages.findPreference("ime_language_german_enable_key"));
        CheckBoxPreference french = languages.findPreference("ime_language_french_enable_key");
        assertTrue(french.isChecked());
        // performClick flips the checkbox and stores the new value; the IME started afterwards
        // must read it.
        french.performClick();
        assertFalse(french.isChecked());

        ImeDriver ime = ImeDriver.startLicensed(LanguageManager.Language.SPANISH_ES);
        ime.press("EARTH");
        // From Spanish, the EARTH key lands on the Swiss French layout rather than the unticked
        // French one.
        assertEquals("FRENCH_SWISS_QWERTY_PAGE1", ime.layoutName());
    }

    @Test
    public void theMainScreenChangesKeyboardHeightTextSizeAndPrediction() throws Exception {
        open().findPreference("main_setting_key").performClick();
        PreferenceFragmentCompat main = screen();
        assertTrue(main instanceof MainSettingsFragment);
        // The height is taken before any setting changes, from its own IME instance, so it serves
        // as the baseline for the later comparison.
        int height = ImeDriver.startLicensed(InputType.TYPE_CLASS_TEXT).keyboardView().getKeyboard().getHeight();
        ((ListPreference) main.findPreference(activity.getString(R.string.personal_setting_keyboard_height_key))).setValue("66");
        ((ListPreference) main.findPreference(activity.getString(R.string.personal_setting_candidate_textsize_key))).setValue("huge");
        ((SwitchPreference) main.findPreference(activity.getString(R.string.input_setting_prediction_key))).performClick();

        ImeDriver ime = ImeDriver.startLicensed(InputType.TYPE_CLASS_TEXT);
        assertTrue(ime.keyboardView().getKeyboard().getHeight() > height);
        // The list value "huge" is expected to come back from ImePreferences as a text size of
        // 0.4.
        assertEquals(0.4f, ImePreferences.getInstance(activity).getCandidateTextSize(), 0.001f);
        ime.press("h", "e");
        // The switch click turns prediction off, so the test relies on prediction being on by
        // default; typed letters then go straight to the text with no candidates.
        assertTrue(ime.candidates().isEmpty());
        assertEquals("he", ime.text());
    }

    @Test
    @Config(qualifiers = "+xhdpi")
    public void aboutShowsNameVersionAndCopyright() {
        open().findPreference("main_setting_key").performClick();
        screen().findPreference("ime_about_key").performClick();
        // The about click shows a DialogFragment through a posted transaction, which only commits
        // once the looper is idled.
        ShadowLooper.idleMainLooper();
        DialogFragment about = (DialogFragment) screen().getParentFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DialogFragment).findFirst().get();
        Dialog dialog = about.getDialog();
        assertTrue(dialog.isShowing());
        TextView messageView = dialog.findViewById(android.R.id.message);
        assertEquals(activity.getResources().getDimension(R.dimen.settings_dialog_text_size), messageView.getTextSize(), 0.5f);
        String message = messageView.getText().toString();
        assertTrue(message.startsWith(activity.getString(R.string.app_name)));
        // The version is expected on its own line, with a blank line before and after it.
        assertTrue(message.contains("\n\n3.0\n\n"));
        assertTrue(message.contains("\u00a9"));
    }
}
