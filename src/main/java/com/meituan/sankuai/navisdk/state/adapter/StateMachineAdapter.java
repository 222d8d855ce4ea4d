/*
 * Tracks the view's orientation mode, operate or immersive state, overview state and route
 * recommendation state, and sends each change as a snapshot to per-kind listener lists.
 * Orientation and recommendation are held by their own adapters. Operate and overview state live
 * here, with an animating flag and main-thread timers from a StateDelayHandlerHelper. Each call to
 * the operate or overview setter cancels all pending timers before scheduling new ones, so the
 * latest call decides when recovery fires. Outside code changes state through the nested
 * controller, which notifies only when the value changes.
 */
package com.meituan.sankuai.navisdk.state.adapter;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.state.data.CarHeadSnapshot;
import com.meituan.sankuai.navisdk.state.data.NaviStatusSnapshot;
import com.meituan.sankuai.navisdk.state.data.OperateSnapshot;
import com.meituan.sankuai.navisdk.state.data.OverviewSnapshot;
import com.meituan.sankuai.navisdk.utils.NaviLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 状态管理器适配器 方向状态为 {@link OrientationAdapter} (路线向上 /车头向上/正北向上) <br/>
 * 操作状态为 {@link #isOperating()} (操作态/沉浸态) <br/>
 * 全览状态为 {@link #isOverview()}} (全览/非全览) <br/>
 * 路线推荐状态为 {@link RouteRecommendAdapter} (路线推荐态/路线正常态)
 */
public class StateMachineAdapter {

    /**
     * 操作态自动回正补时：实际时间 = 动画时间 + OVERVIEW_RECOVER_EXTRA_MS
     */
    public final static int OVERVIEW_RECOVER_EXTRA_MS = 8000;
    public final static int ANIMATION_TIME_MS = 3000;
    /**
     * When set, it takes over the response to both recovery timers; the animation timer never
     * reaches it.
     */
    private OnStatusDelayFinishListener delayFinishListener;
    /**
     * 动画进行中
     */
    private volatile boolean animating = false;

    /**
     * UNKNOWN is only the initial value, since no shown caller of setOverviewStatus passes it.
     * NORMAL and REMAIN count as overview; LOCAL does not.
     */
    private static final int OVERVIEW_UNKNOWN = 0;
    private static final int OVERVIEW_LOCAL = 1;
    private static final int OVERVIEW_NORMAL = 2;
    private static final int OVERVIEW_REMAIN = 3;


    private static final int OPERATE_STATE_IMMERSIVE = 1;
    private static final int OPERATE_STATE_OPERATING = 2;


    private final OrientationAdapter orientationAdapter = new OrientationAdapter();
    private final RouteRecommendAdapter routeRecommendAdapter = new RouteRecommendAdapter();

    /**
     * Plain lists: listeners are notified in insertion order, and duplicates are kept and notified
     * once per copy. Removal drops one occurrence.
     */
    private final List<OnOverViewChangeListener> overviewListeners = new ArrayList<>();
    private final List<OnOperateChangeListener> operateListeners = new ArrayList<>();
    private final List<OnOpAndOvChangeListener> opAndOvListeners = new ArrayList<>();

    /**
     * Starting as UNKNOWN means the controller's first overview call always differs from it and so
     * notifies.
     */
    private volatile int overviewStatus = OVERVIEW_UNKNOWN;


    private volatile int operateStatus = OPERATE_STATE_IMMERSIVE;

    /**
     * 自动回正全局开关：true-自动回正，false-手动回正
     */
    private volatile boolean autoRecoverEnabled = true;


    /**
     * Its callbacks run on the main looper, so state changes made by timers happen on the main
     * thread, whichever thread scheduled them.
     */
    private final StateDelayHandlerHelper delayHelper = new StateDelayHandlerHelper();

    public StateMachineAdapter() {
        // Recovery timers go to the outside delay listener when one is set; otherwise both reset
        // to immersive and local overview with notification. The animation timer only clears the
        // animating flag.
        delayHelper.setOnDelayFinishListener(new StateDelayHandlerHelper.OnDelayFinishListener() {
            @Override
            public void onOverviewRecoverFinished() {
                // 没有外部回调时默认回到沉浸态和局部态
                if (delayFinishListener == null) {
                    // Immersive is set first, so when setOverviewStatus runs the state is neither
                    // operating nor overview and nothing new is scheduled. Both setters notify
                    // even if the state was already like this.
                    setOperateStatus(false, 0, true);
                    setOverviewStatus(OVERVIEW_LOCAL, 0, 0, true, false);
                } else {
                    delayFinishListener.onOverviewRecoverFinished();
                }
            }

            @Override
            public void onOperateRecoverFinished() {
                if (delayFinishListener == null) {
                    setOperateStatus(false, 0, true);
                    setOverviewStatus(OVERVIEW_LOCAL, 0, 0, true, false);
                } else {
                    delayFinishListener.onOperateRecoverFinished();
                }
            }

            @Override
            public void onAnimationFinished() {
                animating = false;
            }
        });
    }

    /**
     * 全览或操作状态变化时调用
     */
    private void notifyOpAndOvChanged(int animationTime) {
        // Filled from the state after the setter ran: setPaused gets the overview flag,
        // setRerouting the animating flag and setProgress the animation time. setGuiding gets the
        // operating flag and setState the orientation mode.
        NaviStatusSnapshot naviStatusSnapshot = new NaviStatusSnapshot();
        naviStatusSnapshot.setPaused(isOverview());
        naviStatusSnapshot.setRerouting(isAnimating());
        naviStatusSnapshot.setProgress(animationTime);
        naviStatusSnapshot.setGuiding(isOperating());
        naviStatusSnapshot.setState(getOrientationMode());
        for (OnOpAndOvChangeListener l : opAndOvListeners) {
            if (l == null) continue;
            l.onOpAndOvChanged(naviStatusSnapshot);
        }
    }


    /**
     * 全览状态变化时调用
     */
    private void notifyOverviewChanged(int animationTime, int recoverTime, boolean needAnimation) {
        // setZoomLevel gets the animation time and setTilt the recovery time, both in ms.
        // setRouteVisible gets the overview flag, setTrafficVisible the animating flag and
        // setVisible the needAnimation argument.
        OverviewSnapshot snapshot = new OverviewSnapshot();
        snapshot.setZoomLevel(animationTime);
        snapshot.setTilt(recoverTime);
        snapshot.setRouteVisible(isOverview());
        snapshot.setTrafficVisible(isAnimating());
        snapshot.setVisible(needAnimation);
        for (OnOverViewChangeListener l : overviewListeners) {
            if (l == null) continue;
            l.onOverviewChanged(snapshot);
        }
    }

    /**
     * 操作状态变化时调用
     */
    private void notifyOperateChanged() {
        OperateSnapshot operateSnapshot = new OperateSnapshot();
        operateSnapshot.setOperating(isOperating());
        for (OnOperateChangeListener l : operateListeners) {
            if (l == null) continue;
            l.onOperateChanged(operateSnapshot);
        }
    }

    /**
     * 设置操作状态 操作态 / 沉浸态
     *
     * @param isOperating 是否是操作状态
     * @param recoverTime 设置自动回正的时间 单位ms
     */
    public void setOperateStatus(boolean isOperating, int recoverTime, boolean needNotify) {
        // All three timers are cancelled and animating is cleared before the new state is stored,
        // so an earlier overview recovery cannot fire after this call.
        delayHelper.cancelAnimation();
        animating = false;
        delayHelper.cancelOperateRecover();
        delayHelper.cancelOverviewRecover();
        if (NaviLog.isLogEnabled()) {
            NaviLog.debugWithTag("NAVI_MACHINE", "OperateStatus : " + (isOperating ? "操作态" : "沉浸态") + " recoverTime : " + recoverTime + " needNotify : " + needNotify);
        }
        if (isOperating) {
            operateStatus = OPERATE_STATE_OPERATING;
        } else {
            operateStatus = OPERATE_STATE_IMMERSIVE;
        }
        // Recovery is scheduled only for a positive time with auto-recover on, and only while
        // operating or in overview. For example, (true, 5000) posts an operate recovery 5000 ms
        // later, while (false, 5000) outside overview posts none.
        if (recoverTime > 0) {
            if (autoRecoverEnabled){
                if (isOperating() || isOverview()) {
                    delayHelper.postOperateRecover(recoverTime);
                }
            }
        }
        // Timers are already rescheduled by this point, so a false needNotify only suppresses the
        // two notifications.
        if (!needNotify) return;
        notifyOperateChanged();
        notifyOpAndOvChanged(0);
    }

    /**
     * 移除延迟回调 置空动画
     */
    public void resetDelays() {
        // Unlike the setters, this keeps the operate and overview states as they are and sends no
        // notification.
        animating = false;
        delayHelper.cancelAnimation();
        delayHelper.cancelOperateRecover();
        delayHelper.cancelOverviewRecover();
        //不重置回调
    }

    /**
     * 设置全览状态 时间单位ms
     */
    private void setOverviewStatus(int overviewStatus, int animationTime, int recoverTime, boolean isNeedNotify, boolean needAnimation) {
        if (NaviLog.isLogEnabled()) {
            NaviLog.debugWithTag("NAVI_MACHINE", "OverViewStatus : " + (overviewStatus == 0 ? "初始化未知态" : overviewStatus == 1 ? "局部态" : overviewStatus == 2 ? "正常全览态" : overviewStatus == 3 ? "剩余全览态" : "unknown") + " animTime : " + animationTime + " recoverTime : " + recoverTime + " needNotify : " + isNeedNotify);
        }
        //设置之前都把之前的回调取消
        delayHelper.cancelAnimation();
        delayHelper.cancelOperateRecover();
        delayHelper.cancelOverviewRecover();
        // 对状态兜底重置之前全览状态
        this.overviewStatus = overviewStatus;
        // A positive time sets animating and schedules its end; with 1500, isAnimating() stays
        // true until the MSG_ANIMATION message fires about 1500 ms later.
        if (animationTime > 0) {
            animating = true;
            delayHelper.postAnimation(animationTime);
        } else {
            animating = false;
        }
        //设置全览或者剩余全览态需要注册延迟自动回正回调
        if (isOverview()) {
            if (recoverTime > 0 ) {
                // Overview recovery counts from the start of the animation: animationTime 1500 and
                // recoverTime 10000 fire at 11500 ms. This branch does not consult
                // autoRecoverEnabled.
                delayHelper.postOverviewRecover(animationTime + recoverTime);
            }
        } else if (isOperating() ){
            //非全览时候去更新一遍操作态
            if (autoRecoverEnabled){
                // Leaving overview while operating re-arms operate recovery with the fixed extra
                // time, e.g. 1500 + 8000 = 9500 ms; recoverTime is not used here.
                delayHelper.postOperateRecover(animationTime + OVERVIEW_RECOVER_EXTRA_MS);
            }
        }
        //更新前台逻辑
        if (!isNeedNotify) return;

        // Overview listeners hear about the change before the combined listeners.
        notifyOverviewChanged(animationTime, recoverTime, needAnimation);
        notifyOpAndOvChanged(animationTime);
    }



    /**
     * 移除某个监听器
     */
    public boolean removeOperateListener(OnOperateChangeListener l) {
        if (l != null) {
            return operateListeners.remove(l);
        }
        return false;
    }

    /**
     * 移除某个监听器
     */
    public boolean removeOpAndOvListener(OnOpAndOvChangeListener l) {
        if (l != null) {
            return opAndOvListeners.remove(l);
        }
        return false;
    }

    /**
     * 移除某个监听器
     */
    public boolean removeOrientationListener(OnOrientationChangeListener l) {
        return orientationAdapter.removeListener(l);
    }

    /**
     * 移除某个监听器
     */
    public boolean removeOverviewListener(OnOverViewChangeListener l) {
        if (l != null) {
            return overviewListeners.remove(l);
        }
        return false;
    }

    /**
     * 移除某个监听器
     */
    public boolean removeRouteRecommendListener(RouteRecommendAdapter.OnRouteRecommendChangeListener l) {
        return routeRecommendAdapter.removeListener(l);
    }

    /**
     * Passing null restores the built-in reset to immersive and local overview when a recovery
     * timer fires.
     */
    public void setDelayFinishListener(OnStatusDelayFinishListener delayFinishListener) {
        this.delayFinishListener = delayFinishListener;
    }

    /**
     * 添加操作态监听
     */
    public void addOperateListener(OnOperateChangeListener l) {
        if (l != null) {
            this.operateListeners.add(l);
        }
    }

    /**
     * 添加操作+全览状态监听
     */
    public void addOpAndOvListener(OnOpAndOvChangeListener l) {
        if (l != null) {
            this.opAndOvListeners.add(l);
        }
    }

    public void addOverviewListener(OnOverViewChangeListener l) {
        if (l != null) {
            this.overviewListeners.add(l);
        }
    }

    public void addOrientationListener(OnOrientationChangeListener l) {
        this.orientationAdapter.addListener(l);
    }

    public void addRouteRecommendListener(RouteRecommendAdapter.OnRouteRecommendChangeListener l) {
        this.routeRecommendAdapter.addListener(l);
    }

    /**
     * 获取视图载入模式 典型路线向上 / 车头向上 / 正北向上
     */
    public int getOrientationMode() {
        return orientationAdapter.getMode();
    }


    /**
     * sdk内部 获取操作态延迟回调
     */
    public OnStatusDelayFinishListener getDelayFinishListener() {
        return delayFinishListener;
    }


    /**
     * 视图导向视角跟随模式
     */
    public boolean isHeadUp() {
        return orientationAdapter.isHeadUp();
    }

    /**
     * 视图处于是否是正北向上模式
     */
    public boolean isNorthUp() {
        return orientationAdapter.isNorthUp();
    }

    /**
     * 视图处于是否是操作模式
     */
    public boolean isOperating() {
        return operateStatus == OPERATE_STATE_OPERATING;
    }

    /**
     * 视图处于正常全览态
     */
    public boolean isOverviewNormal() {
        return overviewStatus == OVERVIEW_NORMAL;
    }


    /**
     * 视图处于全览态是否是剩余量全览
     */
    public boolean isOverviewRemain() {
        return overviewStatus == OVERVIEW_REMAIN;
    }

    /**
     * 视图处于正常全览或者剩余量全览中
     */
    public boolean isOverview() {
        // Both overview variants count; LOCAL and UNKNOWN do not.
        return isOverviewNormal() || isOverviewRemain();
    }

    /**
     * 路线推荐态
     */
    public boolean isRecommending() {
        return routeRecommendAdapter.isRecommending();
    }

    /**
     * 视图处于是否是路线向上模式
     */
    public boolean isRouteUp() {
        return orientationAdapter.isRouteUp();
    }

    /**
     * 全览状态仍为初始化未知态
     */
    public boolean isOverviewUnknown() {
        return overviewStatus == OVERVIEW_UNKNOWN;
    }

    /**
     * 动画是否进行中
     */
    public boolean isAnimating() {
        return animating;
    }

    /**
     * 状态机适配器的控制器
     */
    public static class StateMachineAdapterController {
        /**
         * Reaches the adapter's private fields directly, as a nested class may. Each setter
         * compares against the current value only to decide whether to notify, and still runs the
         * adapter's full setter.
         */
        @NonNull
        private final StateMachineAdapter adapter;

        public StateMachineAdapterController(@NonNull StateMachineAdapter adapter) {
            this.adapter = adapter;
        }

        /**
         * 设置视图导向 典型路线向上 / 车头向上 / 正北向上 <br/>
         * 设置和当前相同不会触发回调 <br/>
         *
         * @param orientationType {@link OrientationAdapter#MODE_HEAD_UP}车头跟随 / {@link OrientationAdapter#MODE_NORTH_UP}正北向上 /{@link OrientationAdapter#MODE_ROUTE_UP}路线向上
         */
        public void setOrientationMode(@OrientationAdapter.NavigationViewMode int orientationType) {
            // 模式相同不触发回调
            boolean needNotify = orientationType != adapter.orientationAdapter.getMode();
            // needNotify is computed before setMode. For an out-of-range type it can be true, but
            // setMode returns early, so nothing changes and no one is notified.
            adapter.orientationAdapter.setMode(orientationType, needNotify);
        }

        /**
         * 仅能设置操作态 沉浸态 <br/>
         * 和当前 {@link StateMachineAdapter#isOperating()} 相同不会触发回调 <br/>
         */
        public void setOperateStatus(boolean isOperating, int recoverTime) {
            // An unchanged state still cancels and reschedules all timers; only the notifications
            // are skipped.
            boolean needNotify = isOperating != adapter.isOperating();
            adapter.setOperateStatus(isOperating, recoverTime, needNotify);
        }

        /**
         * 设置全览状态
         * animTimeMs 动画时长
         * recoverTimeMs 自动回正时间
         */
        public void setOverviewStatus(boolean isOverview, boolean isOverviewRemain, int animTimeMs, int recoverTimeMs) {
            int overviewStatus = resolveOverviewState(isOverview, isOverviewRemain);
            // 状态相同不触发回调
            boolean needNotify = overviewStatus != adapter.overviewStatus;
            // needAnimation is always false here. For example, (true, true, 1500, 10000) resolves
            // to REMAIN, marks animating for 1500 ms and schedules overview recovery at 11500 ms.
            adapter.setOverviewStatus(overviewStatus, animTimeMs, recoverTimeMs, needNotify, false);
        }

        /**
         * 推荐状态
         */
        public void setRecommendStatus(boolean status) {
            boolean needNotify = status != adapter.isRecommending();
            adapter.routeRecommendAdapter.setRecommendStatus(status, needNotify);
        }

        private int resolveOverviewState(boolean isOverviewNormal, boolean isOverviewRemain) {
            // Remain only counts together with overview: (false, true) resolves to LOCAL, and
            // UNKNOWN is never returned.
            if (isOverviewNormal && isOverviewRemain) {
                return OVERVIEW_REMAIN;
            } else if (isOverviewNormal) {
                return OVERVIEW_NORMAL;
            } else {
                return OVERVIEW_LOCAL;
            }
        }

        /**
         * 获取主体适配器
         */
        @NonNull
        public StateMachineAdapter getAdapter() {
            return adapter;
        }

        public void doNothing() {
        }

        /**
         * 仅有的可以修改 操作状态进行自动回正的方法
         *
         * @param isAutoRecoverEnabled 是否自动回正
         */
        public void setAutoRecoverEnabled(boolean isAutoRecoverEnabled) {
            // The flag is read only when timers are scheduled, so turning it off does not cancel a
            // recovery that is already pending.
            adapter.autoRecoverEnabled = isAutoRecoverEnabled;
        }


        /**
         * 以1500ms动画进入局部态并通知
         */
        public void triggerOverviewAnimation() {
            // Notifies even if already local, and passes needAnimation true. If operating with
            // auto-recover on, it also re-arms operate recovery at 1500 + 8000 = 9500 ms.
            adapter.setOverviewStatus(OVERVIEW_LOCAL,1500, 0,true, true);
        }
    }


    /**
     * Called on the main thread when a recovery timer fires, in place of the adapter's own reset
     * to immersive and local overview.
     */
    public interface OnStatusDelayFinishListener{
        void onOperateRecoverFinished();
        void onOverviewRecoverFinished();
    }
    /**
     * sdk内部做的组合Status
     */
    public interface OnOpAndOvChangeListener {
        void onOpAndOvChanged(NaviStatusSnapshot statusSnapshot);
    }

    /**
     * 操作模式状态监听
     */
    public interface OnOperateChangeListener {
        void onOperateChanged(OperateSnapshot operateSnapshot);
    }

    /**
     * 视图载入模式监听
     */
    public interface OnOrientationChangeListener {
        void onOrientationChanged(CarHeadSnapshot snapshot);
    }

    /**
     * 视图全览状态监听
     */
    public interface OnOverViewChangeListener {
        void onOverviewChanged(OverviewSnapshot overviewSnapshot);
    }


}
