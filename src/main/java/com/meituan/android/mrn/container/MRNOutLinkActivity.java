/*
 * Activity for pages opened from outside links. It adds back-key behaviour driven by URL query
 * parameters and remote switches. onCreate applies the ROM fix, turns off the enter animation, and
 * stamps a trace id and creation time into the intent before the base setup, then resets the PV
 * page name to a shared group. On back press, the key is ignored while loading if mrn_loadingBack
 * is false. If mrn_backRoute is true, the user is sent to an activity named in manifest meta-data.
 * Otherwise the default back runs. Both parameters are read once from the intent's data URI and
 * cached.
 */
package com.meituan.android.mrn.container;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.common.logging.FLog;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.mrn.config.MRNCommonConfig;
import com.meituan.android.mrn.config.horn.MRNIndexReportConfig;
import com.meituan.android.mrn.utils.MRNRomFixUtils;
import com.meituan.metrics.util.TimeUtil;

public class MRNOutLinkActivity extends MRNBaseActivity {

    protected static final String LOADING_BACK_PARAM = "mrn_loadingBack";

    protected static final String BACK_ROUTE_PARAM = "mrn_backRoute";

    protected static final String TRACE_EXTRA_KEY = "outlink_trace";

    protected static final String TRACE_PREFIX = "outlink_";

    protected static final String PAGE_GROUP_NAME = "c_group_lwrsfz8y";

    private static final String TAG = "MRNOutLinkActivity";

    private static final String BACK_ROUTE_CLASS_NAME_KEY = "outlink.back.route.page.className";

    /**
     * Fixed at construction, for example "outlink_" followed by the current epoch milliseconds.
     */
    private final String traceId = TRACE_PREFIX + System.currentTimeMillis();

    private final long instanceCreateTime = TimeUtil.elapsedTimeMillis();

    // 缓存 mrn_loadingBack 参数值
    protected Boolean loadingBack;

    // 缓存 mrn_backRoute 参数值
    protected Boolean backRoute;

    /**
     * 是否跳转到其它页面，而不是直接back
     */
    private boolean backToOtherPage() {
        // The redirect needs both the mrn_backRoute URL parameter and the remote switch.
        if (isBackRoute() && MRNCommonConfig.getInstance().isMrnOutLinkBackToOtherPageEnabled()) {
            try {
                // If this activity declares no meta-data, metaData is null and the resulting
                // exception is caught. The method then returns false and normal back handling
                // runs.
                ActivityInfo info = this.getPackageManager().getActivityInfo(new ComponentName(this, MRNOutLinkActivity.class), PackageManager.GET_META_DATA);
                String classpath = info.metaData.getString(BACK_ROUTE_CLASS_NAME_KEY);
                FLog.i(TAG, "backToOtherPage: " + classpath);
                if (TextUtils.isEmpty(classpath)) {
                    return false;
                }
                //如果backRoute=true，就按配置返回指定页面
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setClassName(this, classpath);
                // The target opens with NEW_TASK and CLEAR_TOP, and this activity finishes, so
                // back does not return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private void initTrace() {
        // 生成一个追踪ID
        Intent intent = this.getIntent();
        if (intent == null) {
            intent = new Intent();
            this.setIntent(intent);
        }
        // A trace id passed in by the caller is kept. A new one is added only when missing.
        if(TextUtils.isEmpty(intent.getStringExtra(TRACE_EXTRA_KEY))) {
            intent.putExtra(TRACE_EXTRA_KEY, traceId);
        }
        // Unlike the trace id, the creation time is always overwritten with this instance's value.
        intent.putExtra("mrn_page_new_instance_time", instanceCreateTime);
    }

    private void resetPageName() {
        // out_link 里 pv 的 gc_id 需要统一处理
        String group = PAGE_GROUP_NAME;
        Statistics.resetPageName(AppUtil.generatePageInfoKey(this), group);
    }

    /**
     * 当mrn_loadingBack=false且页面处于loading中，忽略返回键。
     */
    protected boolean canBackWhileLoading() {
        if (MRNCommonConfig.getInstance().isMrnLoadingBackEnabled()) {
            View loadingUI = this.getProgressView();
            // Back is blocked only when three things hold: the remote switch is on,
            // mrn_loadingBack is false, and the progress view is visible.
            if (!isLoadingBack() && loadingUI != null && loadingUI.getVisibility() == View.VISIBLE) {
                FLog.i(TAG, "out_link 已经屏蔽返回键，原因是：mrn_loadingBack=false且处于loading");
                return false;
            }
        }
        return true;
    }

    /**
     * 获取 out_link 路由中的 ‘mrn_backRoute’ 参数
     */
    protected boolean isBackRoute() {
        //如果存在缓存的backRoute，则直接返回
        if (null != backRoute) {
            return backRoute;
        }
        Intent intent = this.getIntent();
        // Without a URI this returns false and caches nothing, so the URI is checked again on the
        // next call.
        if (intent != null && intent.getData() != null) {
            Uri uri = intent.getData();
            //如果backRoute参数未设置，默认为false
            backRoute = uri.getBooleanQueryParameter(BACK_ROUTE_PARAM, false);
            return backRoute;
        }
        return false;
    }

    /**
     * 获取 out_link 路由中的 ‘mrn_loadingBack’ 参数
     */
    protected boolean isLoadingBack() {
        //如果存在缓存的loadingBack，则直接返回
        if (null != loadingBack) {
            return loadingBack;
        }
        Intent intent = this.getIntent();
        if (intent != null && intent.getData() != null) {
            Uri uri = intent.getData();
            //如果loadingBack参数未设置，默认为true
            loadingBack = uri.getBooleanQueryParameter(LOADING_BACK_PARAM, true);
            return loadingBack;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // The loading check runs first, so a blocked back press never reaches the redirect.
        if (!canBackWhileLoading()) {
            return;
        }
        if (backToOtherPage()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        MRNRomFixUtils.applyRomFix(this);
        //移除 slide-in 动画
        overridePendingTransition(0, 0);
        initTrace();
        // initTrace runs before super.onCreate, so the trace extras are already in the intent when
        // the base activity's onCreate reads it.
        super.onCreate(savedInstanceState);
        resetPageName();
    }

    @Override
    protected boolean needAutoPVPD() {
        // Automatic PV/PD reporting follows the remote index-report switch.
        return MRNIndexReportConfig.getInstance().isAutoPVPDEnabled();
    }


}
