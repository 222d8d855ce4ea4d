/*
 * Declares the contract for a dynamic module host. It combines painting callbacks, common host
 * services, chassis access and page lifecycle callbacks with event dispatch, refresh, reload,
 * state reset and teardown hooks.
 */
package com.dianping.shield.dynamic.protocols;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.shield.lifecycle.PageLifecycleCallbacks;

import rx.Subscription;

public interface DynamicHostInterface extends IDynamicPaintingCallback, ICommonHost, DynamicChassisInterface, PageLifecycleCallbacks {

  /**
   * Takes a variable argument list, and the interface fixes no count or types for it, so each
   * implementation decides how to read the arguments.
   */
  boolean dispatchEvent(Object... args);

  void releaseResources();

  void refreshAll();

  void addDestroyCallback(HostDestroyCallback destroyCallback);

  void reloadModules();

  void resetState();

  void notifyDataChanged();

  void fireEvent(Object... args);

  DynamicChassisInterface getChassis();

  void onDestroy();

  void onLoad();

  @Deprecated
  void addSubscription(Subscription subscription);

  void postEvent(Object... args);

  @Deprecated
  HoloAgent getAgent();
}
