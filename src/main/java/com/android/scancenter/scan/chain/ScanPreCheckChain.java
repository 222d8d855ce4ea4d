/*
 * Runs a list of interceptors in order by handing each one a fresh chain whose index is one
 * higher; an interceptor continues by calling proceed on that chain. Every chain instance shares
 * the same list, context, callback, setting and token, so nothing else is carried between steps.
 * Once the index reaches the list size, proceed returns true, so an empty list passes at once.
 */
package com.android.scancenter.scan.chain;

import android.content.Context;

import androidx.annotation.NonNull;

import com.android.scancenter.scan.callback.BleScanCallback;
import com.android.scancenter.scan.setting.ScanSetting;
import com.meituan.android.privacy.interfaces.MtBluetoothAdapter;
import com.meituan.android.privacy.interfaces.Privacy;

import java.util.List;

/**
 * 蓝牙扫描前置处理链
 * 实现责任链模式，依次执行扫描操作前需要的一系列检查和验证。
 */
public class ScanPreCheckChain implements ScanPreInterceptor.Chain{
    /**
     * Position of the interceptor that proceed runs next; each step gets a new chain rather than
     * advancing this value.
     */
    private final int index;

    private MtBluetoothAdapter adapter;

    private final List<ScanPreInterceptor> interceptors;

    @NonNull
    private final Context context;

    private final BleScanCallback callback;

    private final ScanSetting setting;

    private final String token;


    /**
     * Uses the fixed token lib-blescan in place of a caller-supplied one.
     */
    @Deprecated
    public ScanPreCheckChain(int index, List<ScanPreInterceptor> interceptors, @NonNull Context context, BleScanCallback callback, ScanSetting setting) {
        this.index = index;
        this.interceptors = interceptors;
        this.context = context;
        this.callback = callback;
        this.setting = setting;
        this.token = "lib-blescan";
    }

    public ScanPreCheckChain(int index, List<ScanPreInterceptor> interceptors, @NonNull Context context, BleScanCallback callback, ScanSetting setting, String token) {
        this.index = index;
        this.interceptors = interceptors;
        this.context = context;
        this.callback = callback;
        this.setting = setting;
        this.token = token;
    }

    /**
     * 继续处理检查链
     * 执行下一个检查器，如果当前是最后一个检查器则完成处理链
     * @return 所有检查通过返回true，否则返回false
     */
    @Override
    public boolean proceed() {
        if (index < interceptors.size()) {
            // 创建下一个处理链
            ScanPreCheckChain next = new ScanPreCheckChain(index + 1, interceptors, context, callback, setting, getToken());
            // 处理当前拦截器
            return interceptors.get(index).intercept(next);
        }
        return true;
    }

    @Override
    public MtBluetoothAdapter getAdapter() {
        // Without a cached adapter this asks Privacy with the chain's token; the result is not
        // stored, so later calls ask again.
        if (adapter != null) return adapter;

        return Privacy.createBluetoothAdapter(token);
    }

    @NonNull
    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public BleScanCallback getCallback() {
        return callback;
    }

    @Override
    public ScanSetting getSetting() {
        return setting;
    }

    @Override
    public String getToken() {
        return token;
    }
}
