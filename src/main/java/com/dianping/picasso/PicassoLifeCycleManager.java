package com.dianping.picasso;

import androidx.collection.ArraySet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

/**
 * A class publish Picasso Bundle's lifecycle, which can be register lifeCycleCallback by consumer.
 */
public class PicassoLifeCycleManager {

  /**
   * A set, so registering an equal callback twice keeps one entry; the synchronized wrapper makes
   * each single add or remove call atomic across threads.
   */
  private static Collection<LifeCycleCallback> callbacks = Collections
      .synchronizedCollection(new ArraySet<LifeCycleCallback>());

  private static Collection<LifeCycleCallback> snapshot() {
    synchronized (callbacks) {
      return new ArrayList<LifeCycleCallback>(callbacks);
    }
  }

  /**
   * notify consumer that page is appeared on screen
   */
  public static void notifyAppear() {
    // Callbacks run one after another on the caller's thread; an exception thrown by one
    // propagates and skips the rest.
    final Iterator<LifeCycleCallback> iterator = snapshot().iterator();
    while (iterator.hasNext()) {
      iterator.next().onAppear();
    }
  }

  /**
   * notify consumer that bridge operate is end
   * @param bridgeType bridge type
   */
  public static void notifyBridgeEnd(String bridgeType) {
    final Iterator<LifeCycleCallback> iterator = snapshot().iterator();
    while (iterator.hasNext()) {
      iterator.next().onBridgeEnd(bridgeType);
    }
  }

  /**
   * notify consumer that bridge operate is start
   * @param bridgeType bridge type
   */
  public static void notifyBridgeStart(String tag, String fileName, String funcName, String bridgeType) {
    // Arguments pass by position: tag, fileName, funcName and bridgeType arrive as page, fileName,
    // line and jsMethodName in the callback.
    final Iterator<LifeCycleCallback> iterator = snapshot().iterator();
    while (iterator.hasNext()) {
      iterator.next().onBridgeStart(tag, fileName, funcName, bridgeType);
    }
  }

  /**
   * notify consumer that page is load completed.
   */
  public static void notifyLoad() {
    final Iterator<LifeCycleCallback> iterator = snapshot().iterator();
    while (iterator.hasNext()) {
      iterator.next().onLoad();
    }
  }

  /**
   * notify consumer that page is end
   */
  public static void notifyPageEnd() {
    final Iterator<LifeCycleCallback> iterator = snapshot().iterator();
    while (iterator.hasNext()) {
      iterator.next().onPageEnd();
    }
  }

  /**
   * notify consumer that page is start
   */
  public static void notifyPageStart() {
    final Iterator<LifeCycleCallback> iterator = snapshot().iterator();
    while (iterator.hasNext()) {
      iterator.next().onPageStart();
    }
  }

  /**
   * register a LifeCycleCallback
   * @param callback a LifeCycleCallback
   * @return true if callback was added, false if it was already registered
   */
  public static boolean registerLifecycleCallbacks(LifeCycleCallback callback) {
    // Duplicates are judged by the callback's equals and hashCode.
    return callbacks.add(callback);
  }

  /**
   * unregister a LifeCycleCallBack
   * @param callback a LifeCycleCallback
   * @return true if callback was removed, false if it was not registered
   */
  public static boolean unregisterLifecycleCallbacks(LifeCycleCallback callback) {
    // Removal matches by equals, so a different but equal instance also unregisters.
    return callbacks.remove(callback);
  }

  public interface LifeCycleCallback {
    /**
     * call this method when page is appeared on screen
     */
    void onAppear();

    /**
     * call this method when a bridge operate is end
     */
    void onBridgeEnd(String jsBridgeMethodName);

    /**
     * call this method when a bridge operate is start
     */
    void onBridgeStart(String page, String fileName, String line, String jsMethodName);

    /**
     * call this method when Picasso bundle load completed
     */
    void onLoad();


    /**
     * call this method when page will be end
     */
    void onPageEnd();

    /**
     * call this method then page have started
     */
    void onPageStart();
  }
}
