/*
 * Receives synthesis output: success for each audio chunk with its rtf and end flag, failed with a
 * code and message.
 */
package com.meituan.ai.speech.embedtts.engine;

import androidx.annotation.Keep;

@Keep
public interface IEmbedTTSCallback {

    @Keep
   void success(int error, byte[] data, double rtf, int isEnd);

    @Keep
   void failed(int code, String message);
}
