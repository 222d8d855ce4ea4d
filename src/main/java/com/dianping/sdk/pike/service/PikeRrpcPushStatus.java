package com.dianping.sdk.pike.service;

/**
 * Status assigned to a received push, where OK marks it usable.
 */
public enum PikeRrpcPushStatus {
    OK,      // 推送可用
    Invalid, // 无效的推送
    Repeat,  // 重复的推送
    Message_NULL, // 消息为空
}
