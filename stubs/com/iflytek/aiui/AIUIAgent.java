// Stand-in for the speech SDK's semantic-understanding agent (no engine here): accepts commands, never produces a result.
package com.iflytek.aiui;

import android.content.Context;

public final class AIUIAgent {

    private final String params;

    private AIUIListener listener;

    private AIUIAgent(String params, AIUIListener listener) {
        this.params = params;
        this.listener = listener;
    }

    public static AIUIAgent createAgent(Context context, String params, AIUIListener listener) {
        return new AIUIAgent(params, listener);
    }

    public void sendMessage(AIUIMessage message) {
        // Nothing processes the command, so no event follows.
    }

    public void destroy() {
        listener = null;
    }
}
