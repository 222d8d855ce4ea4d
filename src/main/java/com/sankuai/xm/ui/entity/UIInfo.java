/*
 * Deprecated VCardInfo subclass used as the UI-layer profile record for users, groups and public
 * accounts. copy duplicates the listed fields into a new instance, and toString prints a subset of
 * them.
 */
package com.sankuai.xm.ui.entity;

import com.sankuai.xm.im.vcard.entity.VCardInfo;

/**
 * 用户、群组、公众号等数据对象，集合封装界面所用到的字段
 */

@Deprecated
public class UIInfo extends VCardInfo {

    /**
     * 复制当前对象
     * @return 副本
     */
    public UIInfo copy() {
        // Field-by-field copy that includes bigAvatarUrl; reference fields such as strings are
        // shared with the source.
        UIInfo uiInfo = new UIInfo();
        uiInfo.avatarUrl = avatarUrl;
        uiInfo.bigAvatarUrl = bigAvatarUrl;
        uiInfo.name = name;
        uiInfo.infoId = infoId;
        uiInfo.type = type;
        uiInfo.status = status;
        uiInfo.extension = extension;
        uiInfo.updateTime = updateTime;
        return uiInfo;
    }

    @Override
    public String toString() {
        // The label reads VCardInfo; status is cast to int so it prints as a number.
        return "VCardInfo{"
                + "avatarUrl='" + avatarUrl
                + '\''
                + ", name='" + name
                + '\''
                + ", status='" + (int) status
                + '\''
                + ", infoId='" + infoId
                + '\''
                + '}';
    }
}
