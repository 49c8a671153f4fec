/*
 * Sets only the window title, from settings_import. It sets no content view, so this class adds
 * nothing else to the screen.
 */
package com.normetra.worldtviptvbox.view.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.normetra.worldtviptvbox.R;

/** The settings screen opened from the players' menu. */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings_import);
    }
}
