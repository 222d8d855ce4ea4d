/*
 * Adds a debug panel to the bottom custom container of the navigation UI so its appearance can be
 * tried out. The constructor returns before touching any view unless both the SDK debug flag and
 * MtNaviManager's debug environment are present. In that case container and helper stay null and
 * nothing else here uses them. Otherwise buildPanel clears the container and fills a button row
 * with toggles for background and minimum height, a button that appends text, and a reset button.
 */
package com.meituan.sankuai.navisdk_ui.utils.debugger;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.google.android.flexbox.FlexboxLayout;
import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.meituan.sankuai.navisdk.shadow.MtNaviManager;
import com.meituan.sankuai.navisdk.shadow.constant.MtNaviConst;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;
import com.meituan.sankuai.navisdk_ui.utils.PhoneUtils;

public class BottomCustomDebugAgent extends BaseNaviAgent {
    private static final String TAG = "BottomCustomDebugAgent";
    private LinearLayout container;

    /**
     * Fully qualified because it is the andyutil package's helper rather than the one in this
     * package.
     */
    private com.sankuai.andyutil.viewutil.java.AndyItemViewHelper helper;

    public BottomCustomDebugAgent(AgentManager pAgentManager, ViewGroup pViewGroup) {
        super(pAgentManager, pViewGroup, null);
        if (!MtNaviConst.isNaviSDKDebugEnv()) {
            return;
        }
        if (!MtNaviManager.getInstance().hasDebugEnv()) {
            LoganProxy.w("Shadow-MtNavi-" + TAG + " BottomCustomDebugAgent() called hasNoDebugEnv return", 3);
            return;
        }
        container = pViewGroup.findViewById(ResourceProxy.ViewId.mtnv_ll_custom_bottom_container);
        // The inflater comes from the application context, so inflated views take the application
        // theme rather than the host activity's.
        helper = new com.sankuai.andyutil.viewutil.java.AndyItemViewHelper(container, LayoutInflater.from(pViewGroup.getContext().getApplicationContext()));
        buildPanel();
    }

    @Override
    public void onNaviStart() {

    }

    /**
     * Clearing first makes rebuilding repeatable: each call discards everything previously placed
     * in container, including text appended by the add button.
     */
    private void buildPanel() {
        container.removeAllViews();
        FlexboxLayout flexboxLayout = helper.addBtnContainer("测试底部自定义面板", false, true, true, null);
        // Both toggles pass true for the last two flags and start checked, so their listeners
        // apply the checked styling when the panel is built.
        helper.addToggleButton(flexboxLayout, "绿色背景", "透明背景", Boolean.TRUE, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    container.setBackgroundColor(Color.parseColor("#5E00FF0D"));
                } else {
                    container.setBackgroundColor(Color.parseColor("#00000000"));
                }
            }
        }, true, true);
        helper.addToggleButton(flexboxLayout, "容器最小高度76dp", "容器最小高度0dp", Boolean.TRUE, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    container.setMinimumHeight(PhoneUtils.dp2px(76f));
                } else {
                    container.setMinimumHeight(PhoneUtils.dp2px(0f));
                }
            }
        }, true, true);

        helper.addDefaultButton(flexboxLayout, "增加高度", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text view goes into container itself rather than the button row, so repeated
                // clicks keep adding lines to the panel.
                helper.addTextView(container, getVersionInfo(), -1f);
            }
        });


        helper.addDefaultButton(flexboxLayout, "重置", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calling buildPanel from its own button rebuilds the whole panel.
                buildPanel();
            }
        });
        helper.addDefaultButton(flexboxLayout, "test1", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    /**
     * Returns a fixed string, so every appended line shows the same text.
     */
    private String getVersionInfo() {
        return "版本：5.7.200.1.4 构建：2025-10-24 10:41 git：98f570b";
    }
}
