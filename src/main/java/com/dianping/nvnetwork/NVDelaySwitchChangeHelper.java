/*
 * Applies a tunnel open or close switch by setting a shared flag and notifying each listener in
 * the given list. A close waits for the configured delay on the executor, while an open runs at
 * once on the caller's thread, and each call first asks the executor to cancel the task left by
 * the previous call.
 */
package com.dianping.nvnetwork;

import com.dianping.nvnetwork.util.Log;
import com.dianping.nvtunnelkit.core.ExecutorTask;

import java.util.List;

public class NVDelaySwitchChangeHelper {

  /**
   * Volatile so that threads reading isTunnelClosed see the value written by the task, which may
   * run on an executor thread.
   */
  private static volatile boolean tunnelClosed = false;
  private static volatile Runnable pendingSwitchTask = null;

  public static boolean isTunnelClosed() {
    return tunnelClosed;
  }

  public static void dispatchTunnelSwitchChange(
    final List<NVGlobalConfig.TunnelSwitchChangeListener> tunnelSwitchChanges,
    final boolean closeTunnel
  ) {
    final long intervalTime = NVGlobalConfig.getInstance().getTunnelSwitchDelay();
    // Cancelling the earlier task means a pending close is dropped when an open arrives before the
    // delay ends.
    if (pendingSwitchTask != null) {
      ExecutorTask.getInstance().cancel(pendingSwitchTask);
    }
    pendingSwitchTask = new Runnable() {
      @Override
      public void run() {
        tunnelClosed = closeTunnel;
        for (int i = 0; i < tunnelSwitchChanges.size(); i++) {
          NVGlobalConfig.TunnelSwitchChangeListener changeListener = tunnelSwitchChanges.get(i);
          changeListener.onTunnelSwitchChanged(closeTunnel);
        }
        Log.log("tunnelSwitchChanges.run-> closeTunnel : " + closeTunnel);
      }
    };
    // Closing the tunnel is delayed by the configured interval; opening it applies at once.
    if (closeTunnel) {
      // A negative or zero delay is clamped to 0, so the close is posted without waiting.
      ExecutorTask.getInstance().postDelayed(pendingSwitchTask,
          intervalTime > 0 ? intervalTime : 0);
    } else {
      // Runs synchronously, so listeners hear about an open before this method returns.
      pendingSwitchTask.run();
    }
  }

}
