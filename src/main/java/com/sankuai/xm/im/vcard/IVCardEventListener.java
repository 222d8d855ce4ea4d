package com.sankuai.xm.im.vcard;

import com.sankuai.xm.im.vcard.entity.VCardInfo;

/**
 * Function:名片变化事件监听回调
 */

public interface IVCardEventListener {
    /**
     * 名片消息变化后的回调通知
     *
     * @param fromUid  名片的UID
     * @param vcardInfo 名片消息变化后的数据
     */
    void onVCardInfoReceived(long fromUid, VCardInfo vcardInfo);
}
