package com.dianping.nvtunnelkit.kit;

public interface ITunnelLifecycle {


    /**
     * 隧道状态回调
     * <p>
     * 隧道是否可用
     *
     * @param isAvailable - true 可用 ， false不可用
     */
    void onStateChanged(boolean isAvailable);

    /**
     * The raising side of state changes, which forwards each change to the listener given to
     * setTunnelLifecycle.
     */
    interface Dispatcher{
        void onTunnelStateChanged(boolean isAvailable);
        void setTunnelLifecycle(ITunnelLifecycle listener);
    }


}
