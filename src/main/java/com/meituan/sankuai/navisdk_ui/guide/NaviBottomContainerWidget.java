/*
 * Watches the height of the navigation page's custom bottom container and shares it over the
 * whiteboard. A global layout listener caches the height and dispatches get_bottom_height_change
 * only when the height differs from the cached value. A get_bottom_height handler answers queries
 * from the same cache. The listener is attached in the constructor, detached on reroute and
 * reattached on navigation stop.
 */
package com.meituan.sankuai.navisdk_ui.guide;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.shild.whiteboard.Whiteboard;
import com.meituan.sankuai.navisdk_ui.customisation.IDefaultCustomAbleWidget;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;

/**
 * @description: 导航页面底部容器相关管理器
 **/

public class NaviBottomContainerWidget extends BaseNaviAgent implements IDefaultCustomAbleWidget {

    /**
     * Starts at 0, so get_bottom_height answers 0 before the first layout.
     */
    private int bottomHeight;

    private final LinearLayout bottomContainer;

    private final ViewTreeObserver.OnGlobalLayoutListener bottomLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Layout passes that leave the height unchanged are dropped, so each real change
            // produces one message. A first layout at height 0 dispatches nothing, because the
            // cache already holds 0.
            if(bottomHeight == bottomContainer.getHeight()){
                return;
            }
            bottomHeight = bottomContainer.getHeight();
            getWhiteboard().dispatch("get_bottom_height_change", bottomHeight);
        }
    };

    public NaviBottomContainerWidget(AgentManager agentManager, View parent) {
        super(agentManager, parent);
        bottomContainer = (LinearLayout) findView(ResourceProxy.ViewId.mtnv_ll_custom_bottom_container);

        getWhiteboard().register("get_bottom_height", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object msg) {
                // Returns the cached value without measuring the view.
                return bottomHeight;
            }
        });
        bottomContainer.getViewTreeObserver().addOnGlobalLayoutListener(bottomLayoutListener);
    }


    @Override
    public void onNaviStart() {

    }

    @Override
    public void onReroute() {
        super.onReroute();
        if (bottomContainer != null) {
            // While the view is unbound, height changes are not dispatched; onNaviStop registers
            // the listener again when the view is bound.
            bottomContainer.getViewTreeObserver().removeOnGlobalLayoutListener(bottomLayoutListener);
        }
    }

    @Override
    public void onNaviStop() {
        super.onNaviStop();
        if (bottomContainer != null) {
            // Removing before adding keeps the listener from being registered a second time when
            // no reroute detached it.
            bottomContainer.getViewTreeObserver().removeOnGlobalLayoutListener(bottomLayoutListener);
            bottomContainer.getViewTreeObserver().addOnGlobalLayoutListener(bottomLayoutListener);
        }
    }

    @Override
    public boolean alwaysShow() {
        return false;
    }

    @Override
    public void onClickWithUIState(int buttonID) {

    }

    public LinearLayout getBottomContainer() {
        return bottomContainer;
    }
}
