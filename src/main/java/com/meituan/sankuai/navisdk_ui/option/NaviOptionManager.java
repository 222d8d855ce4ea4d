/*
 * Keeps the current NaviViewOptions plus a separate snapshot copy, and publishes each accepted set
 * through the whiteboard. setOptions copies the caller's object, dispatches that copy, stores it
 * as current, then clones it again for the snapshot. As a result, setter calls on the caller's
 * object or on the current options leave the snapshot unchanged.
 */
package com.meituan.sankuai.navisdk_ui.option;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.shild.whiteboard.IWhiteboard;

public class NaviOptionManager {

    @NonNull
    private NaviViewOptions options = new NaviViewOptions ();
    @NonNull
    private final IWhiteboard whiteboard;


    /**
     * This initializer reads options, so it must stay declared after options; Java runs field
     * initializers in textual order.
     */
    @NonNull
    private NaviViewOptions optionsSnapshot = options.deepClone ();

    public NaviOptionManager(@NonNull IWhiteboard whiteboard) {
        this.whiteboard = whiteboard;
    }

    public void setOptions(NaviViewOptions options) {
        // A null argument is ignored, and the current options and snapshot stay as they were.
        if (options == null) {
            return;
        }
        NaviViewOptions dump = options.deepClone ();
        // The dispatched object is the same instance kept as current, so later setter calls made
        // through getOptions reach it too.
        whiteboard.dispatch ("navi_view_options_current", dump);
        this.options = dump;
        this.optionsSnapshot = dump.deepClone ();
    }

    @NonNull
    public NaviViewOptions getOptions() {
        return options;
    }

    @NonNull
    public NaviViewOptions getOptionsSnapshot() {
        return optionsSnapshot;
    }
}
