/*
 * Carries one TTS event as a numeric code plus an optional tag, integer value, message and extras
 * map. The codes are grouped by hundreds: 1xx initialization, 2xx caller operations, 3xx task
 * results, and 4xx synthesis, playback and cache. Each constructor sets the public fields directly
 * or by chaining, and copy duplicates an event. toString delegates to describe, which turns a
 * known code into a readable name and appends value and message; it yields an empty string for a
 * code it does not recognize.
 */
package com.meituan.ai.speech.fusetts.callback;

import android.text.TextUtils;

import java.util.Map;

/**
 * TTS 事件封装类。
 * 用于传递初始化、合成、播放等阶段的事件码和描述信息。
 */
public class TTSEvent {
    // ==================== 初始化阶段事件（EVENT_INIT_XX） ====================

    /** 初始化开始 */
    public static final int EVENT_INIT_START = 111;
    /** 初始化完成 */
    public static final int EVENT_INIT_COMPLETE = 112;
    /** 初始化失败 */
    public static final int EVENT_INIT_FAILED = 113;

    // ==================== 调用操作事件（EVENT_XX） ====================

    /** 调用开始 */
    public static final int EVENT_START = 211;
    /** 调用停止 */
    public static final int EVENT_STOP = 212;
    /** 调用暂停 */
    public static final int EVENT_PAUSE = 213;
    /** 调用重播 */
    public static final int EVENT_RESUME = 214;

    // ==================== 任务结果事件（EVENT_XX） ====================

    /** 完成事件 */
    public static final int EVENT_COMPLETED = 311;
    /** 取消事件 */
    public static final int EVENT_STOPPED = 312;
    /** 失败事件 */
    public static final int EVENT_FAILED = 313;
    /** 任务重新开始 */
    public static final int EVENT_TASK_RESTART = 323;

    // ==================== 文本合成阶段事件（SYNTHESIS_XX） ====================

    /** 合成开始 */
    public static final int EVENT_SYNTHESIS_START = 411;
    /** 合成完成 */
    public static final int EVENT_SYNTHESIS_COMPLETE = 412;
    /** 合成数据 */
    public static final int EVENT_SYNTHESIS_DATA = 413;
    /** 合成数据失败 */
    public static final int EVENT_SYNTHESIS_FAILED = 414;

    // ==================== 音频播放阶段事件（PLAY_XX） ====================

    /** 播放准备就绪 */
    public static final int EVENT_PLAY_READY = 421;
    /** 播放开始 */
    public static final int EVENT_PLAY_START = 422;
    /** 播放缓冲中 */
    public static final int EVENT_PLAY_BUFFERING = 423;
    /** 播放停止 */
    public static final int EVENT_PLAY_STOP = 424;
    /** 播放暂停 */
    public static final int EVENT_PLAY_PAUSE = 425;
    /** 播放完成 */
    public static final int EVENT_PLAY_COMPLETE = 426;
    /** 播放失败 */
    public static final int EVENT_PLAY_FAILED = 427;
    /** 播放中 */
    public static final int EVENT_PLAY_IN_PROGRESS = 428;

    // ==================== 缓存管理事件（EVENT_CACHE_XX） ====================

    /** 缓存保存开始 */
    public static final int EVENT_CACHE_SAVE_START = 431;
    /** 缓存保存完成 */
    public static final int EVENT_CACHE_SAVE_END = 432;
    /** 缓存保存失败 */
    public static final int EVENT_CACHE_SAVE_FAILED = 433;
    /** 命中缓存 */
    public static final int EVENT_CACHE_MATCHED = 434;

    /**
     * The 441 to 443 codes have no branch in describe, so an event carrying one of them prints as
     * an empty string even when value or message is set.
     */
    public static final int EVENT_RESERVED_441 = 441;

    public static final int EVENT_RESERVED_442 = 442;

    public static final int EVENT_RESERVED_443 = 443;
    /**
     * These key constants name entries for the extras map, but nothing in this class reads or
     * writes extras with them.
     */
    public static final String KEY_AUDIO_PACKET_DATA = "audioPacketData";
    public String tag;
    public int code;
    /**
     * Defaults to 0, which describe treats as no value and leaves out; only the four-argument
     * constructor sets it.
     */
    public int value = 0;
    public String message;
    public static final String KEY_AUDIO_PACKET_INDEX = "audioPacketIndex";
    public static final String KEY_EVENT_STATE = "eventState";
    public static final String KEY_ENGINE_VERSION = "engineVersion";

    /**
     * No constructor assigns extras and copy does not carry it, so it stays null unless a caller
     * sets the public field.
     */
    public Map<String, Object> extras;


    /**
     * Chains to the three-argument constructor with an empty tag, leaving value at 0.
     */
    public TTSEvent(int code, String message) {
        this(code, "", message);
    }

    /**
     * Walks the known constants in turn and builds a one-line summary; for example code 427 with
     * value 5 and message "timeout" gives "EVENT_PLAY_FAILED 播放失败 5 timeout".
     */
    private String describe() {
        String result = "";
        if(code == EVENT_INIT_START) {
            result += "EVENT_INIT_START 初始化开始";
        } else if(code == EVENT_INIT_COMPLETE) {
            result += "EVENT_INIT_COMPLETE 初始化完成";
        } else if(code == EVENT_INIT_FAILED) {
            result += "EVENT_INIT_FAILED 初始化失败";
        } else if(code == EVENT_START) {
            result += "EVENT_START 调用开始";
        }else if(code == EVENT_STOP) {
            result += "EVENT_STOP 调用停止";
        }else if(code == EVENT_PAUSE) {
            result += "EVENT_PAUSE 调用暂停";
        }else if(code == EVENT_RESUME) {
            result += "EVENT_RESUME 调用重播";
        }else if(code == EVENT_COMPLETED) {
            result += "EVENT_COMPLETED 完成事件";
        }else if(code == EVENT_STOPPED) {
            result += "EVENT_STOPPED 取消事件";
        }else if(code == EVENT_FAILED) {
            result += "EVENT_FAILED 失败事件";
        } else if(code == EVENT_TASK_RESTART) {
            result += "EVENT_TASK_RESTART 任务重新开始";
        } else if(code == EVENT_SYNTHESIS_START) {
            result += "EVENT_SYNTHESIS_START 合成开始";
        } else if(code == EVENT_SYNTHESIS_COMPLETE) {
            result += "EVENT_SYNTHESIS_COMPLETE 合成完成";
        } else if(code == EVENT_SYNTHESIS_DATA) {
            result += "EVENT_SYNTHESIS_DATA 合成数据";
        } else if(code == EVENT_SYNTHESIS_FAILED) {
            result += "EVENT_SYNTHESIS_FAILED 合成数据失败";
        } else if(code == EVENT_PLAY_READY) {
            result += "EVENT_PLAY_READY 播放Ready";
        } else if(code == EVENT_PLAY_START) {
            result += "EVENT_PLAY_START 播放开始";
        } else if(code == EVENT_PLAY_BUFFERING) {
            result += "EVENT_PLAY_BUFFER 播放缓冲中";
        } else if (code == EVENT_PLAY_IN_PROGRESS) {
            // 播放中
            result += "EVENT_PLAY_BUFFER 播放中";
        } else if(code == EVENT_PLAY_COMPLETE) {
            result += "EVENT_PLAY_COMPLETE 播放完成";
        }else if(code == EVENT_PLAY_STOP) {
            result += "EVENT_PLAY_STOP 播放停止";
        }else if(code == EVENT_PLAY_PAUSE) {
            result += "EVENT_PLAY_PAUSE 播放暂停";
        }else if(code == EVENT_PLAY_FAILED) {
            result += "EVENT_PLAY_FAILED 播放失败";
        } else if(code == EVENT_CACHE_SAVE_START) {
            result += "EVENT_CACHE_SAVE_START 缓存保存开始";
        } else if(code == EVENT_CACHE_SAVE_END) {
            result += "EVENT_CACHE_SAVE_END 缓存保存完成";
        } else if(code == EVENT_CACHE_SAVE_FAILED) {
            result += "EVENT_CACHE_SAVE_FAILED 缓存保存失败";
        } else if(code == EVENT_CACHE_MATCHED) {
            result += "EVENT_CACHE_MATCHED 命中缓存";
        }
        // Value and message are appended only after a name matched, so an unknown code yields ""
        // whatever else the event holds; a value of 0 cannot be told apart from unset and is
        // skipped.
        if(!TextUtils.isEmpty(result) && value != 0) {
            result += " " + value;
        }
        // TextUtils.isEmpty rejects both null and empty messages, so neither adds a trailing
        // space.
        if(!TextUtils.isEmpty(result) && !TextUtils.isEmpty(message)) {
            result += " " + message;
        }
        return result;
    }

    public TTSEvent(int code, String tag, String message) {
        this.code = code;
        this.tag = tag;
        this.message = message;
    }

    /**
     * Only this constructor sets value, and copy uses it so the new event keeps all four scalar
     * fields.
     */
    public TTSEvent(int code, String tag, int value,String message) {
        this.code = code;
        this.tag = tag;
        this.value = value;
        this.message = message;
    }

    /**
     * Builds a new event with the same code, tag, value and message; the copy's extras is null.
     */
    public TTSEvent copy(){
        return new TTSEvent(code, tag, value, message);
    }

    public int getValue() {
        return value;
    }

    public int getCode() {
        return code;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public String getMessage() {
        return message;
    }

    public String getTag() {
        return tag;
    }

    @Override
    public String toString() {
        return describe();
    }
}
