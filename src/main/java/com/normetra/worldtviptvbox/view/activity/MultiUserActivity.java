/*
 * Shows the saved accounts in a vertical RecyclerView list. The accounts are read from UserDao
 * once, when the screen is created. The adapter gets this activity both as its context and as its
 * third argument.
 */
package com.normetra.worldtviptvbox.view.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.normetra.worldtviptvbox.R;
import com.normetra.worldtviptvbox.database.UserDao;
import com.normetra.worldtviptvbox.view.adapter.MultiUserAdapter;

/**
 * The saved accounts: a row logs that account in, its delete button or long-press menu removes it.
 */
public class MultiUserActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiuser);
        RecyclerView list = findViewById(R.id.rv_multiuser);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The account list is read only here, in onCreate, and handed to the adapter as it is.
        list.setAdapter(new MultiUserAdapter(this, new UserDao(this).getAllUsers(), this));
    }
}
