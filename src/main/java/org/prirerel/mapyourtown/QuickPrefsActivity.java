package org.prirerel.mapyourtown;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import org.prirerel.mapyourtown.util.ResourceLookup;

/**
 * The settings screen the drawer opens. It writes the default shared preferences, which
 * MainActivity reads when it comes back.
 */
public class QuickPrefsActivity extends PreferenceActivity {

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // addPreferencesFromResource is deprecated but still works. If the xml is not found,
            // the settings screen opens empty.
            addPreferencesFromResource(ResourceLookup.getXmlId("quickprefs"));
        } catch (ResourceLookup.ResourceNotFoundException e) {
            e.printStackTrace();
        }
    }
}
