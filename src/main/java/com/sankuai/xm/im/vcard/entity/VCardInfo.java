// The IM SDK's profile card (user, group or public account) as the IM server sends it.
package com.sankuai.xm.im.vcard.entity;

public class VCardInfo {
    public String avatarUrl;
    public String bigAvatarUrl;
    public String name;
    public long infoId;
    public short type;
    public short status;
    public String extension;
    public long updateTime;
}
