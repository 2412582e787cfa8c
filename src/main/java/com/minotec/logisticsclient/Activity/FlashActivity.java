package com.minotec.logisticsclient.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.minotec.logisticsclient.Utils.DatabaseHelper;

/** The launcher: a stored user goes home, anyone else to the login screen. */
public class FlashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean loggedIn = !DatabaseHelper.getAccountDetails(this, "userId").equalsIgnoreCase("NOTFOUND");
        Intent in = new Intent(this, loggedIn ? HomeActivity.class : LoginActivity.class);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(in);
        finish();
    }
}
