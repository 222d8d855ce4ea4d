/*
 * Shows a draggable navigation-info floating view, with an optional trash drop zone, on top of the
 * current activity while navigation runs. A lazily created singleton registers activity lifecycle
 * callbacks and a navigation listener. When an activity resumes, it is kept as a weak reference
 * and visibility is re-evaluated. When an activity pauses, the views are removed. When navigation
 * stops, they are removed and status -1 goes to the status tracker. Visibility follows
 * mCurrentVisibilityMode, and mode 0 asks the business info provider page by page. Drag events
 * pass through the listener notifier, which toggles the trash view and icon-only mode before
 * handing them to the base notifier.
 */
package com.meituan.sankuai.navisdk_ui.floating;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.interfaces.DefaultNavigationListener;
import com.meituan.sankuai.navisdk.api.inside.interfaces.FloatingViewStatusFormatter;
import com.meituan.sankuai.navisdk.api.inside.interfaces.IFloatingNaviViewManager;
import com.meituan.sankuai.navisdk.base.ViewHelper;
import com.meituan.sankuai.navisdk.infrastructure.log.hronLog.FloatingViewLog;
import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.meituan.sankuai.navisdk.shadow.init.InfoProvider;
import com.meituan.sankuai.navisdk.utils.NaviUtils;
import com.meituan.sankuai.navisdk_ui.custom.SmallNaviInfoView;
import com.meituan.sankuai.navisdk_ui.utils.PhoneUtils;
import com.sankuai.andytools.LogUtils;

import java.lang.ref.WeakReference;

@Keep
public class FloatingNaviViewManager implements IFloatingNaviViewManager {

    private static final String TAG = "FloatingNaviViewManager";


    // 弱引用
    private WeakReference<Activity> weakActivity;

    /**
     * Created on the first getInstance call that passes its checks, then kept for the process, so
     * the lifecycle callbacks and navigation listener stay registered.
     */
    private static FloatingNaviViewManager instance;

    /**
     * Non-null only between showNaviFloatView building the views and removeFloatNaviView clearing
     * them, which is why every callback checks it first.
     */
    @Nullable
    private FloatingViewHolder mFloatingViewHolder;

    private final @NonNull Application mApplication;

    /**
     * 垃圾桶 左边距 单位是 px
     */
    public static int TRASH_LEFT_MARGIN_PX = PhoneUtils.dp2px(8.0F);

    /**
     * 垃圾桶 右边距 单位是 px
     */
    public static int TRASH_RIGHT_MARGIN_PX = PhoneUtils.dp2px(8.0F);

    /**
     * 垃圾桶 底部边距 单位是 px
     */
    public static int TRASH_BOTTOM_MARGIN_PX = PhoneUtils.dp2px(34.0F);

    /**
     * Set by setBizInfoProvider; while it is null, visibility mode 0 returns early and leaves
     * views and status unchanged.
     */
    private InfoProvider.BizInfoProvider mBizInfoProvider;

    /**
     * When false, the trash view is never attached to the decor view and never shown during a
     * drag; the value is read at each drag and at each attach or detach.
     */
    private boolean enableTrashView = true;

    /**
     * Subclass that adjusts the floating views for each event before calling super, so the base
     * notifier's handling runs after the views are updated.
     */
    private final @NonNull FloatingNaviViewListenerNotifier mFloatingNaviViewListenerNotifier = new FloatingNaviViewListenerNotifier() {

        @Override
        public void onVisibilityChanged(boolean overExitButton) {
            super.onVisibilityChanged(overExitButton);
            if (mFloatingViewHolder == null) {
                return;
            }
            // Swaps to the second trash background while the dragged point is over the exit target
            // and back to the normal one when it leaves.
            mFloatingViewHolder.trashContainer.setBackgroundResource(overExitButton
                    ? ResourceProxy.DrawableXml.mtnv_bg_round_rect_trash2
                    : ResourceProxy.DrawableXml.mtnv_bg_round_rect_trash);
        }

        @Override
        public void onHidden() {
            FloatingViewLog.getInstance().recordString("FloatingNaviViewManager", "onExitNavi").flush("FloatingView");
            // If navigation is already over, the event is only forwarded; otherwise the navigator
            // is stopped and destroyed first, so listeners get onHidden after navigation has
            // ended.
            if (!Navigator.getInstance().getCommonData().isNavigating()) {
                super.onHidden();
                return;
            }
            Navigator.getInstance().stopNavigation();
            Navigator.getInstance().destroy();
            super.onHidden();
        }


        @Override
        public void onDragStart() {
            if (mFloatingViewHolder == null) {
                return;
            }
            FloatingViewLog.getInstance().recordString("FloatingNaviViewManager", "onBeginDrag").flush("FloatingView");
            if (enableTrashView) {
                // destY is used only in the log line below. For example, a 2340 px screen, a 102
                // px bottom margin and a 200 px trash view give 2340 - 102 - 200 = 2038.
                final int destY = ScreenUtils.getScreenHeight() - TRASH_BOTTOM_MARGIN_PX - mFloatingViewHolder.trashView.getHeight();
                LogUtils.logInfo(TAG, "showNaviFloatView() called" +
                        " with: destY = [" + destY + "]" +
                        " ScreenUtils.getScreenHeight() = [" + ScreenUtils.getScreenHeight() + "]" +
                        " TRASH_BOTTOM_MARGIN = [" + TRASH_BOTTOM_MARGIN_PX + "]" +
                        " mFloatingTrashView.getHeight() = [" + mFloatingViewHolder.trashView.getHeight() + "]");
                // The trash is visible only for the length of a drag; onDragEnd hides it again.
                mFloatingViewHolder.trashView.setVisibility(View.VISIBLE);
            }
            // Shrinks the info view to its icon while dragging; onDragEnd and each new attach turn
            // this off again.
            mFloatingViewHolder.naviInfoView.setIconOnlyMode(true);
            super.onDragStart();
        }

        @Override
        public void onDragEnd() {
            // Logged before the null check, so a drag end is recorded even after the views were
            // torn down.
            FloatingViewLog.getInstance().recordString("FloatingNaviViewManager", "onEndDrag").flush("FloatingView");
            if (mFloatingViewHolder == null) {
                return;
            }
            if (enableTrashView) {
                mFloatingViewHolder.trashView.setVisibility(View.INVISIBLE);
            }
            mFloatingViewHolder.naviInfoView.setIconOnlyMode(false);
            super.onDragEnd();
        }
    };

    /**
     * 0 lets the business provider decide for each page, 1 forces the view to show, 2 forces it
     * off; any other value makes updateWithVisibilityMode do nothing.
     */
    private int mCurrentVisibilityMode = 0;

    /**
     * Set by onArrive and cleared by onStartNavi; getExtReason uses it to tell an arrival from an
     * early stop.
     */
    private boolean isArrived = false;

    /**
     * Assigned at the end of the constructor, after the navigation listener is added; the listener
     * reads this field only when a navigation event is delivered.
     */
    private final FloatingNaviViewStatusTracker floatingNaviViewStatusTracker;

    private FloatingNaviViewManager(Application application) {
        LogUtils.logInfo(TAG, "FloatingViewManager() called with: application = [" + application + "]");
        mApplication = application;
        // The callbacks field is declared further down, but instance field initializers run before
        // the constructor body, so it is already set here.
        application.registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
        Navigator.getInstance().addNavigationListener(new DefaultNavigationListener() {
            @Override
            public void onArrive() {
                super.onArrive();
                isArrived = true;
                LogUtils.logInfo(TAG, "onArrive() called");
            }


            @Override
            public void onStartNavi(boolean isLimitDirection) {
                super.onStartNavi(isLimitDirection);
                isArrived = false;
                // Each new navigation resets the tracker's per-trip state.
                floatingNaviViewStatusTracker.resetOnStartNavi2();
            }

            @Override
            public void onStopNavi(boolean isLimitDirection) {
                super.onStopNavi(true);
                LogUtils.logInfo(TAG, "onStopNavi() removeFloatNaviView called" +
                        " with: isArrived = [" + true + "]");
                // Stopping navigation removes the views whatever the visibility mode is.
                removeFloatNaviView();
                // Status -1 marks the end of the trip, tagged with the reason from getExtReason.
                floatingNaviViewStatusTracker.changeCurrentShowingStatus(-1, getExtReason()); //行程结束
            }
        });
        floatingNaviViewStatusTracker = new FloatingNaviViewStatusTracker(this);
    }

    /**
     * Returns "1" while still navigating, "2" when navigation ended without onArrive since the
     * last start, and "3" after an arrival.
     */
    private String getExtReason() {
        if (Navigator.getInstance().getCommonData().isNavigating()) {
            return "1";
        } else if (!isArrived) {
            return "2";
        } else {
            return "3";
        }
    }

    @Keep
    public static synchronized FloatingNaviViewManager getInstance(Application application) {
        // Returns null whenever the cloud switch is off, even if an instance already exists, so
        // callers must handle null.
        if (!Navigator.getInstance().getCommonData().getCloudData().isEnabled()) {
            return null;
        }
        if (instance == null) {
            // A null Application on the first call leaves no instance, so a later call can still
            // create one; after creation the argument is ignored.
            if (application == null) {
                FloatingViewLog.getInstance().recordString("FloatingNaviViewManager", "init application is null").flush("FloatingView");
                return null;
            }
            instance = new FloatingNaviViewManager(application);
            FloatingViewLog.getInstance().recordString("FloatingNaviViewManager", "init").flush("FloatingView");
        }
        return instance;
    }

    /**
     * Keeps the floating view bound to the foreground activity: pause detaches it, and start and
     * resume record the activity.
     */
    private final Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks = new SimpleActivityLifecycleCallbacks() {


        @Override
        public void onActivityPaused(@NonNull Activity activity) {
            LogUtils.logVerbose(TAG, "onActivityPaused, activity = " + activity.getClass().getSimpleName());
            // Always detaching on pause stops the view staying on an activity that is leaving; the
            // next resume attaches it again if the mode allows.
            removeFloatNaviView();
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
            // A weak reference, so the singleton never keeps a finished activity alive.
            weakActivity = new WeakReference<>(activity);
            // Both NaviUtils static fields are overwritten with the class names of the latest
            // resumed activity.
            NaviUtils.sdkVersion = activity.getClass().getName();//赋值
            NaviUtils.sdkChannel = activity.getClass().getSimpleName();
            // Each resume re-runs the visibility decision for the new page.
            updateWithVisibilityMode();
        }

        @Override
        public void onActivityStarted(Activity activity) {
            LogUtils.logVerbose(TAG, "onActivityStarted() called with: activity = [" + activity.getClass().getSimpleName() + "]");
            // Also recorded on start, so the reference already points at the new activity before
            // its resume.
            weakActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            LogUtils.logVerbose(TAG, "onActivityStopped() called with: activity = [" + activity.getClass().getSimpleName() + "]");
        }
    };

    /**
     * Null if no activity was recorded yet or the recorded one has been garbage-collected.
     */
    private Activity getWeakActivity() {
        if (weakActivity == null || weakActivity.get() == null) {
            return null;
        }
        return weakActivity.get();
    }

    private boolean isNavigating() {
        // Short-circuits, so common data is consulted only once the navigator reports it is
        // initialized.
        return Navigator.getInstance().isInitialized() && Navigator.getInstance().getCommonData().isNavigating();
    }

    /**
     * 移除导航悬浮窗
     */
    private void removeFloatNaviView() {
        // No-op when nothing is attached.
        if (mFloatingViewHolder == null) {
            return;
        }
        try {
            // Detaching happens only if the floating view still has a parent; a failure, such as
            // the parent not being a FrameLayout, is logged and not thrown.
            FrameLayout parent = (FrameLayout) mFloatingViewHolder.floatingNaviView.getParent();
            if (parent != null) {
                parent.removeView(mFloatingViewHolder.floatingNaviView);
                if (enableTrashView) {
                    parent.removeView(mFloatingViewHolder.trashView);
                }
                FloatingViewLog.getInstance().recordString("removeFloatNaviView", "移除导航悬浮窗").flush("FloatingView");
                LogUtils.logInfo(TAG, "移除导航悬浮窗");
            }
        } catch (Exception e) {
            LogUtils.logWithStack(TAG, e.getMessage());
        }
        // Cleared even after a failure, so the next show builds fresh views bound to the activity
        // passed to it.
        mFloatingViewHolder = null;
    }

    /**
     * 显示导航悬浮窗
     *
     * @param activity 当前显示的activity,如果为空或者其window为空, 则不显示
     */
    private void showNaviFloatView(Activity activity) {
        // Checked in order: non-null activity, running navigation, then a window; any failure
        // returns without touching the views.
        if (activity == null) {
            LogUtils.logErrorToFile(TAG, "showNaviFloatView() called with: activity == null");
            return;
        }
        if (!isNavigating()) {
            LogUtils.logInfo(TAG, "showNaviFloatView() called with: !isNavigating()");
            return;
        }
        if (activity.getWindow() == null) {
            LogUtils.logInfo(TAG, "current activity or window is null.");
            return;
        }
        // Views are built only when the holder is empty. Since removal clears it, each show after
        // a removal creates new views for the current activity.
        if (mFloatingViewHolder == null) {
            mFloatingViewHolder = new FloatingViewHolder(activity);
            final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mFloatingViewHolder.floatingNaviView.setLayoutParams(layoutParams);
            mFloatingViewHolder.floatingNaviView.setBackgroundResource(ResourceProxy.DrawableXml.mtnv_bg_round_left_rect_dark);
            mFloatingViewHolder.naviInfoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mFloatingViewHolder.floatingNaviView.addView(mFloatingViewHolder.naviInfoView);

            // Routes the floating view's drag and exit events through this manager's notifier.
            mFloatingViewHolder.floatingNaviView.setFloatingViewListenerNotifier(getFloatingViewListenerNotifier());

            // Buffer shared by every exit check, so no array is allocated for each touch event.
            final int[] is = new int[2];
            // 判断触点是否落在垃圾桶区域内
            mFloatingViewHolder.floatingNaviView.setExitChecker((pRawX, pRawY) -> {
                // The checker may outlive the holder, so it reports "not over trash" once the
                // views are gone.
                if (mFloatingViewHolder == null) {
                    return false;
                }
                mFloatingViewHolder.trashContainer.getLocationOnScreen(is);
                final int x = is[0];
                final int y = is[1];
                final int width = mFloatingViewHolder.trashContainer.getWidth();
                final int height = mFloatingViewHolder.trashContainer.getHeight();

                // Inclusive hit test against the container's screen rectangle. For a container at
                // (16, 1800) sized 1048 x 120, the point (500, 1920) counts as inside and (500,
                // 1921) does not.
                return pRawX >= x && pRawX <= (x + width) && pRawY >= y && pRawY <= (y + height);
            });
        }

        final FloatingNaviView floatingNaviView = mFloatingViewHolder.floatingNaviView;
        if (floatingNaviView != null) {
            // Replaces the WRAP_CONTENT params set when the view was built with the ones the
            // floating view computes for itself.
            final ViewGroup.LayoutParams floatingNaviViewLayoutParams = floatingNaviView.getFloatingNaviViewLayoutParams();
            floatingNaviView.setLayoutParams(floatingNaviViewLayoutParams);
        }

        if (mFloatingViewHolder.trashView != null) {
            final FrameLayout.LayoutParams layoutParams =
                    new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            // The trash strip spans the full width at the bottom of the decor view and starts
            // invisible until a drag begins.
            layoutParams.gravity = Gravity.BOTTOM;
            mFloatingViewHolder.trashView.setLayoutParams(layoutParams);
            mFloatingViewHolder.trashView.setVisibility(View.INVISIBLE);

            //垃圾桶容器
            final ViewGroup.MarginLayoutParams containerLayoutParams =
                    (ConstraintLayout.LayoutParams) mFloatingViewHolder.trashContainer.getLayoutParams();
            // Margins are read from the static fields at every show, so setFloatingTrashViewConfig
            // takes effect on the next attach. The cast requires the container's parent in the
            // trash layout to be a ConstraintLayout.
            containerLayoutParams.leftMargin = TRASH_LEFT_MARGIN_PX;
            containerLayoutParams.rightMargin = TRASH_RIGHT_MARGIN_PX;
            containerLayoutParams.bottomMargin = TRASH_BOTTOM_MARGIN_PX;
            mFloatingViewHolder.trashContainer.setLayoutParams(containerLayoutParams);
        }

        try {
            //添加整个悬浮窗
            final View decorView = ViewHelper.getDecorView(activity);
            // Nothing is attached unless the decor view is a FrameLayout.
            if (decorView != null && decorView instanceof FrameLayout) {
                ((FrameLayout) decorView).removeView(mFloatingViewHolder.floatingNaviView);
                if (enableTrashView) {
                    ((FrameLayout) decorView).removeView(mFloatingViewHolder.trashView);
                    ((FrameLayout) decorView).addView(mFloatingViewHolder.trashView);
                }
                FloatingViewLog.getInstance().recordString("showNaviFloatView", "添加导航悬浮窗").flush("FloatingView");
                LogUtils.logInfo(TAG, "添加导航悬浮窗:" + activity.getClass().getSimpleName());
                ((FrameLayout) decorView).addView(mFloatingViewHolder.floatingNaviView);
                // Each attach leaves icon-only mode, redraws the info content and repositions the
                // view, since the previous drag or activity may have changed them.
                mFloatingViewHolder.naviInfoView.setIconOnlyMode(false);
                mFloatingViewHolder.naviInfoView.refresh();
                mFloatingViewHolder.floatingNaviView.updateLayout();
            }
        } catch (Exception e) {
            LogUtils.logWithThrowable(TAG, e.getMessage(), e);
        }
    }

    /**
     * 根据当前的配置更新
     */
    private void updateWithVisibilityMode() {
        // Mode 0 consults the provider and also reports status 1 or 2 to the tracker; modes 1 and
        // 2 change only the views.
        switch (mCurrentVisibilityMode) {
            case 0:
                final Activity activity = getWeakActivity();
                // Logs with a stack trace and leaves views and status untouched when no provider
                // has been set.
                if (getBizInfoProvider() == null) {
                    LogUtils.logWithStack(TAG, "updateWithVisibilityMode() called" +
                            " getBizInfoProvider() == null");
                    return;
                }
                // The provider decides for the current page; the activity passed may be null if
                // none is recorded.
                final boolean shouldShowFloatingView = getBizInfoProvider().shouldShowFloatingWindowOnPage(activity);
                FloatingViewLog.getInstance().recordString("shouldShowFloatingView", String.valueOf(shouldShowFloatingView)).flush("FloatingView");
                if (shouldShowFloatingView && isNavigating()) {
                    // Status 1 is recorded before attaching. showNaviFloatView can still return
                    // early, for example when the window is null.
                    floatingNaviViewStatusTracker.changeCurrentShowingStatus(1, getExtReason());
                    showNaviFloatView(activity);
                } else {
                    floatingNaviViewStatusTracker.changeCurrentShowingStatus(2, getExtReason());
                    removeFloatNaviView();
                }
                break;
            case 1:
                showNaviFloatView(getWeakActivity());
                break;
            case 2:
                removeFloatNaviView();
                break;

        }
    }

    @Override
    public void registerFloatingViewListener(IFloatingNaviViewListener pFloatingViewListener) {
        // A listener already registered is ignored, so each one is added at most once.
        if (!mFloatingNaviViewListenerNotifier.contains(pFloatingViewListener)) {
            FloatingViewLog.getInstance().recordString("registerFloatingViewListener", "listener name:" + pFloatingViewListener.getClass().getName()).flush("FloatingView");
            mFloatingNaviViewListenerNotifier.add(pFloatingViewListener);
        }
    }

    @Override
    public void setBizInfoProvider(InfoProvider.BizInfoProvider bizInfoProvider) {
        LogUtils.logInfo(TAG, "setBizInfoProvider() called with: bizInfoProvider = [" + bizInfoProvider + "]");
        // The provider must be non-null, because toString is called on it before it is stored.
        FloatingViewLog.getInstance().recordString("bizInfoProvider", bizInfoProvider.toString()).flush("FloatingView");
        mBizInfoProvider = bizInfoProvider;
    }

    @Override
    public void setEnableTrashView(boolean enable) {
        // Takes effect on the next drag, show or removal; views already attached are not changed
        // here.
        enableTrashView = enable;
        FloatingViewLog.getInstance().recordString("FloatingNaviViewManager", "enableTrashView :" + enable).flush("FloatingView");
    }

    @Override
    public void setFloatingTrashViewConfig(int rightMarginPx, int bottomMarginPx, int leftMarginPx) {
        // Static fields shared by all users of the class; applied on the next showNaviFloatView.
        TRASH_RIGHT_MARGIN_PX = rightMarginPx;
        TRASH_BOTTOM_MARGIN_PX = bottomMarginPx;
        TRASH_LEFT_MARGIN_PX = leftMarginPx;
        FloatingViewLog.getInstance().recordString("setFloatingTrashViewConfig", "设置浮窗垃圾桶的右边距、下边距和左边距")
                .recordInt("rightMarginPX", rightMarginPx)
                .recordInt("bottomMarginPX", bottomMarginPx)
                .recordInt("leftMarginPX", leftMarginPx)
                .flush("FloatingView");
    }

    @Override
    public void setFloatingViewMargins(int topMarginPx, int rightMarginPx, int bottomMarginPx, int leftMarginPx) {
        // Forwards to FloatingNaviView's static configuration of the area the floating view can be
        // moved within.
        FloatingNaviView.configureMargins(topMarginPx, rightMarginPx, bottomMarginPx, leftMarginPx);
        FloatingViewLog.getInstance().recordString("setFloatingViewMargins", "设置浮窗移动范围的上边距、右边距、下边距和左边距")
                .recordInt("topMarginPX", topMarginPx)
                .recordInt("rightMarginPX", rightMarginPx)
                .recordInt("bottomMarginPX", bottomMarginPx)
                .recordInt("leftMarginPX", leftMarginPx)
                .flush("FloatingView");
    }

    @Override
    public void setVisibilityMode(int mode) {
        mCurrentVisibilityMode = mode;
        FloatingViewLog.getInstance().recordString("setVisibilityMode", "mode:" + mode).flush("FloatingView");
        // Applies the new mode at once, using the most recently recorded activity.
        updateWithVisibilityMode();
    }

    @Override
    public void unregisterFloatingViewListener(IFloatingNaviViewListener pFloatingViewListener) {
        // Removing a listener that was never registered does nothing and logs nothing.
        if (mFloatingNaviViewListenerNotifier.contains(pFloatingViewListener)) {
            mFloatingNaviViewListenerNotifier.remove(pFloatingViewListener);
            FloatingViewLog.getInstance().recordString("unregisterFloatingViewListener", "listener name:" + pFloatingViewListener.getClass().getName()).flush("FloatingView");
        }
    }

    @Override
    public InfoProvider.BizInfoProvider getBizInfoProvider() {
        return mBizInfoProvider;
    }

    @Override
    public int getCurrentShowingStatus() {
        // Delegates to the tracker, which receives the 1, 2 and -1 changes made in this class.
        return floatingNaviViewStatusTracker.getCurrentShowingStatus();
    }

    @Override
    public String getCurrentShowingStatusStr() {
        // The formatter reads the status back from this manager.
        return FloatingViewStatusFormatter.describeShowingStatus(this);
    }

    public FloatingNaviViewListenerNotifier getFloatingViewListenerNotifier() {
        return mFloatingNaviViewListenerNotifier;
    }

    public boolean getNeedRefreshInfo() {
        // The refresh flag lives in the tracker; this getter and setNeedRefreshInfo only pass it
        // through.
        return floatingNaviViewStatusTracker.getRefreshPending();
    }

    public int getVisibilityMode() {
        return mCurrentVisibilityMode;
    }


    @Override
    public boolean isEnableTrashView() {
        return enableTrashView;
    }

    public void setNeedRefreshInfo(boolean refresh) {
        floatingNaviViewStatusTracker.setRefreshPending(refresh);
    }

    /**
     * Holds the views for one attach cycle, all built against the activity they are shown on.
     */
    private static class FloatingViewHolder {
        @Nullable
        ViewGroup trashView;

        @Nullable
        FloatingNaviView floatingNaviView;

        @Nullable
        SmallNaviInfoView naviInfoView;

        @Nullable
        ViewGroup trashContainer;

        @SuppressLint("InflateParams")
        public FloatingViewHolder(@Nullable Activity activity) {
            // Inflated with a null root, so the layout's root params are not applied;
            // showNaviFloatView sets them before adding the view.
            trashView = (ViewGroup) LayoutInflater.from(activity).inflate(ResourceProxy.LayoutId.mtnv_view_navi_float_trash, null);
            floatingNaviView = new FloatingNaviView(activity);
            naviInfoView = new SmallNaviInfoView(activity);
            // The container inside the trash layout is both the hit-test target for the exit check
            // and the view whose background switches during a drag.
            trashContainer = (ViewGroup) trashView.findViewById(ResourceProxy.ViewId.mtnv_trash_container);
        }
    }
}
