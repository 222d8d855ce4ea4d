/*
 * Holds the push module's process-wide settings as static fields: handler hooks and on/off
 * switches that other code can reassign, credential strings, log scene and module tags, field keys
 * read from push payloads, a default biz list stored as a JSON array string, and key formats for
 * the report cache. The mutable fields are neither volatile nor synchronized, so a write made on
 * one thread is not guaranteed to be seen on another.
 */
package com.sankuai.saas.foundation.push;

import androidx.annotation.Nullable;

import com.sankuai.saas.foundation.push.compat.IPushHookHandler;
import com.sankuai.saas.foundation.push.handler.IPushMsgHandler;

public final class Constants {

  /**
   * Null until something assigns a handler, so every reader has to null-check it before use.
   */
  @Nullable
  public static IPushMsgHandler PUSH_MSG_HANDLER;
  public static boolean DP_PUSH_ENABLE = true;
  @Nullable
  public static IPushHookHandler hookHandler;

  /**
   * These credential strings are not final, so they can be replaced at runtime and must be set
   * before whatever reads them runs.
   */
  public static String MI_PUSH_ID = "YOUR_MI_PUSH_ID";
  public static String MI_PUSH_KEY = "YOUR_MI_PUSH_KEY";

  public static String MZ_PUSH_ID = "YOUR_MZ_PUSH_ID";
  public static String MZ_PUSH_KEY = "YOUR_MZ_PUSH_KEY";

  public static String DP_PUSH_PASSWORD = "YOUR_DP_PUSH_PASSWORD";
  public static final String HORN_CONFIG_KEY = "shark_cmds";

  /**
   * The ENABLE_ switches default to true and are plain mutable statics like the values above.
   */
  public static boolean ENABLE_MI = true;
  public static boolean ENABLE_MZ = true;
  public static boolean ENABLE_OPPO = true;
  public static boolean ENABLE_HW = true;
  public static boolean ENABLE_VIVO = true;
  public static boolean ENABLE_HONOR = true;


  private Constants() {
    // Throwing here, not just hiding the constructor, also stops instantiation through reflection.
    throw new IllegalStateException("shouldn't init instance");
  }

  //辅助推送相关id
  public static String OPPO_PUSH_KEY = "YOUR_OPPO_PUSH_KEY";
  public static String OPPO_PUSH_SECRET = "YOUR_OPPO_PUSH_SECRET";



  // 日志相关参数
  public static final String LOG_SCENE = "app";
  public static final String LOG_PUSH_MODULE = "push";
  public static final String LOG_SHARK_MODULE = "shark";

  public static final String KEY_MSG_ID = "msgId";
  public static final String KEY_SERIAL_NUM = "serialNum";
  public static final String KEY_OPERATION = "operation";
  //本地播放音频的相关key
  public static final String KEY_OPERATION_AUDIO = "audio";
  public static final String KEY_OPERATION_AUDIO_FILENAME = "fileName";

  public static final String KEY_SERVER_TS = "serverTS";
  public static final String KEY_STRICT_UNIQUE = "strictUnique";

  //多操作key
  public static final String KEY_COMBO = "combo";
  public static final String KEY_COMBO_ACTIONS = "actions";

  /**
   * The value is a JSON array written as escaped text across concatenated pieces, so it only
   * parses while each entry stays quoted and comma-separated.
   */
  public static final String DEFAULT_PUSH_BIZS = "[\"new_pick_task_arrived\",\"task_lack_stock\","
      + "\"empower_new_order\",\"empower_replenish_notify\",\"receive_timeout\",\"merge_timeout\","
      + "\"fulfillment_common\"]";

  // 上报cache相关参数
  public static final String NAMESPACE_REPORT_PUSH = "push_reportPushToken";
  /**
   * This is a String.format pattern: for example, String.format(KEY_REPORT_PUSH, "abc") gives
   * "pushToken_abc"; KEY_REPORT_SHARK works the same way with the "uuid_" prefix.
   */
  public static final String KEY_REPORT_PUSH = "pushToken_%s";
  public static final String NAMESPACE_REPORT_SHARK = "push_reportSharkUnionId";
  public static final String KEY_REPORT_SHARK = "uuid_%s";
}
