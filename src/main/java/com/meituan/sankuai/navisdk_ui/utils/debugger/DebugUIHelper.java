/*
 * Adds buttons to a LinearLayout of an activity that open the navigation SDK's debug dialog or
 * floating debug view. Whether a preset environment exists is read once, when the buttons are
 * added. With a preset environment the first two buttons show the UI at once; otherwise they first
 * prepare the debug plugin, passing false, and show it in the success callback. Two more buttons,
 * added only when the plugin asset exists in the app, always prepare the plugin with true before
 * showing.
 */
package com.meituan.sankuai.navisdk_ui.utils.debugger;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.meituan.sankuai.navisdk.shadow.MtNaviManager;
import com.meituan.sankuai.navisdk.shadow.api.IActionResultListener;
import com.meituan.sankuai.navisdk.shadow.plugin.PluginManager;
import com.meituan.sankuai.navisdk.shadow.util.DebugUtil;
import com.meituan.sankuai.navisdk.shadow.util.LogUtils;

public class DebugUIHelper {

    private static final String logTag = "DebugUIHelper";
    /**
     * 导航SDK调试
     */
    public static void addDebugButtons(final Activity activity, LinearLayout linearLayout) {
        // A null activity or layout adds nothing and returns without error.
        if (activity == null || linearLayout == null) {
            return;
        }
        final boolean hasPresetEnv = MtNaviManager.getInstance().getPresetProvider().hasPresetEnv();
        // The suffix on the first two labels shows which path their click takes.
        final String add = hasPresetEnv ? "(preset)" : "(下载加载)";
        String text2 = "调试弹窗" + add;

        DebugUtil.addButton(activity, linearLayout, text2, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the value captured when the buttons were added; a preset change after that
                // does not change this button.
                if (hasPresetEnv) {
                    MtNaviManager.getInstance().getDebugProvider().showDebugDialog(activity);
                } else {
                    DebugUtil.prepareDebugPlugin(activity, false, new IActionResultListener() {
                        @Override
                        public void onSuccess() {
                            LogUtils.d(logTag, "onSuccess() called");
                            // The dialog is shown only once plugin preparation succeeds; this code
                            // handles no other result.
                            MtNaviManager.getInstance().getDebugProvider().showDebugDialog(activity);
                        }
                    });
                }
            }
        });

        String text4 = "调试浮窗" + add;
        DebugUtil.addButton(activity, linearLayout, text4, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasPresetEnv) {
                    MtNaviManager.getInstance().getDebugProvider().showFloatDebugView();
                } else {
                    DebugUtil.prepareDebugPlugin(activity, false, new IActionResultListener() {
                        @Override
                        public void onSuccess() {
                            LogUtils.d(logTag, "onSuccess() called");
                            MtNaviManager.getInstance().getDebugProvider().showFloatDebugView();
                        }
                    });
                }
            }
        });

        // Asset buttons exist only if the plugin asset is found at setup time; otherwise only the
        // two buttons above are added.
        boolean isExist = PluginManager.getInstance().isPluginAssetExist(activity.getApplicationContext());
        if (isExist) {
            String text1 = "调试弹窗(asset加载)";
            DebugUtil.addButton(activity, linearLayout, text1, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // true is the flag that sets the asset path apart from the false used by the
                    // first two buttons.
                    DebugUtil.prepareDebugPlugin(activity, true, new IActionResultListener() {
                        @Override
                        public void onSuccess() {
                            LogUtils.d(logTag, "onSuccess() called");
                            MtNaviManager.getInstance().getDebugProvider().showDebugDialog(activity);
                        }
                    });
                }
            });
            String text3 = "调试浮窗(asset加载)";
            DebugUtil.addButton(activity, linearLayout, text3, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DebugUtil.prepareDebugPlugin(activity, true, new IActionResultListener() {
                        @Override
                        public void onSuccess() {
                            LogUtils.d(logTag, "onSuccess() called");
                            MtNaviManager.getInstance().getDebugProvider().showFloatDebugView();
                        }
                    });
                }
            });
        }
    }

    public static void release(Activity activity) {
    }
}
