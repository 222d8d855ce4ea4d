/*
 * Reports clicks by hooking the accessibility events that a view sends through its delegate. When
 * a view-clicked event arrives, the model stored in the view's click tag is passed to its
 * adapter's onClick, and the event then follows the default path.
 */
package com.dianping.ditingcore.click;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.dianping.ditingcore.model.BasicStatisticModel;
import com.dianping.ditingcore.util.ViewTagUtil;

/**
 * View accessibility delegate to intercept accessibility event and report click event
 */
public class DTAccessibilityDelegate extends View.AccessibilityDelegate {

    @Override
    public void sendAccessibilityEvent(View host, int eventType) {
        // Reporting runs before the default handling, and the super call keeps normal
        // accessibility dispatch intact for the view.
        reportClickEvent(host, eventType);
        super.sendAccessibilityEvent(host, eventType);
    }

    private void reportClickEvent(View target, int eventType) {
        if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED) {
            BasicStatisticModel model = ViewTagUtil.getClickModel(target);
            // Views with no click tag, or with a tag that is not a statistic model, produce no
            // report.
            if (model != null) {
                model.getAdapter().onClick(model);
            }
        }
    }

}
