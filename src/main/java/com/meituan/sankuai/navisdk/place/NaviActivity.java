/*
 * A fragment host activity that hands its creation, destruction and key handling to an
 * INaviActivityCallback obtained from ProxyManager when the activity object is constructed. If no
 * callback is available, the activity finishes itself instead of building its UI. It registers a
 * destroy listener with MtNaviManager so that navigation can ask it to close. After its own
 * teardown it runs the runnable supplied with that request. It also pins the font scale to 1 and
 * forwards activity results to the fragment in its container.
 */
package com.meituan.sankuai.navisdk.place;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.meituan.android.privacy.aop.ActivityResultAOP;
import com.meituan.sankuai.navisdk.api.R;
import com.meituan.sankuai.navisdk.place.ui.INaviActivityCallback;
import com.meituan.sankuai.navisdk.shadow.MtNaviManager;
import com.meituan.sankuai.navisdk.shadow.api.INaviDestroyListener;
import com.meituan.sankuai.navisdk.shadow.proxy.AppProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;

public class NaviActivity extends FragmentActivity {

    /**
     * Created during field initialisation, before onCreate runs. It may be null, and isInitialized
     * handles that case.
     */
    private final INaviActivityCallback activityCallback = ProxyManager.getInstance().createActivityProxy();

    private Runnable destroyRunnable = null;

    /**
     * Has a side effect: when the callback is missing it calls finish(), as well as returning
     * false.
     */
    private boolean isInitialized() {
        if (activityCallback == null) {
            LoganProxy.w("Shadow-MtNavi-naviActivity checkInit is null", 3);
            finish();
            return false;
        }
        return true;
    }

    /**
     * Every call forces the font scale to 1, so the layouts ignore the system font-size setting.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.fontScale = 1;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityResultAOP.onActivityResultEnter();
        super.onActivityResult(requestCode, resultCode, data);

        // Passes every result to the fragment currently in mtnv_fragment_container, if there is
        // one, between the AOP enter and exit hooks.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.mtnv_fragment_container);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        ActivityResultAOP.onActivityResultExit();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppProxy.codeLogE(this.getClass(), "NaviPage", "Activity onCreate");
        // The theme is applied before the callback sets the content layout.
        setTheme(ResourceProxy.Styles.MtNaviTranslucentStatus);
        // Registered before the init check. When navigation asks for destruction, the runnable is
        // stored and the activity finishes, and onDestroy runs the runnable once the callback has
        // been torn down.
        MtNaviManager.getInstance().addDestroyNaviListener(new INaviDestroyListener() {
            @Override
            public void onDestroy(Runnable runnable) {
                destroyRunnable = runnable;
                finish();
            }
        });
        if (!isInitialized()) {
            return;
        }
        activityCallback.onCreate(this, savedInstanceState, R.layout.mtnv_navi_activity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The manager's destroy listener is cleared first, so a finished activity no longer
        // receives destroy requests.
        MtNaviManager.getInstance().clearDestroyNaviListener();
        if (activityCallback != null) {
            activityCallback.onDestroy();
        }
        if (destroyRunnable != null) {
            destroyRunnable.run();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!isInitialized()) {
            return super.onKeyDown(keyCode, event);
        }
        // If the callback returns false, the key is reported as unhandled and default handling is
        // skipped. If it returns true, the event goes on to FragmentActivity, for example for
        // normal back handling.
        if (!activityCallback.onKeyDown(keyCode, event)) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
