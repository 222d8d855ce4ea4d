/*
 * Binds a statistic model to a view so that its clicks are reported: the model is stored as a view
 * tag and an accessibility delegate is installed that reads it back. The class is used through one
 * lazily created shared instance.
 */
package com.dianping.ditingcore.click;

import android.support.annotation.NonNull;
import android.view.View;

import com.dianping.ditingcore.model.BasicStatisticModel;
import com.dianping.ditingcore.util.ViewTagUtil;

/**
 * Click Manager
 */
public class ClickManager {

    private static ClickManager instance;

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static ClickManager getInstance() {
        if (instance == null) {
            synchronized (ClickManager.class) {
                if (instance == null) {
                    instance = new ClickManager();
                }
            }
        }
        return instance;
    }

    public void bindClickModel(@NonNull View target, BasicStatisticModel model) {
        ViewTagUtil.setClickModel(target, model);
        // Replaces any accessibility delegate the view already had, because a view holds only one
        // delegate.
        target.setAccessibilityDelegate(new DTAccessibilityDelegate());
    }

    public void unbindClickModel(@NonNull View target) {
        // Only the delegate is removed, so clicks stop being reported; the click model tag set by
        // bind stays on the view.
        target.setAccessibilityDelegate(null);
    }

}
