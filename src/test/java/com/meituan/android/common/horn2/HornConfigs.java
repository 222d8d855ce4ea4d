package com.meituan.android.common.horn2;

import com.meituan.android.common.horn2.storage.StorageBean;

import org.robolectric.RuntimeEnvironment;

/**
 * Test set-up: a config as the config server would have delivered it. The config of type is
 * stored on this device, and the callback registered for type hears it at once; null removes it, and
 * the callback hears that there is none (enable false).
 */
public final class HornConfigs {

    private HornConfigs() {
    }

    public static void put(String type, String content) {
        InnerHorn.init(RuntimeEnvironment.getApplication());
        InnerHorn.localStorage.setContext(InnerHorn.appContext);
        if (content == null) {
            InnerHorn.localStorage.invalidate(type);
        } else {
            StorageBean bean = new StorageBean(type, 0);
            bean.customer = content;
            InnerHorn.localStorage.saveBean(bean);
        }
        HornConfigRequest request = InnerHorn.hornManager.createRequest(type);
        if (request != null) {
            request.controller.onResult(new MonitorRecord(type), content != null, content);
        }
    }
}
