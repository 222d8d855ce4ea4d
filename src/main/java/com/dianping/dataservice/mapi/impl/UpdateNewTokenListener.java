/*
 * Callback that receives a new token string when one is issued.
 */
package com.dianping.dataservice.mapi.impl;

public interface UpdateNewTokenListener {

    public void onUpdateNewToken(String newToken);
}
