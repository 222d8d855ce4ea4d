/*
 * Debug-only activity that shows a NaviView for navigation playback together with floating
 * playback controls. onCreate initializes the navigator through FloatPlaybackUIBinder, inflates
 * the layout and keeps the screen on. It posts the control binding on naviView 300 ms later, and,
 * if the intent carries autoStart=true, posts ReplayPlayback.play 3 s later. The activity finishes
 * at once when the navigator debugger is not in debug mode. LifecycleNaviActivity forwards
 * lifecycle events to the view returned by getNaviView. onDestroy always unbinds the controls, and
 * it stops playback only when debugger flag FLAG_BIT_9 has not been reached.
 */
package com.meituan.sankuai.navisdk_playback;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.meituan.android.privacy.aop.ActivityResultAOP;
import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.adapter.NavigateDebugger;
import com.meituan.sankuai.navisdk.base.ToastUtil;
import com.meituan.sankuai.navisdk_playback.base.LifecycleNaviActivity;
import com.meituan.sankuai.navisdk_playback.ui.FloatPlaybackUIBinder;
import com.meituan.sankuai.navisdk_playback.ui.FloatingWindowController;
import com.meituan.sankuai.navisdk_ui.NaviView;
import com.meituan.sankuai.navisdk_ui.guide.click.NaviViewListenerImpl;
import com.sankuai.andytools.LogUtils;

public class NaviPlaybackActivity extends LifecycleNaviActivity {
    private static final String TAG = NaviPlaybackActivity.class.getSimpleName();
    public static final String AUTO_START_EXTRA = "autoStart";
    public ViewGroup rootView;
    private NaviView naviView;
    private long lastBackPressTime = 0;
    /**
     * Kept in a field so onDestroy can pass this exact instance to removeCallbacks; a freshly
     * created lambda would not match the posted one.
     */
    private final Runnable autoStartRunnable = NaviPlaybackActivity::startPlayback;

    /**
     * Both onCreate and onNewIntent call this. Only a true autoStart extra schedules playback;
     * missing extras or false do nothing.
     */
    private void handleAutoStart(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            boolean autoStart = intent.getBooleanExtra(AUTO_START_EXTRA, false);
            if (autoStart) {
                LogUtils.logAsInfo(TAG, "onCreate() called with: AUTO_START");
                naviView.postDelayed(autoStartRunnable, 3_000);
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        ActivityResultAOP.onActivityResultEnter();
        FloatingWindowController.getInstance().onActivityResult(requestCode, resultCode, data);
        ActivityResultAOP.onActivityResultExit();
    }

    /**
     * Exit needs two presses within 2000 ms. Presses at t=0 and t=1500 finish the activity.
     * Presses at t=0 and t=2500 only show the toast again and reset the timer.
     */
    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastBackPressTime > 2000) {
            lastBackPressTime = currentTime;
            ToastUtil.tryToast(this,"debug-再次点击退出");
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FloatPlaybackUIBinder.initNavigator(getApplicationContext());
        setContentView(R.layout.mtnv_navi_playback_activity);
        rootView = findViewById(R.id.mtnv_rl_activity_root_view);
        naviView = rootView.findViewById(R.id.mtnv_rl_navigation_map);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Binding is deferred through naviView's message queue rather than run inline during
        // onCreate.
        naviView.postDelayed(NaviPlaybackActivity::bindFloatingUi, 300);

        handleAutoStart(getIntent());

        naviView.addListener(new NaviViewListenerImpl() {
            @Override
            public void onNaviCloseClicked() {
                super.onNaviCloseClicked();
                NaviPlaybackActivity.this.finish();
            }
        });

        // debug模式检测
        if (!Navigator.getInstance().getDebugger().isDebug()) {
            // Finishing here still leaves the earlier delayed posts queued; onDestroy cancels the
            // pending auto start under the FLAG_BIT_9 rule.
            ToastUtil.tryToast(this,"debug-导航调试模式禁用，无法使用该页面");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the keep-screen-on flag added in onCreate.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Playback stops on destroy unless debugger flag FLAG_BIT_9 is set. The floating controls are
        // unbound in either case.
        if (!Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_9)) {
            naviView.removeCallbacks(autoStartRunnable);
            FloatPlaybackUIBinder.stopPlayback();
        }
        FloatPlaybackUIBinder.unbindPlaybackControl(null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleAutoStart(intent);
    }

    /**
     * Static method: used through a method reference, it captures no activity instance and only
     * reaches the playback singleton.
     */
    private static void startPlayback() {
        ReplayPlayback.getInstance().play();
    }
    private static void bindFloatingUi() {
        FloatPlaybackUIBinder.bindPlaybackControl(null);
    }

    /**
     * Supplies the view the base class forwards lifecycle calls to. It stays null until onCreate
     * assigns it, and the base class checks for that.
     */
    @Override
    public NaviView getNaviView() {
        return naviView;
    }
}
