/*
 * Drives the navigation SDK through a single instance. init queues listeners on the main thread
 * and starts the Navigator once, recording progress in mInitStatus. The SDK callback then notifies
 * and drops every queued listener. calculateRoute and both start methods do nothing until the
 * status is INIT_ED. A route calculation installs a self-removing navigation listener that
 * forwards the result. Starting navigation sends a view intent for the navigation scheme carrying
 * the parameters as JSON. Riding routes also push bike info to the Navigator before either action.
 */
package com.sankuai.saas.foundation.navi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.meituan.android.loader.impl.DynLoaderInit;
import com.meituan.android.loader.impl.DynParamsProvider;
import com.meituan.met.mercury.load.core.DDLoaderManager;
import com.meituan.met.mercury.load.core.LoaderEnvironment;
import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.interfaces.DefaultNavigationListener;
import com.meituan.sankuai.navisdk.api.inside.interfaces.INavigationListener;
import com.meituan.sankuai.navisdk.api.inside.model.BikeInfo;
import com.meituan.sankuai.navisdk.api.inside.model.CalcRouteOptions;
import com.meituan.sankuai.navisdk.api.inside.model.CalcRouteResult;
import com.meituan.sankuai.navisdk.api.inside.model.StartNaviParams;
import com.meituan.sankuai.navisdk.shadow.api.IActionResultListener;
import com.meituan.sankuai.navisdk.tbt.model.constant.NaviRouteMode;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.account.AccountService;
import com.sankuai.saas.foundation.navi.models.BaseModel;
import com.sankuai.saas.foundation.navi.models.BaseNaviModel;
import com.sankuai.saas.foundation.navi.models.CustomNaviModel;
import com.sankuai.saas.foundation.navi.models.InitStatus;
import com.sankuai.saas.foundation.navi.models.SDKNaviModel;
import com.sankuai.saas.foundation.navi.settings.NaviInfoProvider;
import com.sankuai.saas.foundation.navi.settings.NaviSettings;
import com.sankuai.saas.foundation.navi.utils.LogUtil;
import com.sankuai.saas.foundation.navi.utils.NaviUtil;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class NaviManager {

    private INavigationListener mCalculateRouteListener;
    /**
     * Moves from UN_INIT to INIT_ING, then to INIT_ED or INIT_FAIL. INIT_FAIL lets a later init
     * start over.
     */
    private InitStatus mInitStatus = InitStatus.UN_INIT;
    /**
     * Listeners waiting on the current attempt. init adds to it only inside a main-looper post,
     * and each outcome empties it.
     */
    private final List<IInitListener> mInitListenerList = new ArrayList<>();

    /**
     * Package-private, so outside code reaches the instance through getInstance.
     */
    NaviManager() {

    }

    private long getUserID() {
        return BundlePlatform.getService(AccountService.class).getUserId();
    }

    /**
     * Sets up the dynamic loaders. DDLoaderManager gets an environment built from build type,
     * UUID, user id, version code and beta flag. DynLoaderInit gets matching parameters and is
     * started last.
     */
    private void initDynLoader() {
        LogUtil.log("初始化 DDLoaderManager");
        DDLoaderManager.init(SaContext.getContext(), new LoaderEnvironment() {

            @Override
            protected String getChannel() {
                return SaContext.getBuildType();
            }

            @Override
            protected String getUuid() {
                return SaContext.getUuidAndReportIfEmpty();
            }

            @Override
            protected String getUserId() {
                return String.valueOf(getUserID());
            }

            @Override
            protected int getMobileAppId() {
                return SaContext.getVersionCode();
            }

            @Override
            public boolean enableDebug() {
                return SaContext.isBeta();
            }
        });

        LogUtil.log("初始化 DynLoader");
        DynLoaderInit.init(SaContext.getContext(), new DynParamsProvider() {
            @Override
            public String getUUID(Context context) {
                return SaContext.getUuidAndReportIfEmpty();
            }

            @Override
            public String getChannel(Context context) {
                return SaContext.getBuildType();
            }

            @Override
            public String getVersionName(Context context) {
                return SaContext.getEffectiveVersionName();
            }

            @Override
            public long getUserID(Context context) {
                // Qualified call, because this anonymous class declares its own getUserID(Context)
                // that would otherwise shadow the outer method.
                return NaviManager.this.getUserID();
            }

        });

        DynLoaderInit.start();
    }

    private void initNavigator() {
        // One listener serves the single Navigator.init call. Each outcome sets the status before
        // notifying, then removes each waiter as it is called, leaving the list empty for the next
        // attempt.
        IActionResultListener actionResultListener = new IActionResultListener() {
            @Override
            public void onSuccess() {
                LogUtil.log("导航初始化成功");
                mInitStatus = InitStatus.INIT_ED;
                // Iterator.remove drains the list while walking it without a
                // ConcurrentModificationException.
                Iterator<IInitListener> iterator = mInitListenerList.iterator();
                while (iterator.hasNext()) {
                    IInitListener listener = iterator.next();
                    listener.onSuccess();
                    iterator.remove();
                }
            }

            @Override
            public void onFailure(String s) {
                LogUtil.report("initNavigatorFail", "导航初始化失败:" + s);
                // Marking INIT_FAIL lets the next init call retry instead of waiting forever.
                mInitStatus = InitStatus.INIT_FAIL;
                Iterator<IInitListener> iterator = mInitListenerList.iterator();
                while (iterator.hasNext()) {
                    IInitListener listener = iterator.next();
                    listener.onFailure("导航模块初始化失败:" + s);
                    iterator.remove();
                }
            }
        };

        // The provider is built from the device UUID.
        NaviInfoProvider naviInfoProvider = new NaviInfoProvider(SaContext.getUuidAndReportIfEmpty());

        NaviSettings naviSettings = new NaviSettings();

        Navigator.getInstance().init(SaContext.getContext(), naviInfoProvider, naviSettings, actionResultListener);
    }

    private void setAdditionalParamsIfNeed(BaseModel model) {
        // Only riding modes carry extra data. The model's bike type is set on the Navigator
        // singleton before the route or navigation request uses it.
        if (NaviRouteMode.isRiding(model.getRouteMode())) {
            BikeInfo info = new BikeInfo();
            info.setBikeType(model.getBikeType());
            Navigator.getInstance().setBikeInfo(info);
        }
    }

    /**
     * Asks the Navigator to download its native libraries for the app version code, reporting
     * through the given listener.
     */
    private void startDownloadSo(final IActionResultListener listener) {
        LogUtil.log("导航下载so");
        Navigator.getInstance().downloadSo(SaContext.getContext(), SaContext.getVersionCode(), listener);
    }

    private void startNavigate(StartNaviParams startNaviParams, BaseNaviModel model) {
        // Before INIT_ED the request is only logged and dropped, and the caller is not told.
        if (mInitStatus != InitStatus.INIT_ED) {
            LogUtil.log("导航初始化未完成");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constant.NavigationUrl));
        // Restricting the package keeps the navigation-scheme intent inside this app.
        intent.setPackage(SaContext.getContext().getPackageName());
        // The SDK parameters travel as a JSON string under START_NAVI_PARAMS.
        intent.putExtra("START_NAVI_PARAMS", startNaviParams.toGsonString());
        // NEW_TASK lets the launch work even if SaContext's context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Bike info is set before the launch is posted, so it is in place when the page opens.
        setAdditionalParamsIfNeed(model);// 设置其他参数
        Handler handler = new Handler(Looper.getMainLooper());
        // The launch is posted to the main looper, so this method returns before the activity
        // starts. A SecurityException is reported rather than thrown.
        handler.post(() -> {
            try {
                SaContext.getContext().startActivity(intent);
            } catch (SecurityException e) {
                LogUtil.report("startNaviActivityFail", "打开导航页失败");
            }
        });
    }

    public void calculateRoute(BaseModel model, ICalcRouteListener actionListener) {
        // Same gate as startNavigate: the call is dropped and the listener is never called.
        if (mInitStatus != InitStatus.INIT_ED) {
            LogUtil.log("导航初始化未完成");
            return;
        }
        // The field holds the latest wrapper. Each wrapper removes itself when
        // its own callback fires, and a null actionListener is allowed.
        mCalculateRouteListener = new DefaultNavigationListener() {
            @Override
            public void onCalculateRouteSuccess(@NotNull CalcRouteResult result) {
                Navigator.getInstance().removeNavigationListener(this);
                if (actionListener != null) {
                    actionListener.onCalculateRouteSuccess(result);
                }
            }

            @Override
            public void onCalculateRouteError(@NotNull CalcRouteResult result) {
                Navigator.getInstance().removeNavigationListener(this);
                if (actionListener != null) {
                    actionListener.onCalculateRouteError(result);
                }
            }
        };
        // The wrapper is registered before the request is issued, so a result cannot arrive with
        // no listener attached.
        Navigator.getInstance().addNavigationListener(mCalculateRouteListener);
        CalcRouteOptions routeOptions = NaviUtil.toCalcRouteParams(model);
        // Bike info for riding routes must be set before the calculateRoute request below.
        setAdditionalParamsIfNeed(model);
        Navigator.getInstance().calculateRoute(NaviUtil.toNaviRouteNode(model.getStartPoint()), NaviUtil.toNaviRouteNode(model.getEndPoint()), null, routeOptions);
    }

    /**
     * Converts the custom route model to SDK parameters. The result is dropped like the others if
     * init has not finished.
     */
    public void startNavigateWithCustomRoute(CustomNaviModel model) {
        StartNaviParams params = NaviUtil.toCustomNaviParams(model);
        startNavigate(params, model);
    }

    /**
     * Same flow as the custom route, but the parameters come from the SDK route model.
     */
    public void startNavigateWithSDKRoute(SDKNaviModel model) {
        StartNaviParams params = NaviUtil.toSDKNaviParams(model);
        startNavigate(params, model);
    }

    /**
     * The holder class creates the instance on first use, and JVM class initialization runs that
     * only once.
     */
    public static NaviManager getInstance() {
        return InnerHolder.INSTANCE;
    }

    /**
     * All work happens in a main-looper post, so the listener is never called before this method
     * returns.
     */
    public void init(IInitListener listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            // Adding first means whichever branch follows also notifies this listener.
            mInitListenerList.add(listener);
            // A failed attempt is retried just like a first call.
            if (mInitStatus == InitStatus.UN_INIT || mInitStatus == InitStatus.INIT_FAIL) {
                mInitStatus = InitStatus.INIT_ING;
                LogUtil.log("初始化导航");
                initNavigator();
            } else {
                // While INIT_ING, the listener stays queued until the pending SDK callback drains
                // the list.
                if (mInitStatus == InitStatus.INIT_ING) {
                    LogUtil.log("导航初始化过程中");
                } else if (mInitStatus == InitStatus.INIT_ED) {
                    Iterator<IInitListener> iterator = mInitListenerList.iterator();
                    while (iterator.hasNext()) {
                        IInitListener inListener = iterator.next();
                        inListener.onSuccess();
                        iterator.remove();
                    }
                    LogUtil.log("导航已初始化");
                }
            }
        });
    }

    private static class InnerHolder {
        private static final NaviManager INSTANCE = new NaviManager();
    }

}
