/*
 * An Activity created directly around a given context, not by the framework. Only
 * getPackageManager is overridden, and it forwards to that context.
 */
package com.meituan.android.privacy.interfaces.def.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

public class FakeActivity extends Activity {
    @NonNull
    private final Context context;

    public FakeActivity(@NonNull Context context) {
        this.context = context;
    }

    @Override
    public PackageManager getPackageManager() {
        return context.getPackageManager();
    }
}
