/*
 * Picks the config version a device should use from a sync payload. It uses grayVersion only when
 * the "message" object carries a gray version, grayField "id", a percentage in basis points and a
 * salt, and the device's bucket falls within that percentage; otherwise it uses releaseVersion.
 */
package com.meituan.android.common.horn.extra.sharkpush;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

import org.json.JSONException;
import org.json.JSONObject;

class SyncVersion {

    // 最终版本号
    private long version;

    /**
     * With no "message" object the version is -1. A missing releaseVersion on the release path
     * also gives -1.
     */
    public SyncVersion(@NonNull String jsonString, @Nullable String uuid) throws JSONException {
        JSONObject object = new JSONObject(jsonString);
        JSONObject message = object.optJSONObject("message");

        if (message == null) {
            version = -1L;
            return;
        }

        long releaseVersion = message.optLong("releaseVersion", -1L);
        long grayVersion = message.optLong("grayVersion", -1L);
        String grayField = message.optString("grayField");

        //无灰度字段 或者 无灰度版本号  则使用releaseVersion
        if (grayVersion == -1L || !"id".equals(grayField)) {
            this.version = releaseVersion;
            return;
        }

        int grayPercentInBP = message.optInt("grayPercentInBP", -1);
        String graySalt = message.optString("graySalt", null);
        //无灰度百分比  或者  无 灰度盐值则 使用releaseVersion
        if (grayPercentInBP == -1 || graySalt == null) {
            this.version = releaseVersion;
            return;
        }

        if (isInGray(graySalt, grayPercentInBP, uuid)) {
            this.version = grayVersion;
        } else {
            this.version = releaseVersion;
        }
    }

    @VisibleForTesting
    static long computeBucket(@NonNull String salt, @Nullable String uuid) {
        CRC32 crc32 = new CRC32();
        String uuidString = uuid == null ? "" : uuid;
        String target = uuidString + salt;
        crc32.update(target.getBytes(StandardCharsets.UTF_8));
        //crc32最大值,10000是百分比的精度
        return crc32.getValue() * 10000 / 0xffffffffL;
    }

    @VisibleForTesting
    public static boolean isInGray(@NonNull String salt, int grayPercentInBp, @Nullable String uuid) {
        //在第几分位
        long bucket = computeBucket(salt, uuid);
        // The comparison is inclusive, so with 5000 basis points, buckets 0 through 5000 get the
        // gray version.
        return bucket <= grayPercentInBp;
    }


    public long getVersion() {
        return version;
    }

}
