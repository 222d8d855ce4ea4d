/*
 * Keeps one rendering thread shared by all map instances in the process and routes each map's
 * lifecycle calls to it. Maps register through createGlThread, which starts the thread for the
 * first map and raises its reference count for later ones; each map is held weakly in a list. The
 * thread is always read from the first list entry only, so lifecycle calls act on whatever that
 * map returns. onDestroy lowers the count, requests the thread's exit at zero and prunes the list,
 * nulling it once empty. onResume unloads the other maps' engines before loading the resuming one.
 */
package com.sankuai.meituan.mapsdk.core;

import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.sankuai.meituan.mapsdk.core.render.egl.GLThread;
import com.sankuai.meituan.mapsdk.mapcore.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SharedMapManager {

    /**
     * Serves both as the render mode given to a new thread and as the reference count at which the
     * thread is asked to exit.
     */
    public final static int zero = 0;

    // MapImpl集合
    public List<WeakReference<MapImpl>> mapImpls = new ArrayList<>();

    /**
     * volatile so the double-checked lock in getInstance hands other threads a fully built object.
     */
    public volatile static SharedMapManager instance;

    /**
     * 获取单例
     *
     * @return SharedMapManager
     */
    public static SharedMapManager getInstance() {
        // The unlocked first check skips locking once the instance exists; the second check inside
        // the lock stops two threads that both saw null from creating two managers.
        if (instance == null) {
            synchronized (SharedMapManager.class) {
                if (instance == null) {
                    instance = new SharedMapManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取当前EGL线程
     *
     * @return GLThread
     */
    private GLThread getGLThread() {
        LogUtil.info("[ShareMapManager] methodName: getGLThread, content: mapImplsSize= " + (mapImpls == null ? 0 : mapImpls.size()));
        if (mapImpls == null || mapImpls.isEmpty()) {
            return null;
        }
        // Only the first entry is consulted: if that map has been garbage collected, this returns
        // null even while later maps are alive.
        WeakReference<MapImpl> weakReference = mapImpls.get(0);
        if (weakReference != null && weakReference.get() != null) {
            return weakReference.get().getGLThread();
        } else {
            return null;
        }
    }

    /**
     * 创建GlThread,保证整个map进程只有一个GlThread
     *
     * @param mapImpl MapImpl
     * @return GlThread
     */
    public GLThread createGlThread(@NonNull MapImpl mapImpl) {
        LogUtil.info("[ShareMapManager] methodName: createGlThread, content: mapImplHashCode= " + mapImpl.hashCode());

        // onDestroy sets the list to null when the last map leaves, so it is rebuilt here before
        // use.
        if (mapImpls == null) {
            mapImpls = new ArrayList<>();
        }

        GLThread glThread = getGLThread();
        // The first map finds no thread and starts one; a later map finds it through the first
        // entry and calls incRefCount instead of starting another.
        if (glThread == null) {
            LogUtil.info("[ShareMapManager] methodName: createGlThread, content: create new GLThread, mapImplHashCode= " + mapImpl.hashCode());
            glThread = new GLThread(mapImpl);
            glThread.setRenderMode(zero);
            glThread.start();
        } else {
            LogUtil.info("[ShareMapManager] methodName: createGlThread, content: glThread.incRefCount, mapImplHashCode= " + mapImpl.hashCode());
            glThread.incRefCount();
        }

        // Every caller is added, the first included, so index 0 stays the map whose getGLThread
        // answers for all others while it is alive.
        mapImpls.add(new WeakReference<>(mapImpl));

        return glThread;
    }

    /**
     * 获取首个地图的时间戳
     *
     * @return long
     */
    public long getFirstMapStamp() {
        if (mapImpls == null || mapImpls.isEmpty()) {
            // Returns 0 both when no map is registered and when the first map has been collected.
            return 0;
        }

        WeakReference<MapImpl> weakReference = mapImpls.get(0);
        if (weakReference != null && weakReference.get() != null) {
            return weakReference.get().getMapStamp();
        }
        return 0;
    }

    /**
     * MapImpl onDestroy
     *
     * @param mapImpl MapImpl
     */
    public void onDestroy(@NonNull MapImpl mapImpl) {
        // Looked up before the list is pruned below, while this map may still be the first entry.
        GLThread glThread = getGLThread();
        LogUtil.info("[ShareMapManager] methodName: onDestroy, content: glThreadHashCode= " + (glThread == null ? 0 : glThread.hashCode()) + ", mapImplHashCode= " + mapImpl.hashCode());

        // Returning here also skips pruning, so this map's entry stays in the list when the first
        // entry has already been collected.
        if (glThread == null) {
            return;
        }

        // The exit is requested only when getRefCount reads zero after this decrement; earlier
        // destroys leave the thread running for the remaining maps.
        glThread.decRefCount();
        if (glThread.getRefCount() == zero) {
            LogUtil.info("[ShareMapManager] methodName: onDestroy, content: glThread.requestExitAndWait(), mapImplHashCode= " + mapImpl.hashCode());
            glThread.requestExitAndWait();
        }

        // 移除对应的MapImpl及已被回收的引用
        if (mapImpls != null) {
            Iterator<WeakReference<MapImpl>> iterator = mapImpls.iterator();
            while (iterator.hasNext()) {
                WeakReference<MapImpl> next = iterator.next();
                MapImpl temp = next.get();
                // One pass drops both this map and any entries already collected; removing through
                // the iterator avoids ConcurrentModificationException.
                if (temp == null || temp == mapImpl) {
                    iterator.remove();
                }
            }

            if (mapImpls.isEmpty()) {
                LogUtil.info("[ShareMapManager] methodName: onDestroy, content: mapImpls= null, mapImplHashCode= " + mapImpl.hashCode());
                // A null list, not an empty one, marks that no map is registered; createGlThread
                // recreates it.
                mapImpls = null;
            }
        }
    }

    /**
     * MapImpl onPause
     *
     * @param mapImpl MapImpl
     */
    public void onPause(@NonNull MapImpl mapImpl) {
        // A map without a render engine has nothing to pause, so the shared thread is left
        // untouched.
        if (mapImpl.getRenderEngine() == null) {
            return;
        }
        GLThread glThread = getGLThread();
        LogUtil.info("[ShareMapManager] methodName: onPause, content: glThreadHashCode= " + (glThread == null ? 0 : glThread.hashCode()) + ", mapImplHashCode= " + mapImpl.hashCode());
        if (glThread != null) {
            // Only the map currently held by the thread's renderer may pause it; a call from any
            // other map returns without changes.
            if (mapImpl != glThread.getRender().getMap()) {
                LogUtil.info("[ShareMapManager] methodName: onPause, content: mapImpl != glThread.getRender().getMap(), mapImplHashCode= " + mapImpl.hashCode());
                return;
            }

            LogUtil.info("[ShareMapManager] methodName: onPause, content: glThread.onPause(), mapImplHashCode= " + mapImpl.hashCode());
            // The engine is marked paused before the thread itself is paused.
            mapImpl.getRenderEngine().setPause(true);
            glThread.onPause();
        }
    }

    /**
     * MapImpl onResume
     *
     * @param mapImpl MapImpl
     */
    public void onResume(@NonNull MapImpl mapImpl) {
        // render unload
        StringBuilder unloadHashCodes = new StringBuilder();
        if (mapImpl.getRenderEngine() != null) {
            // The list is only read here and no entries are removed; collected entries and entries
            // without an engine are skipped.
            if (mapImpls != null && !mapImpls.isEmpty()) {
                for (WeakReference<MapImpl> weakReference : mapImpls) {
                    if (weakReference != null && weakReference.get() != null && weakReference.get() != mapImpl && weakReference.get().getRenderEngine() != null) {
                        // 其他MapImpl的引擎unload
                        unloadHashCodes.append(weakReference.get().hashCode()).append(",");
                        weakReference.get().getRenderEngine().unload();
                    }
                }
            }

            // 当前MapImpl的引擎load
            mapImpl.getRenderEngine().load();
            LogUtil.info("[ShareMapManager] methodName: onResume, content: loadHashCode= " + mapImpl.hashCode() + ", unloadHashCodes= " + unloadHashCodes + ", mapImplHashCode= " + mapImpl.hashCode());
            // 立即刷新当前MapImpl的引擎
            mapImpl.getRenderEngine().setPause(false);
            mapImpl.getRenderEngine().update();
        }

        GLThread glThread = getGLThread();
        LogUtil.info("[ShareMapManager] methodName: onResume, content: glThreadHashCode= " + (glThread == null ? 0 : glThread.hashCode()) + ", mapImplHashCode= " + mapImpl.hashCode());
        if (glThread != null) {
            // 记录GL线程恢复耗时
            long start = SystemClock.elapsedRealtime();
            glThread.onResume();
            if (mapImpl.getPerformanceMonitor() != null) {
                mapImpl.getPerformanceMonitor().recordResumeDuration(SystemClock.elapsedRealtime() - start);
            }

        }
    }

    /**
     * MapImpl onStart
     *
     * @param mapImpl MapImpl
     */
    public void onStart(@NonNull MapImpl mapImpl) {
        GLThread glThread = getGLThread();
        LogUtil.info("[ShareMapManager] methodName: onStart, content: glThreadHashCode= " + (glThread == null ? 0 : glThread.hashCode()) + ", mapImplHashCode= " + mapImpl.hashCode());
        if (glThread != null) {
            // Unlike onPause and onStop, this is forwarded for any registered map, not only the
            // one the renderer currently holds.
            glThread.onStart();
        }
    }

    /**
     * MapImpl onStop
     *
     * @param mapImpl MapImpl
     */
    public void onStop(@NonNull MapImpl mapImpl) {
        GLThread glThread = getGLThread();
        LogUtil.info("[ShareMapManager] methodName: onStop, content: glThreadHashCode= " + (glThread == null ? 0 : glThread.hashCode()) + ", mapImplHashCode= " + mapImpl.hashCode());
        if (glThread != null) {
            if (mapImpl == glThread.getRender().getMap()) {
                // 只有当前渲染的MapImpl才执行stop操作
                glThread.onStop();
            }
        }
    }

    /**
     * Map刷新
     *
     * @param mapImpl MapImpl
     */
    public void updateMap(@NonNull MapImpl mapImpl) {
        GLThread glThread = getGLThread();
        LogUtil.info("[ShareMapManager] methodName: updateMap, content: glThreadHashCode= " + (glThread == null ? 0 : glThread.hashCode()) + ", mapImplHashCode= " + mapImpl.hashCode());

        if (glThread != null) {
            // The renderer receives the calling map itself; the thread is used only to reach that
            // renderer.
            glThread.getRender().updateMap(mapImpl);
        }
    }

    /**
     * 判断是否只有一个MapImpl
     *
     * @return 是否只有一个MapImpl
     */
    public boolean hasSingleMapImpl() {
        // True for a null list, an empty list or a single entry; collected entries still count
        // toward size, so two entries with one collected still read as not single.
        return mapImpls == null || mapImpls.isEmpty() || mapImpls.size() < 2;
    }
}
