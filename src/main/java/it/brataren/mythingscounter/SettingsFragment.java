/*
 * Shows the app settings, choosing between two preference layouts by flags stored in the
 * "purchase" shared preferences. With the purchased layout, its data import entry opens
 * FileDialogFragment in the main content area. onCreateView also paints a background on the
 * settings view.
 */
package it.brataren.mythingscounter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * This fragment shows settings
 */
public class SettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            //Forget settings if lose screen
            return;
        }

        //Load depending on user purchase
        SharedPreferences prefs = getActivity().getSharedPreferences("purchase", Context.MODE_PRIVATE);
        // Either flag, "export" or "full", unlocks the purchased layout; both default to false, so
        // a device with neither stored gets the plain settings.
        boolean full = prefs.getBoolean("export", false);
        boolean history = prefs.getBoolean("full", false);

        if (full || history) {
            addPreferencesFromResource(R.xml.settings_purchased);
            // The data import starts from its entry in the purchased settings
            findPreference("import_data").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Replaces the main content with FileDialogFragment and records the step on
                    // the back stack under "IMPORT", so Back returns to the settings; returning
                    // true marks the click as handled.
                    getFragmentManager().beginTransaction().replace(R.id.content_main,
                            new FileDialogFragment()).addToBackStack("IMPORT").commit();
                    return true;
                }
            });
        } else {
            addPreferencesFromResource(R.xml.settings);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The background is applied only when the superclass produced a view.
        if (view != null) {
            view.setBackgroundResource(R.drawable.side_layout_settings);
            Log.i("myLog", "Set background on settings");
        }

        return view;
    }
}
