/*
 * Preference screen built from a resource, with an action-bar up button that finishes the
 * activity, and a click listener on the "rate" preference. Clicking it only reports the event as
 * handled.
 */
package com.evbeto.mainpro.equalizer;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

import net.ipod.player.music.iosmusic.R;

public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener {
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.anim.abc_shrink_fade_out_from_bottom);

        // The resource must define a "rate" preference, or the next line throws.
        final Preference rate = findPreference("rate");
        rate.setOnPreferenceClickListener(this);

        // The action-bar home calls are only made on API level 14 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getActionBar().setHomeButtonEnabled(true);
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setContentView(R.layout.banner_layout);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The up arrow closes the screen instead of going to a parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Returns true, meaning handled, only for the "rate" key, and takes no other action.
        return preference.getKey().equals("rate");
    }
}
