/*
 * Tracks which named animations are running and tells the whiteboard whether any of them is. Items
 * report a start or a stop on "animate_item_state_change" with a (name, flag) pair. The handler
 * keeps the set of active names and dispatches "animate_state_change" with the new any-active
 * value only when the set really changes. The dead-reckoning marker message is turned into one
 * such item report, and "get_is_animate_state" returns the current any-active value on request.
 */
package com.meituan.sankuai.navisdk_ui.map.perspective;

import android.util.Pair;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.shild.whiteboard.Whiteboard;
import com.meituan.sankuai.navisdk.utils.TypeUtil;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;

import java.util.HashSet;

/**
 * 动画子项状态管理，通过白板同步是否有动画进行中
 */
public class AnimateAgent extends BaseNaviAgent {
    public static final String TRAFFIC_LIGHT = "traffic_light";//红绿灯
    private static final String TAG = "AnimateAgent";
    //子项动画开启列表 -> 各个子项负责对应添加
    @NonNull
    private final HashSet<String> activeItems = new HashSet<>();

    public AnimateAgent(AgentManager agentManager) {
        super(agentManager);
        //动画开始/结束管理
        getWhiteboard().register("animate_item_state_change", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object obj) {
                Pair<String, Boolean> args = TypeUtil.castOrNull(obj, Pair.class);
                if (args == null) {
                    return null;
                }
                String item = args.first;
                // A missing flag is read as false, so it counts as a stop report.
                boolean isAnimating = TypeUtil.unboxOrDefault(args.second, false);
                // A second start or stop for the same item returns early, so listeners see
                // "animate_state_change" only on real transitions; for example, two starts of
                // "traffic_light" add it once and dispatch once.
                if (isAnimating) {
                    if (activeItems.contains(item)) return null;
                    activeItems.add(item);
                } else {
                    if (!activeItems.contains(item)) return null;
                    activeItems.remove(item);
                }
                // This sends the combined value, not the item's own flag: with A and B active,
                // stopping A still sends true.
                getWhiteboard().dispatch("animate_state_change", hasActiveItems());
                return null;
            }
        });

        //DR 模式下 marker alpha 动画
        getWhiteboard().register("update_loc_marker_on_dr_gps", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object msg) {
                Boolean isNoGps = (Boolean) msg;
                // The no-GPS flag becomes the start or stop state of the marker alpha item, so it
                // is counted with the other animations.
                getWhiteboard().dispatch("animate_item_state_change",
                        new Pair<>("LOC_MARKER_ALPHA_ANIMATE", isNoGps));
                return null;
            }
        });

        getWhiteboard().register("get_is_animate_state", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object msg) {
                return hasActiveItems();
            }
        });

    }

    private boolean hasActiveItems() {
        return !activeItems.isEmpty();
    }

    @Override
    public void onNaviStart() {

    }
}
