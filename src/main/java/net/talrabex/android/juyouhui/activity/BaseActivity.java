package net.talrabex.android.juyouhui.activity;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens: a support FragmentActivity, so that screens can stack their layers
 * as support fragments.
 */
public class BaseActivity extends FragmentActivity {
}
