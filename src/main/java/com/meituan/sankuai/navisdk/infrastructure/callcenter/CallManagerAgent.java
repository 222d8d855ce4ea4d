package com.meituan.sankuai.navisdk.infrastructure.callcenter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.shild.BaseAgent;
import com.meituan.sankuai.navisdk.utils.SafeUtil;
import com.sankuai.andytools.LogUtils;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 简化接口调用，防止多次调用造成的外部持有内部接口后，在view销毁的回调中没有清除导致的内存泄露。
 * 同时减少内部模块之间耦合状态。
 * <p>
 * 关于使用时机：
 * 仅仅是替代传递给内部模块的键入 callManager，这样就可以做到统一，在 view 销毁时，同时清除注册在其中的对象
 * 而其原有 api 使用方式不变。
 * 关于其还作为 AgentBase 的原因也是这样的，保证在 view 销毁时，未销毁的对象同时做销毁剔除处理。减少泄露风险。
 * 同时又不丧失其功能。
 * <p>
 * 关于声明周期的对齐：
 * 1、该对象生于 view，所以 agentBase 的 onDestroy 方法由 view 调用。
 * 2、origin 的 view 常与其相同。
 * 3、origin 的生命周期应该依靠自身 view，而通用管理模块不会去调用 origin 的 onDestroy 方法。从而就在 origin 上消除了 registry 中的对象。
 * 4、view 最终会被 Activity，AlphaFragment 等的调用到 onDestroy。
 * 5、view 是由触发源生成的持有的。
 * 6、所以 agentBase 销毁，origin 也就销毁，registry 中的对象从 origin 中移除。生命周期持续对齐。
 * <p>
 * 使用的不当结果：
 * 1、如果使用后不销毁，registry 中的对象依旧在 origin 中被强引用，造成触发源（大部分情况是 Activity）的内存泄露。
 */
public final class CallManagerAgent extends BaseAgent implements ICallManager {

    private String tag = "CallManagerAgent";
    private ICallManager origin;
    private final Map<Class<?>, Object> registry = new ConcurrentHashMap<>();

    public CallManagerAgent(AgentManager agentManager, View view, @NonNull ICallManager in) {
        super(agentManager, view);
        // Follows getCallManager() through nested agents, so origin is the first manager that is
        // not a CallManagerAgent. A null in ends the walk with origin null.
        ICallManager out = in;
        //寻根溯源，为兼容原有逻辑，可以给多个 CallManager
        while (out != null) {
            if (!(out instanceof CallManagerAgent)) {
                break;
            }
            if (out instanceof CallManagerAgent) {
                out = ((CallManagerAgent) out).getCallManager();
            }
        }
        origin = out;
        tag = "CallManagerAgent";
        LogUtils.logInfo("CallManagerAgent", "⚠️CallManagerAgent() " + "origin = [" + origin + "], in = [" + in + "]");
    }

    @Override
    public <T> void register(Class<T> classType, T item) {
        LogUtils.logInfo(tag,"⚠️register() " + "called with: classType = [" + classType + "], item = [" + item + "]");
        // Registers in origin for lookups and records the item locally, so onDestroy can remove
        // exactly what this agent added.
        origin.register(classType, item);
        this.registry.put(classType, item);// always put into registry
    }

    @Override
    public synchronized void onDestroy() {
        LogUtils.logInfo(tag,"⚠️onDestroy() " + "remove " + registry.size() + " " + registry);
        LogUtils.logInfo(tag,"⚠️onDestroy() " + "OriginCallManager " + origin);
        for (Object value : registry.values()) {
            // move the objects which made in this host view
            origin.unregister(value);
        }
        registry.clear();
        LogUtils.logInfo(tag,"⚠️onDestroy() afterRemove" + origin);

    }

    @Override
    public synchronized void clear() {
        origin.clear();
    }

    @Override
    public <T> void unregister(T item) {
        // Always forwarded to origin. The local record is then dropped for the first matching
        // entry only.
        LogUtils.logInfo(tag,"⚠️unregister() " + "called with: item = [" + item + "]");
        origin.unregister(item);
        if (item == null) return;
        Set<Map.Entry<Class<?>, Object>> entrySet = registry.entrySet();
        for (Map.Entry<Class<?>, Object> entry : entrySet) {
            if (entry != null && SafeUtil.safeEquals(entry.getValue(), item)) {
                registry.remove(entry.getKey());
                return;
            }
        }
    }

    @Override
    @Nullable
    public <T> T get(Class<T> classType) {
        // Lookups read origin, so items registered by other agents are visible too.
        return origin.get(classType);
    }

    @Override
    @NonNull
    public final ICallManager getCallManager() {
        return origin;
    }

    /**
     * Replaces origin without unregistering the recorded items from the old one.
     */
    public void setOrigin(ICallManager origin) {
        this.origin = origin;
    }
}
