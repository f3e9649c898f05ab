package com.alvatro.launcher.activity;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the app's activities; FragmentActivity gives them getSupportFragmentManager for TopFragment.
 */
public class BaseActivity extends FragmentActivity {
}
