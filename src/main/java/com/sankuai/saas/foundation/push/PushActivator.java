/*
 * Ties the push module into the bundle lifecycle. It registers the PushService and
 * SharkPushService implementations and queues the two push init tasks on Aurora. In the main
 * process, start registers the start-app message receiver. Stop cancels every shark subscription,
 * unregisters the receiver and status listener, and destroys the push init task. The shark service
 * instance is kept in a field so that onStop can cancel its subscriptions.
 */
package com.sankuai.saas.foundation.push;

import com.dianping.sharkpush.SharkPush;
import com.meituan.android.aurora.Aurora;
import com.sankuai.saas.common.util.Utils;
import com.sankuai.saas.foundation.push.component.StartAppMsgReceiver;
import com.sankuai.saas.foundation.push.inittask.PushInitTask;
import com.sankuai.saas.foundation.push.inittask.SharkPushInitTask;
import com.sankuai.saas.foundation.push.internal.SharkPushStatusListener;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.bundle.BundleActivator;

/**
 * 初始化推送组件
 */
public final class PushActivator extends BundleActivator {

  /**
   * Stays null until registerBundleService runs, which is why onStop checks it before
   * unsubscribing.
   */
  private SharkPushServiceImpl sharkPushService = null;
  private final PushInitTask pushInitTask = new PushInitTask(PushService.PUSH_INIT_TASK_NAME);

  @Override
  protected void onStart() {
    // Registration happens only in the main process, and onStop uses the same check, so register
    // and unregister stay paired per process.
    if (Utils.isMainProcess()) {
      StartAppMsgReceiver.getInstance().register();
    }
  }

  @Override
  protected void onStop() {
    if (Utils.isMainProcess()) {
      if (sharkPushService != null) {
        // Cancels every shark cmd subscription so no SharkPush request outlives the bundle.
        sharkPushService.unsubscribeAll();
      }

      StartAppMsgReceiver.getInstance().unregister();
      SharkPush.removeStatusListener(SharkPushStatusListener.getInstance());
    }
    // Runs in every process, outside the main-process check, because the task is created with
    // every activator instance.
    pushInitTask.destroy();
  }

  @Override
  protected void registerBundleService() {
    BundlePlatform.registerService(PushService.class, new PushServiceImpl());

    // Kept in a field and also registered, so the same instance serves callers and onStop.
    sharkPushService = new SharkPushServiceImpl();
    BundlePlatform.registerService(SharkPushService.class, sharkPushService);
  }

  @Override
  protected void unRegisterBundleService() {
    BundlePlatform.removeService(PushService.class);
    BundlePlatform.removeService(SharkPushService.class);
  }

  @Override
  protected void registerInitTask(Aurora aurora) {
    //初始化dp push 和 起ms服务
    aurora.addTask(pushInitTask, -1);

    //初始化shark push
    aurora.addTask(new SharkPushInitTask(PushService.SHARK_PUSH_INIT_TASK_NAME), -1);
  }
}
