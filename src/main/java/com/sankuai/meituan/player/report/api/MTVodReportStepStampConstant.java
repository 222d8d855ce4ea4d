/*
 * Holds the string keys for playback step stamps and log entries; MTVodReportHandlerUtils puts
 * messages under REPORTER_LOG. Keys ending in _TIME name timestamps, and most of them have a
 * matching event key with the same name minus that suffix, such as P_B_REQUEST_PREPARE_TIME and
 * P_B_REQUEST_PREPARE. Every value starts with MTVOD_, and most repeat the constant name after it.
 */
package com.sankuai.meituan.player.report.api;

public class MTVodReportStepStampConstant {

    /**
     * 日志
     */
    public static final String REPORTER_LOG = "MTVOD_REPORTER_LOG";

    /**
     * 播放请求
     */
    public static final String P_B_REQUEST_PLAYER_TIME = "MTVOD_P_B_REQUEST_PLAYER_TIME";

    // 业务层接收到创建视频控件事件开始时间
    public static final String P_B_CONTROL_RECEIVE_TIME = "MTVOD_P_B_CONTROL_RECEIVE_TIME";

    /**
     * This is the timestamp twin of the P_B_CONTROL_UPDATE event key.
     */
    public static final String P_B_CONTROL_UPDATE_TIME = "MTVOD_P_B_CONTROL_UPDATE_TIME";

    // 业务方获取播放器并初始化到prepare、play开始时间
    public static final String P_B_CREATE_PLAYER_END_TIME = "MTVOD_P_B_CREATE_PLAYER_END_TIME";

    // 业务方prepare开始时间
    public static final String P_B_REQUEST_PREPARE_TIME = "MTVOD_P_B_REQUEST_PREPARE_TIME";

    /**
     * This is the timestamp twin of P_B_REQUEST_PLAY.
     */
    public static final String P_B_REQUEST_PLAY_TIME = "MTVOD_P_B_REQUEST_PLAY_TIME";

    /**
     * The P_A keys from here to P_A_REQUEST_PLAY_KS_TIME are timestamp twins of the
     * P_A_REQUEST_PLAY, P_A_REQUEST_RESUME, P_A_REQUEST_PREPARE and P_A_REQUEST_PLAY_KS event
     * keys. P_A_CREATED_KS_PLAYER_TIME has no event key with the same stem.
     */
    public static final String P_A_REQUEST_PLAY_TIME = "MTVOD_P_A_REQUEST_PLAY_TIME";

    public static final String P_A_REQUEST_RESUME_TIME = "MTVOD_P_A_REQUEST_RESUME_TIME";

    public static final String P_A_CREATED_KS_PLAYER_TIME = "MTVOD_P_A_CREATED_KS_PLAYER_TIME";

    public static final String P_A_REQUEST_PREPARE_TIME = "MTVOD_P_A_REQUEST_PREPARE_TIME";

    public static final String P_A_REQUEST_PLAY_KS_TIME = "MTVOD_P_A_REQUEST_PLAY_KS_TIME";

    /**
     * This is the only key with a P_K prefix, and it has no matching event key.
     */
    public static final String P_K_FIRST_FRAME_RENDERED_TIME = "MTVOD_P_K_FIRST_FRAME_RENDERED_TIME";

    /**
     * 播放器上报
     * B这边发送请求
     */
    public static final String P_B_REQUEST_PLAYER = "MTVOD_P_B_REQUEST_PLAYER";

    /**
     * 开始获取播放器
     */
    public static final String P_B_CREATE_PLAYER_BEGIN = "MTVOD_P_B_CREATE_PLAYER_BEGIN";

    /**
     * 创建播放器成功
     */
    public static final String P_B_CREATE_PLAYER_END = "MTVOD_P_B_CREATE_PLAYER_END";

    /**
     * 业务方调用 prepare
     */
    public static final String P_B_REQUEST_PREPARE = "MTVOD_P_B_REQUEST_PREPARE";

    /**
     * 请求 play 方法
     */
    public static final String P_A_REQUEST_PLAY = "MTVOD_P_A_REQUEST_PLAY";

    /**
     * 请求准备播放 （等数据、等下载等）
     */
    public static final String P_A_REQUEST_PREPARE = "MTVOD_P_A_REQUEST_PREPARE";

    /**
     * B - play
     */
    public static final String P_B_REQUEST_PLAY = "MTVOD_P_B_REQUEST_PLAY";

    /**
     * 请求 resume 方法
     */
    public static final String P_A_REQUEST_RESUME = "MTVOD_P_A_REQUEST_RESUME";

    /**
     * Shares the P_A_REQUEST_RESUME stem with a _KS_NULL suffix, so a report can tell this resume
     * case apart from the plain one.
     */
    public static final String P_A_REQUEST_RESUME_KS_NULL = "MTVOD_P_A_REQUEST_RESUME_KS_NULL";

    /**
     * This is the event twin of P_A_REQUEST_PLAY_KS_TIME; the _KS suffix separates it from
     * P_A_REQUEST_PLAY.
     */
    public static final String P_A_REQUEST_PLAY_KS = "MTVOD_P_A_REQUEST_PLAY_KS";

    /**
     * A 的接事件
     */
    public static final String P_A_RECEIVE_EVENT = "MTVOD_P_A_RECEIVE_EVENT";

    public static final String P_B_RECEIVE_EVENT = "MTVOD_P_B_RECEIVE_EVENT";

    /**
     * B 向 A 的转发事件
     */
    public static final String P_B_TRIGGER_EVENT = "MTVOD_P_B_TRIGER_EVENT";

    /**
     * 业务View消失播放指令丢弃
     */
    public static final String P_B_VIEW_DISAPPEAR = "MTVOD_P_B_VIEW_DISAPPEAR";

    /**
     * The keys from here on have no _TIME twin, except the control receive and update pair that
     * follows.
     */
    public static final String P_A_CREATE_PLAYER_DONE = "MTVOD_P_A_CREATE_PLAYER_DONE";

    public static final String P_B_CONTROL_RECEIVE = "MTVOD_P_B_CONTROL_RECEIVE";

    public static final String P_B_CONTROL_UPDATE = "MTVOD_P_B_CONTROL_UPDATE";

    public static final String P_B_CONTROL_ERROR = "MTVOD_P_B_CONTROL_ERROR";

    public static final String P_B_REQUEST_PAUSE = "MTVOD_P_B_REQUEST_PAUSE";

    public static final String P_A_REQUEST_PAUSE = "MTVOD_P_A_REQUEST_PAUSE";

    /**
     * The stop and retry-playback keys each come with a _KS variant next to them.
     */
    public static final String P_A_REQUEST_STOP = "MTVOD_P_A_REQUEST_STOP";

    public static final String P_A_REQUEST_STOP_KS = "MTVOD_P_A_REQUEST_STOP_KS";

    public static final String P_A_REQUEST_RETRY_PLAYBACK = "MTVOD_P_A_REQUEST_RETRY_PLAYBACK";

    public static final String P_A_REQUEST_RETRY_PLAYBACK_KS = "MTVOD_P_A_REQUEST_RETRY_PLAYBACK_KS";

    /**
     * The background and foreground keys carry no P_ prefix, unlike the step keys around them.
     */
    public static final String ENTER_BACKGROUND = "MTVOD_ENTER_BACKGROUND";

    public static final String ENTER_FOREGROUND = "MTVOD_ENTER_FOREGROUND";

    public static final String P_A_REQUEST_RETRY = "MTVOD_P_A_REQUEST_RETRY";

    public static final String P_B_REQUEST_RETRY = "MTVOD_P_B_REQUEST_RETRY";

    public static final String KS_REGISTER_LICENSE = "MTVOD_KS_REGISTER_LISENCE";

    public static final String KS_REGISTER_LICENSE_ANDROID = "MTVOD_KS_REGISTER_LISENCE_ANDROID";

    /**
     * The player-manager keys share the P_A_PLAY_MANAGER_ stem, so they can be grouped by prefix.
     */
    public static final String P_A_PLAY_MANAGER_INTER_RELEASE = "MTVOD_P_A_PLAY_MANAGER_INTER_RELEASE";

    public static final String P_A_PLAY_MANAGER_GET_FROM_DESTROY = "MTVOD_P_A_PLAY_MANAGER_GET_FROM_DESTROY";

    public static final String P_A_PLAY_MANAGER_GET_FROM_ACTIVE = "MTVOD_P_A_PLAY_MANAGER_GET_FROM_ACTIVE";

    public static final String P_A_PLAY_MANAGER_REMOVE = "MTVOD_P_A_PLAY_MANAGER_REMOVE";


    public static final String P_A_PLAY_MANAGER_RESUME = "MTVOD_P_A_PLAY_MANAGER_RESUME";

    /**
     * This key is named as a duration rather than a point in time, unlike the _TIME keys.
     */
    public static final String FIRST_FRAME_PLAYER_MANAGER_RENDER_DURATION = "MTVOD_FIRST_FRAME_PLAYER_MANAGER_RENDER_DURATION";
}
