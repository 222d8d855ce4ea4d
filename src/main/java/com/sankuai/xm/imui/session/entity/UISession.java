/*
 * Deprecated session type that adds UI-side fields to a Session: a contact card, a display name,
 * and @-mention flags and entries. copyFrom copies the base data and then recomputes displayName
 * from a summary of the session's message. The one-argument constructor goes through copyFrom, so
 * the card and mention fields start unset and are filled only by their setters.
 */
package com.sankuai.xm.imui.session.entity;

import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.session.entry.Session;
import com.sankuai.xm.im.vcard.entity.VCardInfo;
import com.sankuai.xm.imui.common.util.IMUIMsgUtils;
import com.sankuai.xm.imui.controller.group.bean.AtMeInfo;

import java.util.List;

@Deprecated()
public class UISession extends Session {
    private VCardInfo vCardInfo;
    private String displayName;
    private boolean hasAtAll;
    private boolean hasAtMe;
    private List<AtMeInfo> atMeInfos;

    @Override
    public void copyFrom(Session newSession) {
        // A null source leaves this object unchanged, including any display name already set.
        if (newSession == null) {
            return;
        }
        super.copyFrom(newSession);
        // Overwrites any display name set earlier, so setDisplayName must be called after copyFrom
        // to keep a custom one.
        setDisplayName(IMUIMsgUtils.getSummary(newSession.getMessage(), IMClient.getInstance().getContext()));
    }

    public UISession(Session receiveSession) {
        copyFrom(receiveSession);
    }

    public UISession() {

    }

    public List<AtMeInfo> getAtMeInfos() {
        return atMeInfos;
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getSessionTimestamp() {
        // Falls back to 0 when the session holds no message instead of failing on the missing
        // message.
        return getMessage() == null ? 0 : getMessage().getSts();
    }

    public VCardInfo getVCardInfo() {
        return vCardInfo;
    }

    public boolean isHasAtAll() {
        return hasAtAll;
    }

    public boolean isHasAtMe() {
        return hasAtMe;
    }

    public void setAtMeInfos(List<AtMeInfo> atMeInfos) {
        this.atMeInfos = atMeInfos;
    }

    public void setHasAtAll(boolean hasAtAll) {
        this.hasAtAll = hasAtAll;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setHasAtMe(boolean hasAtMe) {
        this.hasAtMe = hasAtMe;
    }

    public void setVCardInfo(VCardInfo vCardInfo) {
        this.vCardInfo = vCardInfo;
    }
}
