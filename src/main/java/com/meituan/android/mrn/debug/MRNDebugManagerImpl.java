/*
 * Implements IDebugManager by forwarding each call to the package's debug helpers: MRNDebugKit for
 * the floating button, MRNDebugUtils and MRNTestUtils for pages and bundle versions, and
 * MRNAutoTestUtils for test setup. The Context given to the constructor backs init and the two
 * stored switches. init wires up dev support, the debug bundle manager, the container listeners,
 * the two caches and Flipper. The FMP view methods pair up through the monitor's debugView field,
 * which attach sets and detach clears.
 */
package com.meituan.android.mrn.debug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.devsupport.MRNDevSupportManagerImpl;
import com.meituan.android.mrn.common.MRNCIPStorageCenter;
import com.meituan.android.mrn.container.MRNSceneCompatDelegate;
import com.meituan.android.mrn.debug.interfaces.IDebugManager;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.monitor.FsRenderTimeMonitor;
import com.meituan.android.mrn.utils.BabelUtil;
import com.meituan.hotel.android.hplus.diagnoseTool.MRNDiagnoseReport;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;

import rx.Observable;

@Keep
public class MRNDebugManagerImpl implements IDebugManager {
    /**
     * May be null. The two stored-switch getters then return null or false without reading
     * storage.
     */
    private Context context;
    public MRNDebugManagerImpl(Context cxt){
        this.context = cxt;
    }

    @Override
    public void init() {
        // Turns on the MRN dev support manager, creates the debug bundle manager, registers
        // MRNDebugManager's listeners, fills the bundle lock and host caches, and starts Flipper.
        MRNDevSupportManagerImpl.enableMRNDevSupportManagerImpl();
        MRNDebugBundleManager.getInstance(context);
        MRNDebugManager.init(context);
        BundleDebugInfoStore.instance.initCache(context);
        BundleDebugServerHostManager.instance.initCache(context);
        //启动flipper服务
        FlipperUtils.initFlipper(context);
    }


    @Override
    public boolean isEnableGlobalBundleDebugHost(String bundleName){
        // Only the "rn_mrn_mrn-debug" bundle uses the global host, and only while that host is
        // enabled.
        return "rn_mrn_mrn-debug".equals(bundleName)
                && BundleDebugServerHostManager.instance.isGlobalHostEnabled();
    }

    @Override
    public String getDebugServerHost(String bundleName){
        return BundleDebugServerHostManager.instance.resolveHost(bundleName);
    }

    @Override
    public String getDefaultDebugHost(){
        return BundleDebugServerHostManager.instance.getDebugHttpHost();
    }

    @Override
    public String getServerComponentName(){
        if (context == null){
            return null;
        }
        // Returns the stored component name, or an empty string when none is stored.
        return MRNCIPStorageCenter.getString2(context, "mrn_server_component", "");
    }

    @Override
    public boolean disableEngineReuse(){
        if (context == null){
            return false;
        }
        return MRNCIPStorageCenter.getBoolean2(context, "mrn_disable_engine_reuse", false);
    }

    @Override
    public boolean isDebugLocked(String bundleName, String protocolVersion) {
        // Empty names or versions are never locked. Otherwise a bundle counts as locked if the
        // auto-test set holds it or its stored lock info is enabled.
        if (TextUtils.isEmpty(bundleName) || TextUtils.isEmpty(protocolVersion)) {
            return false;
        }
        if (MRNAutoTestUtils.containsBundle(bundleName, protocolVersion)) {
            return true;
        }
        return isBundleLocked(bundleName, protocolVersion);
    }

    @Override
    public boolean isBundleLocked(String bundleName, String protocolVersion) {
        boolean locked = false;
        // Any Throwable from the lookup is logged and treated as unlocked.
        try {
            locked = BundleDebugInfoStore.instance.getInfo(bundleName, protocolVersion).getEnabled();
        } catch (Throwable e) {
            BabelUtil.logError("[MRNBundle@isLocked]", e);
        }
        return locked;
    }

    @Override
    public void openDebugKit(MRNSceneCompatDelegate delegate){
        MRNDebugKit.openDebugKit(delegate);
    }

    @Override
    public void closeDebugKit(MRNSceneCompatDelegate delegate){
        MRNDebugKit.closeDebugKit(delegate);
    }

    @Override
    public void reportPageBundleInfoQA(ReactInstanceManager manager){
        MRNAutoTestUtils.reportLoadedBundles(manager);
    }

    @Override
    public void startDebugPage(Context context){
        MRNDebugUtils.openDebugPageForContext(context);
    }

    @Override
    public void jumpByUrl(Context context, Class<? extends Activity> clazz, String mrnUrl, Map<String, Object> bundleMap) throws JSONException, IOException{
        MRNDebugUtils.loadDebugConfigFromServer(context, clazz, mrnUrl, bundleMap);
    }

    @Override
    public void addDebug(Context context, Intent intent){
        MRNAutoTestUtils.applyTestEnv(context, intent);
    }

    @Override
    public void attachFmpView(Activity activity, FsRenderTimeMonitor monitor){
        if(activity == null || monitor == null) return;
        // The view is stored on the monitor so detachFmpView can find it. It is pinned top-left on
        // the decor view and given the monitor's start time.
        MRNFmpDebugView debugView = new MRNFmpDebugView(activity);
        monitor.debugView = debugView;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        ((ViewGroup)activity.getWindow().getDecorView()).addView(debugView, layoutParams);
        debugView.startFlashing();
        debugView.setStartTime(monitor.getStartTime());
    }

    @Override
    public void detachFmpView(Activity activity, FsRenderTimeMonitor monitor){
        if(activity == null || monitor == null) return;
        // Without a view from attachFmpView this returns early, so a second detach does nothing.
        if (!(monitor.debugView instanceof MRNFmpDebugView)) {
            return;
        }
        MRNFmpDebugView debugView = (MRNFmpDebugView) monitor.debugView;
        // The diagnose report is submitted before the view is removed and stopped. The field is
        // cleared last.
        MRNDiagnoseReport.getInstance().submit();
        ((ViewGroup)activity.getWindow().getDecorView()).removeView(debugView);
        debugView.stopFlashing();
        monitor.debugView = null;
    }

    @Override
    public void lockSpecifiedBundle(String bundleName, String protocolVersion, String host){
        MRNTestUtils.getSpecifiedBundle(bundleName, protocolVersion, host);
    }

    @Override
    public Observable<MRNBundle> lockSpecifiedBundleR(String bundleName, String protocolVersion, String host){
        // Returns the fetch Observable, so the caller decides how to subscribe and handle its
        // result or error.
        return MRNTestUtils.getSpecifiedBundle(bundleName, protocolVersion, host);
    }
}
