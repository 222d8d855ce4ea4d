/*
 * Lazily created singleton over SharkPush and NVGlobal. init configures the network layer when
 * online, starts SharkPush, and, when online, adds a TopAppUtil listener that switches NVGlobal
 * background mode as the count of started activities moves between 0 and 1. register joins block
 * names with "|" and wraps the caller's callback. The wrapper drops any message whose UTF-8 text
 * KeepAliveUtils.isAlreadyReceivedFromShark reports as already seen. The remaining methods forward
 * straight to SharkPush or NVGlobal.
 */
package com.sankuai.meituan.keepalive.sharkPush;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dianping.nvnetwork.NVGlobal;
import com.dianping.sharkpush.SharkPush;
import com.dianping.sharkpush.SharkPushRequest;
import com.sankuai.meituan.keepalive.KeepAliveUtils;
import com.sankuai.meituan.keepalive.util.TopAppUtil;

import java.util.List;

public class SharkPushManager {

  /**
   * volatile is needed by the double-checked locking in getInstance, so that no thread sees a
   * partly constructed instance.
   */
  private volatile static SharkPushManager instance;

  /**
   * Started minus stopped activities, changed only by the lifecycle listener added in init.
   */
  private int activityCount = 0;

  private SharkPushManager() {

  }

  public static SharkPushManager getInstance() {
    if (instance == null) {
      synchronized (SharkPushManager.class) {
        if (instance == null) {
          instance = new SharkPushManager();
        }
      }
    }
    return instance;
  }

  /**
   * Network setup and lifecycle tracking run only when isOnline. SharkPush.start() runs in both cases.
   * prefetch selects debug mode with a fixed tunnel.
   */
  public void init(final Context context, int appId, String unionid, boolean prefetch, boolean isOnline) {
    if (isOnline) {
      NVGlobal.disableWns(true);
      NVGlobal.init(context, appId, new NVGlobal.UnionidCallback() {
        @Override
        public String unionid() {
          return unionid;
        }
      });
      if (!prefetch) {
        NVGlobal.setDebug(false);
      } else {
        NVGlobal.setDebug(true);
        NVGlobal.debugTunnelAddress("10.72.197.200", 8000);
        NVGlobal.setForceTunnel(3);
      }
    }
    SharkPush.start();
    if (isOnline) {
      // A listener is added on every online init call, and every such listener updates the same
      // activityCount.
      TopAppUtil.addLifecycle(new TopAppUtil.CustomActivityLifecycle() {
        @Override
        public void onActivityStarted(Activity activity) {
          activityCount++;
          // Moving from one activity to another starts the new one before stopping the old, so the
          // count stays at 1 or more and the mode does not flip. Only the first start (0 to 1) and
          // the last stop (1 to 0) switch it.
          if (activityCount == 1) {
            NVGlobal.setBackgroundMode(false);
          }
        }

        @Override
        public void onActivityStopped(Activity activity) {
          activityCount--;
          if (activityCount == 0) {
            NVGlobal.setBackgroundMode(true);
          }
        }
      });
    }
  }

  /**
   * 注册区块推送回调，已收到过的消息不再回调
   */
  public int register(@NonNull final Context context, List<String> blocks, @NonNull final SharkPushRequest.PushCallback callback) {
    // Returns -1 for a null callback; otherwise it returns whatever SharkPush.subscribe returns.
    if (callback == null) {
      return -1;
    }
    // Null and empty names are skipped, so ["a", "", "b"] becomes "a|b". blocks itself must not be
    // null, or the for-each throws.
    StringBuilder blocksName = new StringBuilder();
    for (String s : blocks) {
      if (!TextUtils.isEmpty(s)) {
        if (blocksName.length() > 0) {
          blocksName.append("|");
        }
        blocksName.append(s);
      }
    }
    return SharkPush.subscribe(blocksName.toString(), new SharkPushRequest.PushCallback() {
      @Override
      public void onReceive(String blockName, byte[] data) {
        //先看重复
        String message = KeepAliveUtils.toUtf8String(data);
        // The duplicate check runs on the decoded text before the caller sees the data. Errors are
        // passed through without filtering.
        if (KeepAliveUtils.isAlreadyReceivedFromShark(context, message)) {
          return;
        }
        callback.onReceive(blockName, data);
      }

      @Override
      public void onError(String blockName, int errorType, String message) {
        callback.onError(blockName, errorType, message);
      }
    });
  }

  /**
   * 设置注册的channel
   */
  public void setChannel(int channelType) {
    SharkPush.setChannel(channelType);
  }

  /**
   * 设置userId
   */

  public void setUserId(String userId) {
    SharkPush.setUserId(userId);
  }

  /**
   * 设置后台模式
   *
   * @param enabled
   */
  public void setBackgroundMode(boolean enabled) {
    NVGlobal.setBackgroundMode(enabled);
  }

  /**
   * 刷新网络配置
   */
  public void refreshConfig() {
    NVGlobal.refreshConfig();
  }

  /**
   * 获取网络诊断信息
   */
  public String getDiagnosisInfo() {
    return NVGlobal.diagnosisInfo();
  }

  /**
   * 设置是否支持多进程
   */
  public void setMultiProcessSupport(boolean multiProcess) {
    NVGlobal.setMultiProcessSupport(multiProcess);
  }

  public String getUnionid() {
    return NVGlobal.unionid();
  }
}
