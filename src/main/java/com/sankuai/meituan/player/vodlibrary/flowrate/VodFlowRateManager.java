/*
 * Process-wide singleton that fans out per-video traffic reports to registered listeners.
 * reportFlowRate copies a DownloadInfo's cache key and downloaded byte count into a bean and
 * passes it to every listener synchronously, on the caller's thread and in registration order.
 */
package com.sankuai.meituan.player.vodlibrary.flowrate;

import com.sankuai.meituan.player.vodlibrary.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

public class VodFlowRateManager {

    private static volatile VodFlowRateManager instance;
    /**
     * Duplicates are allowed: a listener added twice is notified twice, and removeListener removes
     * only one occurrence.
     */
    public List<OnFlowRateListener> listeners = new ArrayList<>();
    private VodFlowRateManager() {

    }

    public static VodFlowRateManager getInstance() {
        if (instance == null) {
            synchronized (VodFlowRateManager.class) {
                if (instance == null) {
                    instance = new VodFlowRateManager();
                }
            }
        }
        return instance;
    }

    /**
     * 通知所有监听者
     */
    private synchronized void notifyListeners(VodFlowRateBean event) {
        if(listeners.size()==0) return;
        // Iterates a copy, so a listener may add or remove listeners during its callback without a
        // ConcurrentModificationException; the lock is reentrant for the same thread.
        for (OnFlowRateListener listener : new ArrayList<>(listeners)) {
            listener.onFlowRate(event);
        }
    }

    public void reportFlowRate(DownloadInfo info, String scene, boolean isP2p) {
        // A null DownloadInfo produces no notification.
        if (info == null) {
            return;
        }
        VodFlowRateBean bean = new VodFlowRateBean();

        bean.scene = scene;
        bean.videoId = info.cacheKey;
        bean.flowBytes = info.downloadBytes;
        bean.isP2p = isP2p;
        notifyListeners(bean);
    }

    /**
     * 添加通知监听者
     */
    public synchronized void addListener(OnFlowRateListener listener) {
        if(listener==null) return;
        listeners.add(listener);
    }

    public synchronized void removeListener(OnFlowRateListener listener) {
        if(listener==null) return;
        listeners.remove(listener);
    }

    public interface OnFlowRateListener {
        void onFlowRate(VodFlowRateBean event) ;
    }

    public static class VodFlowRateBean {
        public String scene;
        public String videoId;
        public long flowBytes;    // 当前视频播放流量消耗
        public boolean isP2p;

    }
}
