/*
 * Tells whether a player's engine finished initialization successfully.
 */
package com.sankuai.saas.foundation.tts.internal;

interface PlayerInitCallBack {
    void initComplete(boolean success);
}
