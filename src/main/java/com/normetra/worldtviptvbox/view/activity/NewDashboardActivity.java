package com.normetra.worldtviptvbox.view.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.normetra.worldtviptvbox.R;

/** The home screen opened after the import and from the players' menu. */
public class NewDashboardActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only sets the title. No layout is set here.
        setTitle(R.string.dashboard_import);
    }
}
