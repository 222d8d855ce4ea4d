/*
 * Delays each request by a stored number of seconds before it proceeds, simulating a slow network.
 * The enable flag and delay are read from CIP storage at construction, and the interceptor
 * registers itself as a storage change listener so later edits to either key are reloaded without
 * rebuilding it.
 */
package com.sankuai.meituan.kernel.net.nvnetwork;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.RxInterceptor;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.cipstorage.CIPStorageConfig;
import com.meituan.android.cipstorage.ICIPStorageChangeListener;
import com.sankuai.meituan.kernel.net.base.NetAnalyseInfoSingleton;
import com.sankuai.meituan.kernel.net.utils.StorageUtil;

import rx.Observable;

public class NVSimuNetTimeoutIntercceptor implements RxInterceptor, ICIPStorageChangeListener {

    private static final String ENABLE_KEY = "enable_simulate_network_timeout";
    private static final String TIMEOUT_KEY = "simulate_network_timeout_value";
    /**
     * Defaults keep the delay off until storage says otherwise; both the flag and a positive value
     * are needed for any delay.
     */
    private boolean simulateTimeoutEnabled = false;
    private int simulateTimeoutValue = 0;

    public NVSimuNetTimeoutIntercceptor() {
        CIPStorageCenter storageCenter = StorageUtil.getStorageCenter(NetAnalyseInfoSingleton.getApplication());
        storageCenter.registerCIPStorageChangeListener(this);
        loadEnabled(storageCenter);
        loadTimeoutValue(storageCenter);
    }

    @Override
    public void onStorageOpened(String s, CIPStorageConfig cipStorageConfig) {

    }

    @Override
    public void onKeyChanged(String name, CIPStorageConfig config, String key) {
        // Reloads from the storage named in the callback rather than the one used at construction;
        // keys other than the two handled here are ignored.
        CIPStorageCenter storageCenter = CIPStorageCenter.instance(NetAnalyseInfoSingleton.getApplication(), name);
        if (NVSimuNetTimeoutIntercceptor.ENABLE_KEY.equals(key)) {
            loadEnabled(storageCenter);
        } else if (NVSimuNetTimeoutIntercceptor.TIMEOUT_KEY.equals(key)) {
            loadTimeoutValue(storageCenter);
        }
    }

    @Override
    public Observable<Response> intercept(RxChain chain) {
        Request request = chain.request();
        if (simulateTimeoutEnabled && simulateTimeoutValue > 0) {
            try {
                // The sleep blocks the thread calling intercept before the request proceeds; a
                // stored value of 5 pauses 5000 ms.
                Thread.sleep(simulateTimeoutValue * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return chain.proceed(request);
    }

    private void loadEnabled(CIPStorageCenter storageCenter) {
        if (storageCenter != null) {
            simulateTimeoutEnabled = storageCenter.getBoolean(NVSimuNetTimeoutIntercceptor.ENABLE_KEY, false);
        }
    }

    private void loadTimeoutValue(CIPStorageCenter storageCenter) {
        if (storageCenter != null) {
            simulateTimeoutValue = storageCenter.getInteger(NVSimuNetTimeoutIntercceptor.TIMEOUT_KEY, 0);
        }
    }
}
