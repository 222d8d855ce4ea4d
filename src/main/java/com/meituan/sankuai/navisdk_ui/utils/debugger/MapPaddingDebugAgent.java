/*
 * Shows a debug border over the map whose margins follow the padding published on the whiteboard.
 * The constructor inflates the border into the parent and registers a "msg_key_padding" handler
 * only when both the SDK debug environment and the manager's debug environment are present;
 * otherwise the agent does nothing. The handler copies a PaddingHolder's four values into the
 * border's margins, and PaddingHolder's value equality lets it skip repeated payloads.
 */
package com.meituan.sankuai.navisdk_ui.utils.debugger;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.meituan.sankuai.navisdk.place.DebugResourceProxy;
import com.meituan.sankuai.navisdk.shadow.MtNaviManager;
import com.meituan.sankuai.navisdk.shadow.constant.MtNaviConst;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.shild.whiteboard.Whiteboard;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;

import java.util.Objects;

public class MapPaddingDebugAgent extends BaseNaviAgent {
    private FrameLayout debugBorder;

    public MapPaddingDebugAgent(AgentManager agentManager, ViewGroup parent) {
        super(agentManager, parent, null);
        if (!MtNaviConst.isNaviSDKDebugEnv()) {
            return;
        }
        if (!MtNaviManager.getInstance().hasDebugEnv()) {
            LoganProxy.w("Shadow-MtNavi-" + tag + " MapPaddingDebugAgent() called hasNoDebugEnv return", 3);
            return;
        }
        debugBorder = (FrameLayout) LayoutInflater.from(getContext3()).inflate(DebugResourceProxy.LayoutId.mtnv_debug_border, null);
        parent.addView(debugBorder);
        getAgentManager().getWhiteboard().register("msg_key_padding", new Whiteboard.MessageHandler() {
            // Last payload seen, used to skip repeats; it is updated before the type check, so any
            // payload counts, including null or a non-PaddingHolder.
            private Object lastValue;

            @Override
            public Object handle(Object payload) {
                // A null payload or an equal repeat returns without layout work; for example,
                // PaddingHolder(0, 100, 0, 200) sent twice is applied once.
                if (payload == null || payload.equals(lastValue)) {
                    lastValue = payload;
                    return null;
                }
                if (debugBorder == null) {
                    return null;
                }
                lastValue = payload;
                if (payload instanceof PaddingHolder) {
                    PaddingHolder holder = (PaddingHolder) payload;
                    // Margins are written into the existing layout params and set again with
                    // setLayoutParams, so the parent lays the border out anew.
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) debugBorder.getLayoutParams();
                    lp.leftMargin = holder.left;
                    lp.topMargin = holder.top;
                    lp.rightMargin = holder.right;
                    lp.bottomMargin = holder.bottom;
                    debugBorder.setLayoutParams(lp);
                }
                return null;
            }
        });
    }

    @Override
    public void onNaviStart() {

    }

    public static class PaddingHolder {
        public int left;
        public int top;
        public int right;
        public int bottom;

        public PaddingHolder(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        /**
         * Equality over all four sides, which the handler's repeat check relies on; hashCode
         * hashes the same four fields to stay consistent with it.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            PaddingHolder holder = (PaddingHolder) o;
            return left == holder.left && top == holder.top && right == holder.right && bottom == holder.bottom;
        }

        @Override
        public int hashCode() {
            return Objects.hash(left, top, right, bottom);
        }

        @Override
        public String toString() {
            return "PaddingHolder{" +
                    "Left=" + left +
                    ", Top=" + top +
                    ", Right=" + right +
                    ", Bottom=" + bottom +
                    '}';
        }
    }
}
