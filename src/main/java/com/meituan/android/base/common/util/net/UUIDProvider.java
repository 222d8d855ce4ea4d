/*
 * Gives a UUID string on request and lets listeners register for onUUIDReceived.
 */
package com.meituan.android.base.common.util.net;

/**
 * Provides the UUID for the apk.
 */
public interface UUIDProvider {
    
    interface MtUUIDListener {
        
        void onUUIDReceived(String uuid);
    }
    
    String getUUID();
    
    void addListener(MtUUIDListener l);
    
    void removeListener(MtUUIDListener l);

}
