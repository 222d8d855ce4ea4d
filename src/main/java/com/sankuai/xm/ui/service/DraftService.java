package com.sankuai.xm.ui.service;

import androidx.annotation.NonNull;

import com.sankuai.xm.base.callback.OnChangeListener;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.ui.entity.InputDraft;

import java.util.List;

/**
 * 草稿服务
 * 
 * 调用 saveDraft 保存草稿, 调用 getDraft 取草稿, 调用 clearDraft 清除草稿,
 * addChangeListener 对草稿变化进行监听.
 */

public interface DraftService {

    /**
     * 根据SessionId，获取对应的草稿
     *
     * @param sessionId 会话类型 + 业务标识
     * @return 草稿
     */
    InputDraft getDraft(@NonNull SessionId sessionId);

    /**
     * 获取所有的草稿
     *
     * @return 所有草稿
     */
    List<InputDraft> getAllDrafts();

    /**
     * 保存草稿
     *
     * @param draft 草稿
     */
    void saveDraft(@NonNull InputDraft draft);

    /**
     * 可以根据sessionId创建草稿去清空
     *
     * @param sessionId sessionId
     */
    void clearDraft(@NonNull SessionId sessionId);

    /**
     * 添加草稿变化监听
     *
     * @param listener 消息监听
     */
    void addChangeListener(short channel, OnChangeListener<InputDraft> listener);

    /**
     * 移除草稿变化监听
     *
     * @param listener 消息监听
     */
    void removeChangeListener(short channel, OnChangeListener<InputDraft> listener);
}
