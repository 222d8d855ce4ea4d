/*
 * Finds the NaviView inside an activity's window with a depth-first search from the decor view,
 * which is fetched through reflection. checkWithoutNaviView turns the lookup into a yes/no answer.
 * findAgentWhiteboard returns the whiteboard of the found view's agent manager. If reflection
 * fails, the error is printed and the search runs on null, which yields null.
 */
package com.meituan.sankuai.navisdk_ui.utils.debugger.testfloat;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.sankuai.navisdk.shild.whiteboard.IWhiteboard;
import com.meituan.sankuai.navisdk_ui.NaviView;
import com.meituan.sankuai.navisdk_ui.shield.AgentFrameLayout;
import com.sankuai.andytools.LogUtils;

import java.lang.reflect.Method;

@Keep
public class NaviViewUtil {

    @Keep
    public static boolean checkWithoutNaviView(Activity activity) {
        boolean shouldShowFloatingView = true;
        // activity must not be null here, since its class name goes into the log line. A result of
        // true means no NaviView was found.
        NaviView naviView = findNaviView(activity);
        shouldShowFloatingView = naviView == null;
        LogUtils.logDebug("activity: " + activity.getClass().getSimpleName() + " shouldShowFloatingView: " + shouldShowFloatingView);
        return shouldShowFloatingView;
    }

    @Nullable
    public static IWhiteboard findAgentWhiteboard(@NonNull Activity activity) {
        if (activity == null) return null;
        // This assignment compiles because NaviView is an AgentFrameLayout.
        AgentFrameLayout agentFrameLayout = findNaviView(activity);
        if (agentFrameLayout != null) {
            return agentFrameLayout.getAgentManager().getWhiteboard();
        }
        return null;
    }

    @Nullable
    public static NaviView findNaviView(@NonNull Activity activity) {
        if (activity == null) return null;
        ViewGroup rootView = null;
        try {
            Method method = activity.getClass().getMethod("getWindow");
            Object window = method.invoke(activity);
            method = window.getClass().getMethod("getDecorView");
            rootView = (ViewGroup) method.invoke(window);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return findNaviView(rootView);
    }

    @Nullable
    public static NaviView findNaviView(@NonNull ViewGroup viewGroup) {
        if (viewGroup == null) return null;
        final int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View itemView = viewGroup.getChildAt(i);
            if (itemView instanceof NaviView) {
                return (NaviView) itemView;
            }
            if (itemView instanceof ViewGroup) {
                NaviView naviView = findNaviView((ViewGroup) itemView);
                if (naviView != null) {
                    return naviView;
                }
            }
        }
        return null;
    }
}
