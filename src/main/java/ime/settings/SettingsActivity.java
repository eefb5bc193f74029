/*
 * Hosts settings fragments in the R.id.settings container, starting with ImeLanguageFragment. A
 * nested preference screen opens as the fragment class it names and is pushed on the back stack.
 * The up arrow closes the whole activity.
 */
package ime.settings;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.belmero.car.keyboard.R;

public class SettingsActivity extends AppCompatActivity implements PreferenceFragmentCompat.OnPreferenceStartScreenCallback {

    @Override
    public boolean onPreferenceStartScreen(PreferenceFragmentCompat caller, PreferenceScreen preferenceScreen)
    {
        // The container is first reset to a new ImeLanguageFragment without a back-stack entry, so
        // Back from the screen opened next returns to the language list.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.settings, new ImeLanguageFragment())
                .commit();
        // The screen must declare a fragment class name, because the factory creates the fragment
        // by reflection from that name.
        Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(),preferenceScreen.getFragment());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.settings, fragment)
                .addToBackStack(null)
                .commit();
        return true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // On recreation the fragment manager restores the previous fragments, so a fragment is
        // added only on first creation.
        if (savedInstanceState == null) {
            Fragment imeLangSetting = new ImeLanguageFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settings, imeLangSetting)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
