package com.talsabex.portal;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens.
 */
public class BaseOneActivity extends AppCompatActivity {
}
