package com.meituan.android.privacy.proxy;

import com.meituan.android.privacy.interfaces.IPermissionGuard;
import com.meituan.android.privacy.interfaces.Privacy;

/**
 * Runs privacy-sensitive system calls on behalf of a business id, only when the privacy
 * permissions they need are granted.
 */
public class MtSystemCallManager {

    /**
     * One system call; its result goes back to the caller of executeSystemCall.
     */
    public interface SystemCall<T> {
        T call();
    }

    /**
     * Runs the call when every permission is granted to businessId, and returns its result; null
     * when a permission is not granted. With useCache, a result stored earlier under the same key
     * is returned without calling again, and a new result is stored under the key.
     */
    @SuppressWarnings("unchecked")
    public <T> T executeSystemCall(String key, String businessId, String[] permissions, SystemCall<T> call,
                                   boolean useCache) {
        IPermissionGuard permissionGuard = Privacy.createPermissionGuard();
        if (permissions != null) {
            for (String permission : permissions) {
                if (permissionGuard.checkPermission(null, permission, businessId) <= 0) {
                    return null;
                }
            }
        }
        MtSystemCallCache cache = MtSystemCallCache.getInstance();
        if (useCache && cache.getTimestamp(key) != -1L) {
            return (T) cache.getResult(key);
        }
        T result = call.call();
        if (useCache) {
            cache.put(key, result);
        }
        return result;
    }
}
