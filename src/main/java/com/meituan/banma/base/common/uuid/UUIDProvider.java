/*
 * Supplies the app UUID from a pluggable UuidDataSource and falls back to the GetUUID SDK when
 * nothing is stored. setDataSource must run before buildUUID, getUuid or createRandomUuid, because
 * every read and save goes through dataSource. buildUUID records the listener, then either reports
 * the stored value at once or registers an SDK listener. That listener saves the first non-empty
 * UUID, reports it, and calls onReady if it replaced a different stored value. The cached uuid
 * field is shared by all paths.
 */
package com.meituan.banma.base.common.uuid;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.banma.base.common.log.LogUtils;
import com.meituan.uuid.GetUUID;
import com.meituan.uuid.UUIDListener;

import java.util.Random;

public class UUIDProvider {
    private static String TAG = "banmabase UUIDProvider";

    private static String uuid;

    private static IUUIDListener uuidListener;

    //从数据源加载或保存uuid
    private static UuidDataSource dataSource;

    private static final String KEY_UUID = "APP_UUID";

    public interface FingerprintListener {
        String getFingerprint();
    }

    public static void buildUUID(Context context, IUUIDListener listener) {
        LogUtils.logDebug(TAG, "buildUUID");
        uuidListener = listener;
        uuid = readUuidFromSource();
        if (!TextUtils.isEmpty(uuid)) {
            LogUtils.logDebug(TAG, "getUUIDFromSp uuid = " + uuid);
            notifyUuidListener(uuid);
        } else {//第一次获取uuid
            LogUtils.logDebug(TAG, "init uuid sdk");
            try {
                final GetUUID uuidSdk = GetUUID.getInstance();
                uuidSdk.registerUUIDListener(new UUIDListener() {
                    @Override
                    public void notify(Context context, String currentUuid) {
                        LogUtils.logDebug(TAG, "notify uuid = " + currentUuid);
                        if (!TextUtils.isEmpty(currentUuid)) {
                            LogUtils.logDebug(TAG, "get UUID success uuid = " + currentUuid);
                            // Unregistering on the first non-empty value makes the listener
                            // one-shot.
                            uuidSdk.unregisterUUIDListener(this);
                            uuid = currentUuid;
                            // The old value is read before saving so it can be compared with the
                            // new one.
                            String oldUuid = getUuidFromSource();
                            saveUuidToSp(currentUuid);
                            notifyUuidChanged(currentUuid);
                            if (!TextUtils.isEmpty(oldUuid) && !currentUuid.equals(oldUuid)) {
                                //上一次的uuid不等于这次的uuid
                                LogUtils.logError(TAG, "sp uuid is change" + currentUuid);
                                if (uuidListener != null) {
                                    uuidListener.onReady();
                                }
                            }
                        }
                    }
                });
                // The value returned here is only cached; unlike the callback path, it is neither
                // saved nor reported to the listener.
                uuid = uuidSdk.getUUID(context);
            } catch (Throwable e) {
                LogUtils.logThrowable(TAG, e);
            }
        }

    }

    /**
     * 生成一个随机的uuid
     */
    public static String createRandomUuid() {
        // Builds 64 characters drawn from 26 lowercase letters and 10 digits, saves the result and
        // reports it to the listener. It does not update the cached uuid, so getUuid sees it only
        // once the cache is empty.
        String randomUuid = randomString(64);
        saveUuid(randomUuid);
        notifyUuidListener(randomUuid);
        LogUtils.logError(TAG, "create random uuid:" + randomUuid);
        return randomUuid;
    }

    /**
     * 随机生成由数字和小写字母组成的编码
     */
    private static String randomString(int length) {
        String baseStr = "abcdefghijklmnopqrstuvwxyz0123456789";

        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int index = random.nextInt(baseStr.length());
            sb.append(baseStr.charAt(index));
        }
        return sb.toString();
    }

    public static String getUuid() {
        // While the cache is empty, each call reads the data source again.
        if (TextUtils.isEmpty(uuid)) {
            uuid = readUuidFromSource();
        }
        return uuid;
    }


    private static void notifyUuidListener(String uuid) {
        if (uuidListener != null) {
            uuidListener.onUuidReceived(uuid);
        }
    }

    /**
     * These package-private methods expose the private cache and helpers to other classes in this
     * package.
     */
    static String getTag() {
        return TAG;
    }

    static String setUuid(String newUuid) {
        return uuid = newUuid;
    }

    static String getUuidFromSource() {
        return readUuidFromSource();
    }

    static void saveUuidToSp(String newUuid) {
        saveUuid(newUuid);
    }

    static void notifyUuidChanged(String newUuid) {
        notifyUuidListener(newUuid);
    }

    private static String readUuidFromSource() {
        return dataSource.getUuid();
    }

    public static void setDataSource(UuidDataSource ds) {
        dataSource = ds;
    }

    private static void saveUuid(String uuid) {
        dataSource.saveUuid(uuid);
    }

}
