/*
 * Supplies the tip text the IM UI shows for messages it cannot recognize.
 */
package com.sankuai.saas.store.biz.daxiang.ui.adapter;

import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.xm.im.message.bean.UNKnownMessage;
import com.sankuai.xm.imui.session.entity.UIMessage;
import com.sankuai.xm.imui.session.view.adapter.IUnknownMsgAdapter;
import com.sankuai.xm.imui.session.view.adapter.impl.BaseMsgAdapter;

public class UnSupportAdapter extends BaseMsgAdapter implements IUnknownMsgAdapter {
    @Override
    public String getTipMsg(UIMessage<UNKnownMessage> message) {
        // Looks the text up by key on every call, passing a built-in Chinese notice as the
        // default; a config change therefore applies to the next message shown.
        return BundlePlatform.getService(HornService.class).getString("daxiang_unsupported_tips", "暂不支持此种类型的消息");
    }
}
