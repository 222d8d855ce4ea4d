/*
 * Signals a server-side failure carrying a business code and message.
 */
package com.sankuai.reco.android.network;

public class ServerException extends BaseException {
    public ServerException(int bizCode, String msg) {
        super(bizCode, msg);
    }
}
