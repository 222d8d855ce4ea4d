/*
 * Hosts one page route in a full-screen placeholder activity. onCreate works out the route key and
 * the intent to route, checks the launch, looks up a PageRouteHandler, shows its view or a default
 * spinner and calls onRouteEnter. Results reaching onActivityResult go to the handler's
 * onRouteResult, or straight to setResult, and the activity then finishes; onDestroy lets the
 * handler clean up through onRouteExit. Failures are reported through reportRouteError before
 * finishing, success through finishRouteEvent with status 1, and because startActivity is
 * overridden, any activity started from here also finishes this one.
 */
package com.sankuai.meituan.router;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.meituan.android.privacy.aop.ActivityResultAOP;
import com.sankuai.meituan.arbiter.hook.ArbiterHook;
import com.sankuai.meituan.router.event.LogEvent;
import com.sankuai.meituan.router.event.ReportEventManager;

/**
 * 骨架activity，只处理启动逻辑
 *
 */
public class ArbiterLoadingActivity extends Activity {

    /**
     * Bundle key under which the source page of a failed launch is attached to the error report.
     */
    private static final String PAGE_FROM_KEY = "router_page_from";

    /**
     * Set in onCreate only once a lookup succeeds; it stays null when onCreate returns early,
     * which is why onActivityResult and onDestroy check it.
     */
    private PageRouteHandler routeHandler;
    /**
     * Intent given to the handler: a copy of the launch intent for URL launches, the carried
     * original for keyed launches, and an empty intent if neither exists.
     */
    private Intent routeIntent;

    public ArbiterLoadingActivity() {
        super();
    }

    /**
     * Converts dp to pixels with the display metrics and truncates to int; e.g. 26 dp at density
     * 2.0 gives 52 px.
     */
    private int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    /**
     * 上报页面路由异常
     */
    private void reportRouteError(@Nullable Intent intent, String routeKey, int errorCode, @Nullable String message) {
        // A null message becomes empty so both the RuntimeException and the route event get a
        // non-null string.
        if (message == null) {
            message = "";
        }
        Bundle arbiterExtInfo = new Bundle();
        if (intent != null) {
            arbiterExtInfo.putParcelable("err_info_intent", intent);
            String pageFrom = RouterUtils.getPageFrom(intent);
            if (!TextUtils.isEmpty(pageFrom)) {
                arbiterExtInfo.putString(PAGE_FROM_KEY, pageFrom);
            }
        }

        Throwable error = new RuntimeException(message);
        ArbiterHook.reportError("NORMAL-" + (TextUtils.isEmpty(routeKey) ? "default" : routeKey),
                error, arbiterExtInfo);
        // Closes the route event with status 0 and the error code; this class passes 3 when no
        // handler is found and 4 when the key check fails.
        ReportEventManager.getInstance().finishRouteEvent(intent, 0, errorCode, message);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // The enter and exit calls bracket all the result handling, and the exit call runs after
        // finish.
        ActivityResultAOP.onActivityResultEnter();

        if (routeHandler != null) {
            // 如果有handler，让跳转时的handler来决定等待的action
            routeHandler.onRouteResult(this, routeIntent, requestCode, resultCode, data);
        } else {
            // 没有 route handler 时，直接把结果返回回去
            setResult(resultCode, data);
        }
        // Finishes in both branches, so this activity never stays on screen once a result has come
        // back.
        finish();

        ActivityResultAOP.onActivityResultExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        // Window features must be requested before content is set, so this precedes setContentView
        // further down.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Intent aIntent = getIntent();
        // Sets the class loader used to unparcel extras, so the Parcelable extras read below, such
        // as the carried original intent, can be rebuilt from app classes.
        aIntent.setExtrasClassLoader(LogEvent.class.getClassLoader());

        // A launch marked componentChanged skips handler lookup entirely: once the key check
        // passes, the carried intent is started, which also finishes this activity through the
        // startActivity override.
        if (aIntent.getBooleanExtra("componentChanged", false)) {
            Intent originIntent;

            if (!RouterUtils.matchesIntentKey(this, aIntent)) {
                reportSecurityError(aIntent, null);
                finish();
                return;
            }
            originIntent = aIntent.getParcelableExtra("originIntent");

            startActivity(originIntent);
            ReportEventManager.getInstance().finishRouteEvent(aIntent, 1, 0, null);
            return;
        }

        String routeKey = aIntent.getStringExtra(PageRouteHandler.ROUTE_EXTRA_KEY);
        if (TextUtils.isEmpty(routeKey)) {
            // 启动信息来自URL
            Uri data = aIntent.getData();
            if (data != null) {
                routeKey = data.getScheme() + "://" + data.getAuthority() + data.getPath();
            }
            // Called only on this URL path, before the handler lookup below.
            RouteInstrumentation.loadHandlers();
            // The handler gets a copy, not the intent returned by getIntent.
            Intent basicIntent = new Intent(aIntent);
            routeIntent = basicIntent;
        } else {
            // Keyed launches must pass matchesIntentKey; a failure is reported with code 4 and the
            // activity finishes without routing.
            if (!RouterUtils.matchesIntentKey(this, aIntent)) {
                //安全性校验
                reportSecurityError(aIntent, routeKey);
                finish();
                return;
            }
            // The carried original may be absent; a null routeIntent is replaced by an empty
            // intent before onRouteEnter.
            Intent tempIntent = aIntent.getParcelableExtra(PageRouteHandler.ORIGIN_INTENT_EXTRA_KEY);
            routeIntent = tempIntent;
        }
        routeHandler = RouteInstrumentation.findHandler(routeKey);
        if (routeHandler == null) {
            reportRouteError(aIntent, routeKey, 3, "No page router found:" + aIntent);
            finish();
            return;
        }

        int themeResId = routeHandler.getThemeResId();
        // -1 means the handler wants no theme; otherwise the style is applied with force true,
        // overriding attributes already in the theme.
        if (themeResId != -1) {
            getTheme().applyStyle(themeResId, true);
        }

        View view = routeHandler.createView(this);
        // With no view from the handler, a full-size, centred, transparent LinearLayout holding a
        // 26 by 26 dp progress bar is shown instead.
        if (view == null) {
            LinearLayout linearLayout = new LinearLayout(this);
            view = linearLayout;
            LinearLayout.LayoutParams layoutParams = new
                    LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(layoutParams);
            linearLayout.setVerticalGravity(Gravity.CENTER);
            linearLayout.setHorizontalGravity(Gravity.CENTER);
            linearLayout.setBackgroundColor(Color.TRANSPARENT);
            ProgressBar progressBar = new ProgressBar(this);
            linearLayout.addView(progressBar, dpToPx(26), dpToPx(26));
        }

        setContentView(view);
        // Guarantees that onRouteEnter and later onRouteExit never receive a null intent.
        if (routeIntent == null) {
            routeIntent = new Intent();
        }
        // PageRouteHandler's default onRouteEnter finishes the activity at once; a handler that
        // overrides it must finish it itself.
        routeHandler.onRouteEnter(this, routeIntent);
        // Success is reported against the launch intent aIntent, not routeIntent, matching the
        // error reports.
        ReportEventManager.getInstance().finishRouteEvent(aIntent, 1, 0, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs only when a handler was found and set up in onCreate.
        if (routeHandler != null) {
            routeHandler.onRouteExit(this, routeIntent);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Routes the one-argument form through the two-argument override so both forms finish this
        // activity.
        startActivity(intent, null);
    }

    @Override
    public void startActivity(Intent intent, @Nullable Bundle options) {
        // Finishing after every start makes this activity only a hop between the caller and the
        // target.
        super.startActivity(intent, options);
        finish();
    }

    private void reportSecurityError(Intent intent, String routeKey) {
        // Security failures use error code 4 and put the whole intent into the message.
        reportRouteError(intent, routeKey, 4, "Security error illegal params:" + intent);
    }
}
