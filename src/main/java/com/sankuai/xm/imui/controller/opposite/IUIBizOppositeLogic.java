/*
 * Abstract hook that the business layer extends; the UI asks it for the latest message id of a
 * session.
 */
package com.sankuai.xm.imui.controller.opposite;

import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imui.session.entity.UIMessage;

import java.util.List;

/**
 *@类描述 业务层实现对端逻辑、实现消息选择逻辑
 */
public abstract class IUIBizOppositeLogic {
    public abstract long getLatestMessageId(SessionId sessionId, List<UIMessage> oldMessages);
}
