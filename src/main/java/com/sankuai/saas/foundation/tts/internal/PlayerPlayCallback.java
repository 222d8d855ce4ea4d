/*
 * Receives a player's outcome: success, or failure with text, code, message.
 */
package com.sankuai.saas.foundation.tts.internal;

interface PlayerPlayCallback {
    void onFailed(String text, int errCode, String errMsg);

    void onSuccess();
}
