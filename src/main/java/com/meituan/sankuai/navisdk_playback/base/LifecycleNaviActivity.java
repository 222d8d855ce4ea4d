/*
 * Base activity that forwards Android lifecycle callbacks to the NaviView returned by the
 * subclass's getNaviView. Each override calls the superclass method first and then the matching
 * NaviView method. Every forward is skipped while getNaviView returns null. onRestoreInstanceState
 * only calls super and passes nothing to the view.
 */
package com.meituan.sankuai.navisdk_playback.base;

import android.app.Activity;
import android.os.Bundle;

import com.meituan.sankuai.navisdk_ui.NaviView;

/**
 * naviView生命周期管理
 */
public abstract class LifecycleNaviActivity extends Activity {
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getNaviView() != null) {
            getNaviView().onDestroy();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (getNaviView() != null) {
            getNaviView().onLowMemory();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (getNaviView() != null) {
            getNaviView().onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getNaviView() != null) {
            getNaviView().onResume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (getNaviView() != null) {
            getNaviView().onSaveInstanceState(bundle);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (getNaviView() != null) {
            getNaviView().onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (getNaviView() != null) {
            getNaviView().onStop();
        }
    }

    /**
     * Called again on every callback rather than cached, so a subclass may assign its view after
     * the activity is created.
     */
    protected abstract NaviView getNaviView();
}
