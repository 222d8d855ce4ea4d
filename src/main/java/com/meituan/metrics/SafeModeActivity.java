/*
 * Shows a recovery screen while the app is in safe mode. A pulse moves across three circles; after
 * a 3000 ms delay the code tries a hot fix and, from the result, posts one of three page tasks to
 * the main handler: restart after fix, upgrade, or the fallback page. Each page change and each
 * button click sends a startup event tagged with pageName, which the page tasks overwrite before
 * they report. The buttons restart the main activity, open an upgrade URL, call the support number
 * or kill the process. Screen texts come from SafeModeText, loaded in onCreate before any view is
 * filled.
 */
package com.meituan.metrics;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sankuai.common.utils.NetWorkUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SafeModeActivity extends Activity {
    /**
     * All view work goes through this main-looper handler. Both the pulse loop and the page tasks
     * are posted here, so removeCallbacks on it stops the loop.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private TextView noteText;
    private TextView solution1Text;
    private TextView solution2Text;
    private TextView phoneText;
    private Button restartButton;
    private Button exitButton;
    private LinearLayout circleContainer;
    /**
     * onCreate fills this with exactly three circles, and pulseRunnable indexes it modulo its
     * length.
     */
    private View[] circleViews;
    private ObjectAnimator shrinkAnimator;
    private ObjectAnimator growAnimator;

    /**
     * Index of the circle that is currently enlarged. pulseRunnable advances it, wrapping 0, 1, 2,
     * 0.
     */
    private int circleIndex = 0;
    private boolean logEnabled;
    /**
     * Set by the delayed task in onCreate and null until then. first says whether a newer version
     * exists, and second is the URL that upgradeListener opens.
     */
    private Pair<Boolean, String> upgradeInfo;
    /**
     * Page tag sent with every event. It starts as startup_page and later becomes try_fixup_page,
     * upgrade_page or left_flow_page.
     */
    private String pageName;

    /**
     * Each run shrinks the current circle back to scale 1 and grows the next one to 1.3, both over
     * 500 ms. It then reposts itself after 1000 ms, so one circle is enlarged at a time and the
     * pulse steps once per second until stopAnimations removes it.
     */
    private final Runnable pulseRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                shrinkAnimator = ObjectAnimator.ofPropertyValuesHolder(circleViews[circleIndex],
                        PropertyValuesHolder.ofFloat("scaleX", 1f),
                        PropertyValuesHolder.ofFloat("scaleY", 1f));
                shrinkAnimator.setDuration(500);
                shrinkAnimator.start();

                // Worked example: with circleIndex 2, circle 3 shrinks, then (2 + 1) % 3 = 0 makes
                // circle 1 grow.
                circleIndex = (circleIndex + 1) % circleViews.length;
                growAnimator = ObjectAnimator.ofPropertyValuesHolder(circleViews[circleIndex],
                        PropertyValuesHolder.ofFloat("scaleX", 1.3f),
                        PropertyValuesHolder.ofFloat("scaleY", 1.3f));
                growAnimator.setDuration(500);
                growAnimator.start();

                // Rescheduling comes after both animators start, so the fields always hold the
                // latest pair for stopAnimations to cancel.
                mainHandler.postDelayed(this, 1000);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Page shown when the hot fix succeeded and the stored apply_patch preference is 1. It hides
     * the circles and offers only a restart.
     */
    private final Runnable showRestartPageTask = new Runnable() {
        @Override
        public void run() {
            try {
                stopAnimations();
                circleContainer.setVisibility(View.GONE);
                restartButton.setVisibility(View.VISIBLE);
                noteText.setText(SafeModeText.hasFixText);
                restartButton.setText(SafeModeText.restartText);
                restartButton.setOnClickListener(restartListener);
                // Set before reporting, so this event and any later click both carry the new page.
                pageName = "try_fixup_page";
                HashMap<String, String> infos = new HashMap<>();
                infos.put("page_name", pageName);
                reportEvent("mobile.launch.page", infos);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Page shown when no patch was applied but the network is up and a newer version exists. The
     * first button opens the upgrade URL; the second, relabelled with the restart text, restarts
     * the app.
     */
    private final Runnable showUpgradePageTask = new Runnable() {
        @Override
        public void run() {
            try {
                stopAnimations();
                noteText.setText(SafeModeText.needUpgradeText);
                circleContainer.setVisibility(View.GONE);
                restartButton.setVisibility(View.VISIBLE);
                exitButton.setVisibility(View.VISIBLE);
                restartButton.setText(SafeModeText.upgradeText);
                restartButton.setOnClickListener(upgradeListener);
                exitButton.setText(SafeModeText.restartText);
                exitButton.setOnClickListener(restartListener);
                pageName = "upgrade_page";
                HashMap<String, String> infos = new HashMap<>();
                infos.put("page_name", pageName);
                reportEvent("mobile.launch.page", infos);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Fallback page for every other outcome. It shows both solution texts plus restart and exit,
     * keeping the button labels set in onCreate.
     */
    private Runnable showLeftFlowPageTask = new Runnable() {
        @Override
        public void run() {
            try {
                stopAnimations();
                noteText.setText(SafeModeText.cleanText);
                circleContainer.setVisibility(View.GONE);
                solution1Text.setVisibility(View.VISIBLE);
                solution2Text.setVisibility(View.VISIBLE);
                restartButton.setVisibility(View.VISIBLE);
                exitButton.setVisibility(View.VISIBLE);
                restartButton.setOnClickListener(restartListener);
                exitButton.setOnClickListener(exitListener);
                pageName = "left_flow_page";
                HashMap<String, String> infos = new HashMap<>();
                infos.put("page_name", pageName);
                reportEvent("mobile.launch.page", infos);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    private void log(String info) {
        System.out.println("LD SafeMode:\t" + info);
    }

    /**
     * Returns true only when the implementation layer reports a successful synchronous hot fix. It
     * returns false when a patch was applied less than 30 minutes ago, when there is no network,
     * when the layer is null, or on any throwable. Called from the delayed task in onCreate.
     */
    private boolean tryHotFix(boolean netAvailable) {
        try {
            log("checkAndHotFix");
            LaunchDefender.LastInfo lastInfo = LaunchDefender.getInstance().getLastInfo();
            long now = System.currentTimeMillis();
            // A fix is attempted if the last run applied no patch, or if that patch is at least 30
            // * 60 * 1000 = 1,800,000 ms old. For example, a patch applied 10 minutes ago leads to
            // a skip.
            if (!lastInfo.applyPatch || now - lastInfo.lastPatchTime >= 30 * 60 * 1000) {
                if (netAvailable) {
                    log("start hotfix");
                    ILaunchDefender implLayer = LaunchDefender.getInstance().getEnv().implLayerInstance();
                    if (implLayer != null) {
                        return implLayer.hotFixInSafeModeSync();
                    }
                    return false;

                } else {
                    log("no network");
                }
            } else {
                log("< 30min, skip hotfix");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Uses reflection to set the private mActivityInfo orientation to unspecified. Returns false
     * if the field is missing or cannot be accessed.
     */
    private boolean fixScreenOrientation() {
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo info = (ActivityInfo) field.get(this);
            info.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean isNetworkAvailable() {
        // Any network type other than none counts as available.
        return NetWorkUtils.getNetworkType(LaunchDefender.getInstance().getApplication()) != NetWorkUtils.NETWORK_NONE;
    }

    /**
     * Reads the platform's internal Window styleable array and passes the theme's values to the
     * hidden ActivityInfo.isTranslucentOrFloating. Any reflection failure leaves the result false,
     * and onCreate then skips the orientation change.
     */
    private boolean isTranslucent() {
        boolean ret = false;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$styleable");
            Field field = clazz.getField("Window");
            int[] styleableWindow = (int[]) field.get(null);

            TypedArray typedArray = obtainStyledAttributes(styleableWindow);
            try {
                Method method = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
                method.setAccessible(true);
                ret = (Boolean) method.invoke(null, typedArray);
                method.setAccessible(false);
            } finally {
                // The typed array is recycled even when the invoke throws.
                typedArray.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the window is built with it; isTranslucent
        // below also reads this theme's attributes.
        setTheme(R.style.SafeModeTheme_Fullscreen);
        // On API 26, clear the fixed orientation of a translucent activity
        if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.O) && isTranslucent()) {
            fixScreenOrientation();
        }

        super.onCreate(savedInstanceState);
        setContentView(LaunchDefender.getInstance().getEnv().layout());
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        // Texts must load before the views below are filled, because every setText reads the
        // static fields of SafeModeText.
        SafeModeText.loadTexts(LaunchDefender.getInstance().getApplication(), LaunchDefender.getInstance().getEnv().string());
        logEnabled = LaunchDefender.getInstance().isDebug();
        circleViews = new View[]{
                findViewById(R.id.safe_mode_circle1),
                findViewById(R.id.safe_mode_circle2),
                findViewById(R.id.safe_mode_circle3)};
        TextView title = (TextView) findViewById(R.id.safe_mode_text);
        title.setText(SafeModeText.mainText);
        noteText = (TextView) findViewById(R.id.safe_mode_note);
        noteText.setText(SafeModeText.noteText);
        solution1Text = (TextView) findViewById(R.id.safe_mode_solution1);
        solution1Text.setText(SafeModeText.solution1Text);
        solution2Text = (TextView) findViewById(R.id.safe_mode_solution2);
        solution2Text.setText(SafeModeText.solution2Text);
        phoneText = (TextView) findViewById(R.id.safe_mode_text_phone);
        phoneText.setText(SafeModeText.phoneNumber);
        restartButton = (Button) findViewById(R.id.safe_mode_btn_restart);
        restartButton.setText(SafeModeText.restartText);
        exitButton = (Button) findViewById(R.id.safe_mode_btn_exit);
        exitButton.setText(SafeModeText.exitText);
        circleContainer = (LinearLayout)findViewById(R.id.safe_mode_circle_container);
        // At first only the title, note, phone text and circles show. The page tasks reveal the
        // rest.
        solution1Text.setVisibility(View.GONE);
        solution2Text.setVisibility(View.GONE);
        restartButton.setVisibility(View.GONE);
        exitButton.setVisibility(View.GONE);
        restartButton.setOnClickListener(restartListener);
        exitButton.setOnClickListener(exitListener);
        phoneText.setOnClickListener(customServiceListener);
        // The first page is reported before any fix result is known.
        HashMap<String, String> infos = new HashMap<>();
        pageName = "startup_page";
        infos.put("page_name", pageName);
        reportEvent("mobile.launch.page", infos);

        startPulseAnimation();

        // After 3000 ms this tries the fix and picks a page. The page tasks touch views, so they
        // are posted to mainHandler. A throwable here is only logged, and the pulse keeps running
        // with no page change.
        Task.runDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean netAvailable = isNetworkAvailable();
                    boolean success = tryHotFix(netAvailable);
                    // Read even when the fix failed. The restart page needs both a successful fix
                    // and this stored flag equal to 1.
                    int applyPatch = LaunchDefender.getInstance().getEnv().stageInstance().getPreferences().getInt("apply_patch", 0);
                    if (success && applyPatch == 1) {
                        mainHandler.post(showRestartPageTask);
                        log("成功应用补丁 进入引导页");
                    } else {
                        ILaunchDefender implLayer = LaunchDefender.getInstance().getEnv().implLayerInstance();
                        if (implLayer != null) {
                            upgradeInfo = implLayer.hasNewVersion();
                        } else {
                            // With no implementation layer no upgrade is offered, and the empty
                            // URL would leave upgradeListener doing nothing.
                            upgradeInfo = new Pair<>(false, "");
                        }
                        // A null result from hasNewVersion counts as no new version. Without a
                        // network the upgrade page is never chosen.
                        if (netAvailable && upgradeInfo != null && upgradeInfo.first) {
                            mainHandler.post(showUpgradePageTask);
                            log("没有应用补丁 有新版本 进入引导页");
                        } else {
                            mainHandler.post(showLeftFlowPageTask);
                            if (logEnabled) {
                                log((netAvailable ? "没有新版本" : "没网") + " 进入引导页");
                            }
                        }
                    }
                } catch (Throwable e) {
                    log(Log.getStackTraceString(e));
                }
            }
        }, 3000);
    }

    private void startPulseAnimation() {
        mainHandler.post(pulseRunnable);
    }

    /**
     * Stops the pulse loop and cancels whichever animator is still running. Each page task calls
     * this before it swaps views; exceptions are printed only.
     */
    private void stopAnimations() {
        try {
            mainHandler.removeCallbacks(pulseRunnable);
            if (shrinkAnimator != null && shrinkAnimator.isRunning()) {
                shrinkAnimator.cancel();
            }
            if (growAnimator != null && growAnimator.isRunning()) {
                growAnimator.cancel();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports with no latch.
     */
    private void reportEvent(String eventName, HashMap<String, String> params) {
        reportEventAsync(eventName, params, null);
    }

    /**
     * A null or empty event name is dropped. Otherwise the report runs through Task.runSafely,
     * passing the latch to reportStartup; callers that pass a latch wait on it after this returns.
     */
    private void reportEventAsync(final String eventName, final HashMap<String, String> params, final CountDownLatch countDownLatch) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        Task.runSafely(new Runnable() {
            @Override
            public void run() {
                LaunchDefender.getInstance().getEnv().stageInstance().reportStartup(eventName, 0, params, countDownLatch);
            }
        });
    }

    /**
     * Restarts the app: runs pre-launch setup, then starts the configured main activity in a new
     * task that clears those above it, with no transition. On any throwable it shows the hot-fix
     * failure toast and stays on this screen.
     */
    private final View.OnClickListener restartListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                LaunchDefender.getInstance().getEnv().doInitBeforeLaunch();
                Intent intent = new Intent();
                // The target class name comes from the environment, and the package is pinned to
                // this app.
                intent.setClassName(SafeModeActivity.this, LaunchDefender.getInstance().getEnv().mainActivity());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage(getPackageName());
                intent.setExtrasClassLoader(getClassLoader());

                finish();
                startActivity(intent);

                overridePendingTransition(0, 0);

                // The event is reported after the switch and carries the pageName of the page that
                // was clicked.
                HashMap<String, String> infos = new HashMap<>();
                infos.put("page_name", pageName);
                reportEvent("mobile.launch.click.launch", infos);
            } catch (Throwable e) {
                Toast.makeText(SafeModeActivity.this, SafeModeText.hotFixFailureText, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Kills the process. With a network it first sends the exit event and waits on the latch with
     * no timeout, so the kill happens only once the latch reaches zero. Without a network it kills
     * at once.
     */
    private final View.OnClickListener exitListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CountDownLatch countDownLatch = null;
            try {
                if (isNetworkAvailable()) {
                    countDownLatch = new CountDownLatch(1);
                    HashMap<String, String> infos = new HashMap<>();
                    infos.put("page_name", pageName);
                    reportEventAsync("mobile.launch.click.exit", infos, countDownLatch);
                }
                if (countDownLatch != null) {
                    countDownLatch.await();
                }
                android.os.Process.killProcess(android.os.Process.myPid());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Dials the phone number loaded from the texts, then reports the click.
     */
    private final View.OnClickListener customServiceListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Utils.callPhone(LaunchDefender.getInstance().getApplication(), SafeModeText.phoneNumber);
            HashMap<String, String> infos = new HashMap<>();
            infos.put("page_name", pageName);
            reportEvent("mobile.launch.click.call_custom_service", infos);
        }
    };

    /**
     * Does nothing when upgradeInfo is null or its URL is empty. Otherwise it opens the URL,
     * records whether that worked as result, and waits up to two seconds for the report latch.
     */
    private final View.OnClickListener upgradeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CountDownLatch countDownLatch = new CountDownLatch(1);
            Application application = LaunchDefender.getInstance().getApplication();
            HashMap<String, String> infos = new HashMap<>();
            infos.put("page_name", pageName);
            String url = (upgradeInfo != null && !TextUtils.isEmpty(upgradeInfo.second)) ? upgradeInfo.second : null;
            if (url != null) {
                infos.put("result", String.valueOf(Utils.openUpgradeUrl(application, url)));
                reportEventAsync("mobile.launch.click.upgrade", infos, countDownLatch);
                try {
                    countDownLatch.await(2, TimeUnit.SECONDS);
                } catch (Throwable e) {
                }
                // finish runs whether the wait completed, timed out or was interrupted.
                finish();
            }
        }
    };
}
