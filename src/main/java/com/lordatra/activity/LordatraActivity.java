package com.lordatra.activity;

import android.app.Activity;

import com.lordatra.smi.SmiManager;

public class LordatraActivity extends Activity {

    @Override
    protected void onPause() {
        super.onPause();
        SmiManager.getInstance().setEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SmiManager.getInstance().setEnabled(true);
    }
}
