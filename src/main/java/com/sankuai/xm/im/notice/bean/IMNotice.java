package com.sankuai.xm.im.notice.bean;

/**
 * A notice the IM server pushes to the client outside any chat.
 */
public class IMNotice {
}
