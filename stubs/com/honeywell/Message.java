// Stand-in for the Honeywell scanner SDK's service message: a JSON-RPC text and its binary attachments.
package com.honeywell;

import java.util.HashMap;
import java.util.Map;

public class Message {
    public final String json;
    public final Map<String, Object> attachments;

    public Message(String json) {
        this(json, new HashMap<String, Object>());
    }

    public Message(String json, Map<String, Object> attachments) {
        this.json = json;
        this.attachments = attachments;
    }
}
