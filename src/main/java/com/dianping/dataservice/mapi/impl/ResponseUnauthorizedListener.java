/*
 * Callback that receives the SimpleMsg of an unauthorized response.
 */
package com.dianping.dataservice.mapi.impl;

import com.dianping.model.SimpleMsg;

public interface ResponseUnauthorizedListener {

    public void onUnauthorized(SimpleMsg msg);
}
