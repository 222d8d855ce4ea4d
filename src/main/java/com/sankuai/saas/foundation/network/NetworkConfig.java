/*
 * Process-wide singleton that tracks network mode (1 online, 2 offline) and connection state (4
 * active, 8 disconnected, with a cause). The mode is restored from WeaklyConfigService at
 * construction and persisted on each switch. DoOnNext and DoOnError are Rx actions built per API
 * method that read its GET or POST path. Errors with code -3 raise a global counter, and other
 * ResponseErrors raise a per-path counter; reaching either Horn threshold sets state 8. A success
 * clears counters and restores state 4 unless some path still sits at its threshold.
 */
package com.sankuai.saas.foundation.network;

import android.text.TextUtils;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;

import com.google.common.util.concurrent.AtomicLongMap;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.foundation.network.exception.ResponseError;
import com.sankuai.saas.foundation.network.message.NetModeSwitchMsg;
import com.sankuai.saas.foundation.network.message.NetStateChangedMsg;
import com.sankuai.saas.foundation.storage.WeaklyConfigService;
import com.sankuai.saas.framework.BundlePlatform;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;

import rx.functions.Action1;

public final class NetworkConfig {

  private static final String NETWORK_NET_MODE = "network_net_mode";

  // 1 = online, 2 = offline
  private volatile int netMode = 1;

  // 4 = active, 8 = disconnected
  private volatile int netState = 4;

  // 0 = none, 1 = network errors, 2 = business errors
  private volatile int netStateCause = 0;

  private final EventBus eventBus = EventBus.getDefault();

  /**
   * Network-level errors (code -3) summed across all APIs since the last success while online.
   */
  private final AtomicInteger commonErrorCount = new AtomicInteger(0);

  /**
   * Business-error counts per API path. A success resets only its own path, so another path at
   * threshold keeps the state disconnected.
   */
  private final AtomicLongMap<String> bizErrorCount = AtomicLongMap.create();

  private NetworkConfig() {
    // With notifyToUI false, a persisted offline mode sets state 8 without posting events; a
    // persisted 1 equals the default and returns early.
    initNetMode();
  }

  public static NetworkConfig getInstance() {
    return InnerHolder.INSTANCE;
  }

  public class DoOnNext extends AbsAction implements Action1<Object> {

    public DoOnNext(Method method, Object[] args) {
      super(method, args);
    }

    @Override
    public void call(Object obj) {
      // While offline, outcomes are ignored, so counters and state stay as they are.
      if (isOfflineMode()) {
        return;
      }
      commonErrorCount.set(0);
      if (!TextUtils.isEmpty(apiPath)) {
        bizErrorCount.put(apiPath, 0L);
      }

      // Example with threshold 3: if /a has failed 3 times and /b succeeds, /b resets to 0 but /a
      // keeps the state at 8.
      if (!checkNetDisconnectedByBizExcep()) {
        switchNetStateInternal(4, 0, true);
      }
    }
  }

  public class DoOnError extends AbsAction implements Action1<Throwable> {

    public DoOnError(Method method, Object[] args) {
      super(method, args);
    }

    @Override
    public void call(Throwable throwable) {
      if (isOfflineMode()) {
        return;
      }
      // Only ResponseError counts; any other throwable leaves counters and state untouched.
      if (throwable instanceof ResponseError) {
        // With the default threshold of 5, the fifth -3 error since the last success sets state 8
        // with cause 1.
        if (((ResponseError) throwable).getCode() == -3) {
          commonErrorCount.incrementAndGet();
          if (checkNetDisconnectedByNetExcep()) {
            switchNetStateInternal(8, 1, true);
          }
        } else {
          if (!TextUtils.isEmpty(apiPath)) {
            bizErrorCount.incrementAndGet(apiPath);
          }
          if (checkNetDisconnectedByBizExcep()) {
            switchNetStateInternal(8, 2, true);
          }
        }
      }
    }
  }

  private static class InnerHolder {
    private static final NetworkConfig INSTANCE = new NetworkConfig();
  }

  private boolean checkNetDisconnectedByBizExcep() {

    Map<String, Long> bizErrorSnap = bizErrorCount.asMap();

    for (String key : bizErrorSnap.keySet()) {
      // Counts are not summed across paths; one path reaching the threshold (default 3) is enough.
      if (bizErrorSnap.get(key)
          >= BundlePlatform.getService(HornService.class)
              .getInt("network_disconnect_by_biz_excep", 3)) {
        return true;
      }
    }
    return false;
  }

  private boolean checkNetDisconnectedByNetExcep() {
    return commonErrorCount.get()
        >= BundlePlatform.getService(HornService.class)
            .getInt("network_disconnect_by_net_excep", 5);
  }

  private boolean isOfflineMode() {
    return netMode == 2;
  }

  private void initNetMode() {

    WeaklyConfigService configService = BundlePlatform.getService(WeaklyConfigService.class);
    switchNetModeInternal(configService.getInt(NETWORK_NET_MODE, 1), false);
  }

  int getCurrentNetMode() {
    return netMode;
  }

  int getCurrentNetState() {
    return netState;
  }

  int getCurrentNetStateCause() {
    return netStateCause;
  }

  private void switchNetModeInternal(int newNetMode, boolean notifyToUI) {
    if (netMode == newNetMode) {
      return;
    }
    netMode = newNetMode;

    // Mode drives state: online forces 4 and offline forces 8. The previous cause is kept and no
    // state event is posted.
    switchNetStateInternal(
        netMode == 1
            ? 4
            : 8,
        netStateCause,
        false);

    if (notifyToUI) {
      eventBus.post(new NetModeSwitchMsg(newNetMode));
    }

    // Entering offline clears both counters, so a later return to online starts from zero errors.
    if (netMode == 2) {
      commonErrorCount.set(0);
      bizErrorCount.clear();
    }

    WeaklyConfigService configService = BundlePlatform.getService(WeaklyConfigService.class);
    // Persisted so initNetMode restores this mode at the next construction.
    configService.putInt(NETWORK_NET_MODE, newNetMode);
  }

  @MainThread
  void switchNetMode(int newNetMode) {
    switchNetModeInternal(newNetMode, true);
  }

  @MainThread
  void switchNetStateInternal(int newNetState, int cause, boolean notifyToUI) {
    // Same-state calls return early, so the cause only changes on a real transition. For example,
    // state 8 with cause 1 stays cause 1 when business errors also hit their threshold.
    if (netState == newNetState) {
      return;
    }
    netState = newNetState;
    netStateCause = cause;
    if (notifyToUI) {
      eventBus.post(new NetStateChangedMsg(newNetState));
    }
  }

  abstract static class AbsAction {

    @Nullable String apiPath;

    final Method method;
    final Object[] args;

    AbsAction(Method method, Object[] args) {
      this.method = method;
      this.args = args;
      iniApiPath();
    }

    /**
     * GET wins if both annotations are present. With neither, apiPath stays null and the per-path
     * counter is skipped.
     */
    void iniApiPath() {
      GET get = method.getAnnotation(GET.class);
      POST post = method.getAnnotation(POST.class);
      if (get != null) {
        apiPath = get.value();
      } else if (post != null) {
        apiPath = post.value();
      }
    }
  }
}
