/*
 * Holds a link card message. The constructor fixes the type, and copyTo extends the IMMessage copy
 * with the four card fields. The setters store whatever they are given, so they can put back a
 * null that the field initializers avoid.
 */
package com.sankuai.xm.im.message.bean;

/**
 * 链接消息：标题、描述、链接地址和配图
 */
public class LinkMessage extends IMMessage {
    private String title = "";
    private String content = "";
    private String link = "";
    private String image = "";

    /**
     * Type 6. Title, description, link and picture start empty rather than null.
     */
    public LinkMessage() {
        super();
        this.setMsgType(6);
    }

    @Override
    public void copyTo(IMMessage newMsg) {
        super.copyTo(newMsg);
        // When the target is another message class, it keeps only the fields copied by the
        // superclass.
        if (!(newMsg instanceof LinkMessage)) {
            return;
        }
        LinkMessage msg = (LinkMessage) newMsg;
        msg.title = title;
        msg.content = content;
        msg.link = link;
        msg.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
