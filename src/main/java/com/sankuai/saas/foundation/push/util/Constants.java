package com.sankuai.saas.foundation.push.util;

import android.support.annotation.Nullable;

import com.sankuai.saas.foundation.push.compat.IPushHookHandler;
import com.sankuai.saas.foundation.push.handler.IPushMsgHandler;

/**
 * Global mutable configuration. The non-final fields start as false or null until assigned, except
 * DP_PUSH_ENABLE, which starts true. KEY_REPORT_PUSH and KEY_REPORT_SHARK are format patterns:
 * String.format(KEY_REPORT_PUSH, "hw") gives "pushToken_hw", and KEY_REPORT_SHARK gives "uuid_"
 * plus the argument. PUSH_MSG_HANDLER and hookHandler are nullable and reassignable, so read each
 * into a local before checking and using it.
 */
public final class Constants {

    /**
     * TAG:Dataplatform: push
     */
    public static boolean DP_PUSH_ENABLE = true;

    public static String DP_PUSH_PASSWORD;

    /**
     * 华为推送
     */
    public static boolean ENABLE_HW;

    /**
     * 魅族推送
     */
    public static boolean ENABLE_MZ;
    public static String MZ_PUSH_ID;
    public static String MZ_PUSH_KEY;

    /**
     * OPPO推送
     */
    public static boolean ENABLE_OPPO;
    public static String OPPO_PUSH_KEY;
    public static String OPPO_PUSH_SECRET;

    /**
     * 小米推送
     */
    public static boolean ENABLE_MI;
    public static String MI_PUSH_ID;
    public static String MI_PUSH_KEY;

    /**
     * VIVO推送
     */
    public static boolean ENABLE_VIVO;

    public static boolean ENABLE_HONOR;

    /**
     * Constant - Log - 链路名称
     */
    public static final String LOG_SCENE = "app";

    /**
     * Constant - Push消息Handler
     */
    @Nullable
    public static IPushMsgHandler PUSH_MSG_HANDLER;

    /**
     * Constant - Push消息Hook
     */
    @Nullable
    public static IPushHookHandler hookHandler;

    /**
     * Log - push模块名称
     */
    public static final String LOG_PUSH_MODULE = "push";

    /**
     * Log - shark模块名称
     */
    public static final String LOG_SHARK_MODULE = "shark";

    /**
     * Constant - Json - 合并操作
     */
    public static final String KEY_COMBO = "combo";

    /**
     * Constant - Json - 合并操作体
     */
    public static final String KEY_COMBO_ACTIONS = "actions";

    /**
     * Constant - Json - msg_id
     */
    public static final String KEY_MSG_ID = "msgId";

    /**
     * Constant - Log - serial_num
     */
    public static final String KEY_SERIAL_NUM = "serialNum";

    /**
     * Constant - Json - operation
     */
    public static final String KEY_OPERATION = "operation";

    /**
     * Constant - Json - strictUnique
     */
    public static final String KEY_STRICT_UNIQUE = "strictUnique";

    /**
     * Constant - Json - 音频字段
     */
    public static final String KEY_OPERATION_AUDIO = "audio";

    /**
     * Constant - Json - 音频文件名称
     */
    public static final String KEY_OPERATION_AUDIO_FILENAME = "fileName";

    /**
     * Constant - Json - 服务端时间戳
     */
    public static final String KEY_SERVER_TS = "serverTS";

    /**
     * 上报参数 - 命名空间 推送通道
     */
    public static final String NAMESPACE_REPORT_PUSH = "push_reportPushToken";

    /**
     * 上报参数 - 命名空间 shark码
     */
    public static final String NAMESPACE_REPORT_SHARK = "push_reportSharkUnionId";

    /**
     * 上报参数 - 保存的KEY 推送通道
     */
    public static final String KEY_REPORT_PUSH = "pushToken_%s";

    /**
     * 上报参数 - 保存的KEY shark码
     */
    public static final String KEY_REPORT_SHARK = "uuid_%s";

    /**
     * Throws even when reached through reflection, so no instance is ever created.
     */
    private Constants() {
        throw new IllegalStateException("shouldn't init instance");
    }
}
