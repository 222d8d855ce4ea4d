package com.sankuai.saas.foundation.push.entity;

import androidx.annotation.Keep;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * 推送消息
 *
 */
@Entity
@Keep
public class PushMessage {

    /**
     * objectbox主键
     */
    @Id
    public long id;

    /**
     * 推送消息id
     */
    public long msgId;

    /**
     * 消息序号
     */
    public int serialNum;

    /**
     * 推送消息来源
     */
    public String source;

    /**
     * 推送时间
     */
    public long timestamp;
}
