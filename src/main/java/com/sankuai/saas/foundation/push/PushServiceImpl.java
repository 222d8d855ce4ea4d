/*
 * Implements PushService by delegating to the Push SDK, PushStatusManager and PushManager, and
 * reports restarts and notification clicks through CodeLogger. A restart picks beta or release
 * mode, applies it, then stops and starts the push service. A click on a PushMessage goes through
 * the raw-string overload first, then logs the message's id, token and url.
 */
package com.sankuai.saas.foundation.push;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dianping.base.push.pushservice.Push;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.log.CodeLogger;
import com.sankuai.saas.foundation.debug.DebugService;
import com.sankuai.saas.foundation.push.manager.PushManager;
import com.sankuai.saas.foundation.push.manager.PushStatusManager;
import com.sankuai.saas.foundation.push.model.PushMessage;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.annotation.Service;
import com.sankuai.saas.framework.service.ABundleService;

@Service(service = PushService.class)
final class PushServiceImpl extends ABundleService implements PushService {

  @Override
  public void restartNotificationPush() {
    Context appContext = SaContext.getContext();
    // With no application context, nothing is restarted and nothing is logged.
    if (appContext != null) {
      // Beta is chosen only when both checks pass, for example isBeta true with useBetaPush false
      // gives release. Because of the short-circuit &&, a non-beta build never asks DebugService.
      boolean isBeat = SaContext.isBeta()
          && BundlePlatform.getService(DebugService.class).useBetaPush();
      // The mode is set before the stop and start, so the restarted service runs with the new
      // setting.
      Push.setUseBeta(appContext, isBeat);
      Push.stopService(appContext);
      Push.startService(appContext);

      CodeLogger.obtainMessage()
          .setScene(Constants.LOG_SCENE)
          .setModule(Constants.LOG_PUSH_MODULE)
          .setEvent("restart")
          .setType(0)
          .setLevel(0)
          .putValue("beta", isBeat + "")
          .report();
    }
  }

  @Override
  public void traceNotificationClicked(@NonNull String msg) {
    // TextUtils.isEmpty also covers null, so an empty or missing raw message is not sent to the
    // SDK.
    if (!TextUtils.isEmpty(msg)) {
      Push.reportNotificationClicked(SaContext.getContext(), msg);
    }
  }

  @Override
  public void traceNotificationClicked(@NonNull PushMessage message) {
    // The click log below is still reported even when the raw message is empty and the SDK report
    // was skipped.
    traceNotificationClicked(message.getRawMessage());
    CodeLogger.obtainMessage()
        .setScene(Constants.LOG_SCENE)
        .setModule(Constants.LOG_PUSH_MODULE)
        .setEvent("clicked")
        .setType(0)
        .setLevel(0)
        .putValue("pushId", message.getPushMsgId())
        .putValue("pushToken", message.getPushToken())
        .putValue("url", message.getUrl())
        .report();
  }

  @Nullable
  @Override
  public String getPushToken() {
    return Push.getPushToken(SaContext.getContext());
  }

  @Override
  public int getStatus() {
    return PushStatusManager.getInstance().getPushStatus();
  }

  @Override
  public void reportPushToken(boolean forceReport) {
    // forceReport is passed through unchanged, and PushManager decides whether a report is
    // actually needed.
    PushManager.getInstance().reportPushToken(forceReport);
  }

}
