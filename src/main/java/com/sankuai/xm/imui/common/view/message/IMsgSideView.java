/*
 * Deprecated contract: bind a message with setMessage, then refresh its avatar, receipt or status.
 */
package com.sankuai.xm.imui.common.view.message;

import com.sankuai.xm.imui.session.entity.UIMessage;

@Deprecated
public interface IMsgSideView {
    void setMessage(UIMessage message);

    void updateAvatar(UIMessage message);

    void updateReceipt(UIMessage message);

    void updateStatus(UIMessage message);
}
