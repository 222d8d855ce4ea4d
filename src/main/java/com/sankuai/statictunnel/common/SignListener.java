package com.sankuai.statictunnel.common;

/**
 * AsyncCall sign callback interface.
 *
 * @see #onSign(RequestMessage)
 */
public interface SignListener {

    /**
     * The request message must be modified here for registered sdk to sign. mutable.
     * It is best not to do time-consuming operations.
     *
     * @param requestMessage The request message.
     */
    void onSign(RequestMessage requestMessage);
}
