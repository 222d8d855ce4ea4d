/*
 * Stores and reads statistic models on views under two separate resource-id tag keys, one for
 * clicks and one for exposure, so a view can carry both at once.
 */
package com.dianping.ditingcore.util;

import android.view.View;

import com.dianping.ditingcore.R;
import com.dianping.ditingcore.model.BasicStatisticModel;

/**
 * View tag utility
 */
public final class ViewTagUtil {

    ViewTagUtil() {
    }

    public static void setClickModel(View target, BasicStatisticModel model) {
        // A null model is ignored, so any earlier click tag stays in place.
        if (model != null) {
            target.setTag(R.id.dtanalytic_tag_click, model);
        }
    }

    public static void setViewModel(View target, BasicStatisticModel model) {
        if (model != null) {
            target.setTag(R.id.dtanalytic_tag_view, model);
        }
    }

    public static BasicStatisticModel getClickModel(View target) {
        Object data = target.getTag(R.id.dtanalytic_tag_click);
        // Returns null when no tag is set or when the tag holds some other type.
        return (data instanceof BasicStatisticModel) ? (BasicStatisticModel) data : null;
    }

    public static BasicStatisticModel getViewModel(View target) {
        Object data = target.getTag(R.id.dtanalytic_tag_view);
        return (data instanceof BasicStatisticModel) ? (BasicStatisticModel) data : null;
    }

}
