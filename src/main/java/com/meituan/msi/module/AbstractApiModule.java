package com.meituan.msi.module;

import android.content.Context;

import androidx.annotation.NonNull;

import com.meituan.msi.bean.MsiContext;
import com.meituan.msi.dispather.IMsiDispatcher;
import com.meituan.msi.util.MsiHornConfig;
import com.meituan.msi.util.ParamChekUtil;

/**
 * @Description 抽象类，可简化api模块开发。
 */
public abstract class AbstractApiModule implements ApiModule {

    /**
     * 下发事件
     *
     * @param eventName 根据 on + api模块名 + 事件名 组装,如onAccelerometerChange。
     * @param data      事件内容
     */
    public void dispatchEvent(String eventName, @NonNull Object data) {
        // Events are dropped before initialize supplies a dispatcher, and whenever the module is
        // disabled.
        if (dispatcher != null && isEnabled()) {
            dispatcher.dispatchInner(eventName, ParamChekUtil.checkParam(data));
        }
    }

    private MsiContext msiContext;

    private IMsiDispatcher dispatcher;

    @Override
    public void initialize(Context context, IMsiDispatcher dispatcher) {
        this.dispatcher = dispatcher;
        if (isEnabled()) {
            // msiContext is still null here unless setMsiContext ran before initialize.
            onInitialize(context, msiContext);
        }
    }

    /**
     * 通过dispatcher直接发送事件
     *
     * @param eventName 事件名
     * @param data      参数内容
     */
    public void dispatch(@NonNull String eventName, @NonNull Object data) {
        if (dispatcher != null && isEnabled()) {
            dispatcher.sendSimpleEvent(eventName, data);
        }
    }

    /**
     * 灰度开关
     */
    protected boolean isEnabled() {
        // A module whose key is on the config's event blacklist is off.
        // Then onInitialize never runs and no events are sent.
        return !MsiHornConfig.getConfig().isBlackListed(getHornKey());
    }

    protected abstract String getHornKey();

    @Override
    public void release(Context context) {
        // Runs even when the module is disabled, so onRelease can come without a matching
        // onInitialize.
        onRelease(context, msiContext);
    }

    @Override
    public void setMsiContext(MsiContext msiContext) {
        this.msiContext = msiContext;
    }

    public MsiContext getMsiContext() {
        return msiContext;
    }

    /**
     * 实例化后执行
     */
    protected abstract void onInitialize(Context android, MsiContext msiContext);

    protected abstract void onRelease(Context android, MsiContext msiContext);
}
