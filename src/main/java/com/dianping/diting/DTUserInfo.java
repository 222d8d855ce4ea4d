/*
 * Collects event labels in three maps: known keys from DTInfoKeys, custom entries and abtest
 * entries. It also holds a channel name and a flag for appending the hash to expose keys. toMap
 * puts known keys in directly and wraps the custom and abtest maps as JSON objects under "custom"
 * and "abtest"; fromJson reverses this. Every put and remove updates a running XOR hash over the
 * entries.
 */
package com.dianping.diting;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类提供用户信息封装，用于控件点击、pv统计接口传参，具体传入字段参考 {@link DTInfoKeys}
 */

public final class DTUserInfo implements Cloneable {

    /**
     * All maps start empty. The channel is null and the hash is 0.
     */
    public DTUserInfo() {

        infoMap = new HashMap<>();
        customMap = new HashMap<>();
        abTestMap = new HashMap<>();
    }

    @Override
    public Object clone() {
        // The maps are copied, so edits to the clone do not reach the original. If
        // CloneNotSupportedException is caught, the trace is printed and null is returned.
        DTUserInfo userInfo = null;
        try {
            userInfo = (DTUserInfo) super.clone();
            userInfo.channel = this.channel;
            userInfo.appendIndex = this.appendIndex;
            userInfo.hash = this.hash;
            userInfo.infoMap = new HashMap<>(infoMap);
            userInfo.customMap = new HashMap<>(customMap);
            userInfo.abTestMap = new HashMap<>(abTestMap);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return userInfo;
    }

    public void setInfo(DTInfoKeys key, String value) {
        // Sensitive keys are stored as custom entries instead. Every key declared in DTInfoKeys
        // uses the one-argument constructor, so none of them is sensitive.
        if (key.isSensitive()) {
            putCustom(key.toString(), value);
            return;
        }
        // A null value removes the key and XORs its key-hash and value-hash pair back out of the
        // hash. A missing key changes nothing.
        if (value == null) {
            if (infoMap.containsKey(key.toString())) {
                String v = infoMap.remove(key.toString());
                hash ^= key.toString().hashCode() ^ (v != null ? v.hashCode() : 0);
            }
            return;
        }

        // A new key XORs in keyHash ^ valueHash. A replacement XORs in oldHash ^ newHash. Example:
        // put("a","x") and then put("a","y") gives (a^x)^(x^y) = a^y, the same as putting "y"
        // directly. The hash therefore depends only on the current entries, not on the order of
        // edits.
        String old = infoMap.put(key.toString(), value);
        hash ^= (old != null ? old.hashCode() : key.toString().hashCode()) ^ value.hashCode();
    }

    /**
     * 添加自定义字段
     *
     * @param customKey
     * @param value
     */
    public void putCustom(String customKey, String value) {
        // The same null-removes and XOR-hash rules as setInfo, applied to the custom map.
        if (value == null) {
            if (customMap.containsKey(customKey)) {
                String v = customMap.remove(customKey);
                hash ^= customKey.hashCode() ^ (v != null ? v.hashCode() : 0);
            }
            return;
        }
        String old = customMap.put(customKey, value);
        hash ^= (old != null ? old.hashCode() : customKey.hashCode()) ^ value.hashCode();
    }

    /**
     * 添加abtest字段
     *
     * @param abTestKey
     * @param value
     */
    public void putAbTest(String abTestKey, String value) {
        // The same null-removes and XOR-hash rules, applied to the abtest map.
        if (value == null) {
            if (abTestMap.containsKey(abTestKey)) {
                String v = abTestMap.remove(abTestKey);
                hash ^= abTestKey.hashCode() ^ (v != null ? v.hashCode() : 0);
            }
            return;
        }
        String old = abTestMap.put(abTestKey, value);
        hash ^= (old != null ? old.hashCode() : abTestKey.hashCode()) ^ value.hashCode();
    }

    /**
     * 设置上报使用的channel，为空时使用默认channel
     *
     * @param channel channel名
     */
    public void setChannel(String channel) {
        // Null or empty means the default channel is used when sending.
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }

    /**
     * Returns the raw stored string, or null if no index was set.
     */
    public String getIndex() {
        return infoMap.get(DTInfoKeys.INDEX.toString());
    }

    public void toMap(@NonNull Map<String, Object> userInfoMap) {
        // Entries put in here overwrite same-named keys already in the target. Custom and abtest
        // are added only when non-empty; for example, custom {"a":"1"} becomes "custom" →
        // {"a":"1"}.
        userInfoMap.putAll(infoMap);
        if (!customMap.isEmpty()) {
            userInfoMap.put(CUSTOM_KEY, toJson(customMap));
        }
        if (!abTestMap.isEmpty()) {
            userInfoMap.put(ABTEST_KEY, toJson(abTestMap));
        }
    }

    /**
     * @hide
     */
    public void merge(DTUserInfo innerUserInfo) {
        // The argument's entries win on key clashes. The channel is taken only if it is non-empty.
        // appendIndex and hash are copied as they are, not recomputed. In sendViewEventWithRef the
        // target is fresh, so the copied hash matches its entries.
        if (innerUserInfo == null) {
            return;
        }

        if (!TextUtils.isEmpty(innerUserInfo.channel)) {
            channel = innerUserInfo.channel;
        }
        infoMap.putAll(innerUserInfo.infoMap);
        customMap.putAll(innerUserInfo.customMap);
        abTestMap.putAll(innerUserInfo.abTestMap);
        appendIndex = innerUserInfo.appendIndex;
        hash = innerUserInfo.hash;
    }

    /**
     * 设置曝光key是否追加用户信息的hash，相同的控件需要区分不同的item（比如中间的卡片）的曝光需要调用此接口
     *
     * @param appendIndex
     */
    public void setAppendIndex(boolean appendIndex) {
        // When set, DTStatisticModel.getExposeKey appends getHash().
        this.appendIndex = appendIndex;
    }


    /**
     * @hide
     */
    public boolean isAppendIndex() {
        return appendIndex;
    }

    /**
     * @hide
     */
    public int getHash() {
        return hash;
    }

    /**
     * A null map gives an empty object. An entry that throws JSONException is printed and skipped.
     */
    private static JSONObject toJson(Map<String, String> map) {
        JSONObject json = new JSONObject();
        if (map == null) {
            return json;
        }
        Set<String> keys = map.keySet();
        for (String key : keys) {
            try {
                json.put(key, map.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * The "abtest" and "custom" values are read as JSON text and each of their entries is
     * re-added. Any other key is upper-cased to match a DTInfoKeys constant, so "poi_id" maps to
     * POI_ID. An empty key is skipped. A null argument gives an empty object.
     */
    public static DTUserInfo fromJson(JSONObject json) {
        DTUserInfo userInfo = new DTUserInfo();
        if (json != null) {
            Iterator<String> keys = json.keys();

            while (keys.hasNext()) {
                String key = keys.next();

                try {
                    if (ABTEST_KEY.equals(key)) {
                        String abtest = json.optString(key);
                        if (!TextUtils.isEmpty(abtest)) {
                            JSONObject abJson = new JSONObject(abtest);
                            Iterator<String> abkeys = abJson.keys();
                            while (abkeys.hasNext()) {
                                String abkey = abkeys.next();
                                userInfo.putAbTest(abkey, abJson.optString(abkey));
                            }
                        }
                        continue;
                    } else if (CUSTOM_KEY.equals(key)) {
                        String custom = json.optString(key);
                        if (!TextUtils.isEmpty(custom)) {
                            JSONObject customJson = new JSONObject(custom);
                            Iterator<String> customKeys = customJson.keys();
                            while (customKeys.hasNext()) {
                                String ckey = customKeys.next();
                                userInfo.putCustom(ckey, customJson.optString(ckey));
                            }
                        }
                        continue;
                    }
                    if (TextUtils.isEmpty(key)) {
                        continue;
                    }
                    userInfo.setInfo(DTInfoKeys.valueOf(key.toUpperCase(Locale.ROOT)), String.valueOf(json.opt(key)));
                } catch (IllegalArgumentException e) {
                    // A name with no matching constant makes valueOf throw
                    // IllegalArgumentException. The pair is then kept as a custom entry, which is
                    // also where a "channel" key ends up.
                    userInfo.putCustom(key, json.optString(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return userInfo;

    }

    /**
     * Shared with toMap, so fromJson can read back what toMap writes.
     */
    private static final String CUSTOM_KEY = "custom";
    private static final String ABTEST_KEY = "abtest";

    /**
     * The XOR of each entry's contribution across all three maps. It is 0 when all maps are empty.
     */
    private int hash;
    //曝光key是否追加hash
    private boolean appendIndex;
    private String channel;
    private HashMap<String, String> infoMap;
    private HashMap<String, String> customMap;
    private HashMap<String, String> abTestMap;

}
