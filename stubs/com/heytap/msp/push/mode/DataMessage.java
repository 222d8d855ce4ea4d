// Stand-in for the OPPO push SDK's data message, as the OPPO push service delivers it.
package com.heytap.msp.push.mode;

public class DataMessage {

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
