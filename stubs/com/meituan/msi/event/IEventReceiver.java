// Stand-in for the API bridge's event receiver type.
package com.meituan.msi.event;

import com.google.gson.JsonObject;

public interface IEventReceiver {
    void onEvent(String eventName, String scope, JsonObject data, String fromModule);
}
