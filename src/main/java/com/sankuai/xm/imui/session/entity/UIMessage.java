package com.sankuai.xm.imui.session.entity;

/**
 * A message as the chat page shows it: the side views around a message item and the opposite
 * logic that picks the latest message are handed these.
 */
public class UIMessage {
}
