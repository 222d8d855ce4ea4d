package com.meituan.android.upgrade;

import android.app.Activity;

/**
 * The screen that shows the upgrade dialog over the app. It is never the "current" activity that
 * upgrade prompts are shown on (see UpgradeCurrentActivityUtil).
 */
public class UpgradeDialogActivity extends Activity {
}
