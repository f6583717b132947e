/*
 * Stand-in for the channel SDK's WeChat entry activity (the channel SDK and WeChat's API are absent
 * here). WeChat opens it with the outcome of a login or payment; with no WeChat API to hand that
 * intent to, it logs it and finishes.
 */
package com.fenrotec.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class QGWXEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("QGWXEntryActivity", "WeChat intent: " + getIntent());
        finish();
    }
}
