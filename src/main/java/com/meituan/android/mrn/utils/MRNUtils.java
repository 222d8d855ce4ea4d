package com.meituan.android.mrn.utils;

import android.app.Activity;

import com.meituan.android.mrn.container.IMRNScene;
import com.meituan.android.mrn.router.MRNActivityLifecycleManager;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * MRN helpers over the app's activity stack.
 */
public class MRNUtils {

    /** The MRN page nearest the top of the activity stack, or null when none is open. */
    public static IMRNScene getTopScene() {
        List<WeakReference<Activity>> stack = MRNActivityLifecycleManager.getInstance().getActivityReferences();
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (activity instanceof IMRNScene && !activity.isFinishing()) {
                return (IMRNScene) activity;
            }
        }
        return null;
    }
}
