package com.sankuai.xm.imui.session.view.adapter;

import com.sankuai.xm.imui.session.entity.UIMessage;

import java.util.Set;

/**
 * How the chat draws the links of a message text: their colour, their underline, and the link
 * schemas (besides web links) that are tappable.
 */
public interface ICommonTextAdapter {
    int getLinkColor(UIMessage message);

    boolean hasLinkTextUnderLine(UIMessage message);

    Set<String> getTextLinkSchema();
}
