// Stand-in for the speech SDK's semantic-understanding event listener.
package com.iflytek.aiui;

public interface AIUIListener {

    void onEvent(AIUIEvent event);
}
