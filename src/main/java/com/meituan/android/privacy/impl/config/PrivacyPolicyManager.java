/*
 * Keeps the privacy policies parsed from a remote config and answers which policy applies to a
 * business, permission and API. updateConfig parses the top-level permission and api nodes into a
 * default item. It then parses each entry under business with those defaults as its base, and
 * swaps both static references in at the end. findPolicy tries the full business id, then the part
 * before the first dash, then the defaults; within each item an API match beats a permission
 * match. If nothing matches, a fresh default PrivacyPolicy is returned.
 */
package com.meituan.android.privacy.impl.config;

import android.content.Context;

import com.meituan.android.privacy.impl.permission.PrivacyPolicyPermission;
import com.meituan.android.privacy.interfaces.PermissionGuard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrivacyPolicyManager {

  public static final String separator = "-";
  public static final String locateSdk = "locateSDK";

  private static final String permissionKey = "permission";
  private static final String apiKey = "api";
  private static final String businessKey = "business";
  private static final String intervalShowAppAlertKey = "intervalShowAppAlert";

  private static final String enableKey = "enable";
  private static final String enableOnBackgroundKey = "enableOnBackground";
  private static final String enableFrequencyLimitKey = "enableFrequencyLimit";
  private static final String thresholdKey = "threshold";
  private static final String enableFirstPassKey = "enableFirstPass";
  private static final String onlyCacheKey = "onlyCache";
  private static final String enableShowAppAlertKey = "enableShowAppAlert";
  private static final String needScenePermissionKey = "needScenePermission";
  private static final String perceptionTypeKey = "perceptionType";

  private static final String locateStrategyKey = "locate_strategy";
  private static final String locateGpsTimeKey = "locate_gps_time";

  private static final String mnCheckHijackKey = "mnCheckHijack";

  /**
   * updateConfig replaces both of these wholesale rather than editing them in place. Both start
   * empty, so before any config arrives every lookup falls through to a default PrivacyPolicy.
   */
  private static PrivacyPolicyManager.Item defaultItem = new PrivacyPolicyManager.Item();
  private static Map<String, PrivacyPolicyManager.Item> businessItems = new ConcurrentHashMap();

  static PrivacyPolicy findPolicy(String privacyBid, String permission, String api) {
    String nonNullBid =
        PrivacyPolicyPermission.getInstance()
            .getNonNullBid(privacyBid);
    // Nulls become empty strings so the map lookups below never get a null key, which
    // ConcurrentHashMap would reject.
    permission = permission == null ? "" : permission;
    api = api == null ? "" : api;

    String secondBid;
    // For example, 'abc-def' gives 'abc', and an id without a dash gives itself. An id made only
    // of dashes splits into an empty array, so indexing throws and '-' is used instead.
    try {
      String[] split = nonNullBid.split("-");
      secondBid = split[0];
    } catch (ArrayIndexOutOfBoundsException e) {
      secondBid = "-";
    }

    // Full business id first, then its prefix, then the defaults
    PrivacyPolicyManager.Item[] itemArray =
        new PrivacyPolicyManager.Item[] {
          businessItems.get(nonNullBid),
          businessItems.get(secondBid),
          defaultItem
        };

    // Missing items are skipped, and an item that has neither the API nor the permission lets the
    // search go on to the next, broader level.
    for (PrivacyPolicyManager.Item curItem : itemArray) {
      if (curItem != null) {
        PrivacyPolicy policy = curItem.find(permission, api);
        if (policy != null) {
          return policy;
        }
      }
    }

    return new PrivacyPolicy();
  }

  /**
   * Index 0 of each list pairs the permission node with the base's permission map, and index 1
   * pairs the api node with its api map. A missing node is read as an empty object and yields an
   * empty map.
   */
  private static Item parseItem(JSONObject json, Item base, boolean isDefault) {
    String[] nodeNames = new String[] {"permission", "api"};
    List<Map<String, PrivacyPolicy>> baseMap = new ArrayList();
    if (base != null) {
      baseMap.add(0, base.permissionPolicies);
      baseMap.add(1, base.apiPolicies);
    } else {
      baseMap.add(0, null);
      baseMap.add(1, null);
    }

    List<Map<String, PrivacyPolicy>> mapList = new ArrayList();
    for (int i = 0; i < 2; i++) {
      JSONObject child = optValue(json, nodeNames[i], new JSONObject());
      Map<String, PrivacyPolicy> baseChildMap = baseMap.get(i);
      Map<String, PrivacyPolicy> childMap = parsePolicies(child, baseChildMap);
      mapList.add(i, childMap);
    }

    return new Item(mapList.get(0), mapList.get(1));
  }

  /**
   * Only keys present in this JSON get an entry, so a business item holds just the permissions or
   * APIs it names. Each entry inherits its field values from the base entry under the same key, if
   * there is one.
   */
  private static Map<String, PrivacyPolicy> parsePolicies(
      JSONObject json, Map<String, PrivacyPolicy> base) {
    Map<String, PrivacyPolicy> ret = new HashMap();
    Iterator keys = json.keys();

    while (keys.hasNext()) {
      String key = (String) keys.next();
      JSONObject value = optValue(json, key, new JSONObject());
      PrivacyPolicy basePrivacyPolicy = base == null ? null : base.get(key);
      PrivacyPolicy policy = parsePolicy(value, basePrivacyPolicy);
      ret.put(key, policy);
    }

    return ret;
  }

  /**
   * Starts from a copy so the base policy is never changed, then overrides only the fields present
   * in the JSON. For example, default camera {enable:false} plus business camera {threshold:5}
   * yields enable false and threshold 5 for that business.
   */
  private static PrivacyPolicy parsePolicy(JSONObject json, PrivacyPolicy base) {
    if (base == null) {
      base = new PrivacyPolicy();
    }

    PrivacyPolicy result = base.copy();
    result.enable = optValue(json, enableKey, result.enable);
    result.enableOnBackground =
        optValue(json, enableOnBackgroundKey, result.enableOnBackground);
    result.needScenePermission =
        optValue(json, needScenePermissionKey, result.needScenePermission);
    result.perceptionType = optValue(json, perceptionTypeKey, result.perceptionType);
    result.intervalShowAppAlert =
        optValue(json, intervalShowAppAlertKey, result.intervalShowAppAlert);
    result.threshold = optValue(json, thresholdKey, result.threshold);
    result.onlyCache = optValue(json, onlyCacheKey, result.onlyCache);
    result.enableFirstPass = optValue(json, enableFirstPassKey, result.enableFirstPass);
    result.mnCheckHijack = optValue(json, mnCheckHijackKey, result.mnCheckHijack);
    result.enableShowAppAlert =
        optValue(json, enableShowAppAlertKey, result.enableShowAppAlert);
    return result;
  }

  /**
   * Without a context from PermissionGuard there is no storage to ask, so the built-in defaults
   * are returned.
   */
  public static PrivacyPolicy getPolicy(String business, String permission, String api) {
    Context context = PermissionGuard.Instance.INSTANCE.getContext(null);
    return context == null
        ? new PrivacyPolicy()
        : ConfigStorage.getInstance(context).getPolicy(business, permission, api);
  }

  static void updateConfig(JSONObject config) {
    if (config != null) {
      // Everything is built into new objects first and assigned to the static fields only after
      // all parsing is done, so lookups keep seeing the previous config while this runs.
      PrivacyPolicyManager.Item newDefaultItem = new PrivacyPolicyManager.Item();
      Map<String, PrivacyPolicyManager.Item> newBusinessItems = new ConcurrentHashMap();
      // This local shadows the static field; it holds the freshly parsed defaults, which serve as
      // the base for every business below.
      Item defaultItem = parseItem(config, null, true);
      newDefaultItem.permissionPolicies.putAll(defaultItem.permissionPolicies);
      newDefaultItem.apiPolicies.putAll(defaultItem.apiPolicies);
      JSONObject businessJSONObject = optValue(config, businessKey, new JSONObject());
      Iterator keys = businessJSONObject.keys();

      while (keys.hasNext()) {
        String businessName = (String) keys.next();
        JSONObject itemJSONObject =
            optValue(businessJSONObject, businessName, new JSONObject());
        Item item = parseItem(itemJSONObject, defaultItem, false);
        // The copy moves the item's plain HashMaps into ConcurrentHashMaps.
        newBusinessItems.put(businessName, item.copy());
      }
      PrivacyPolicyManager.defaultItem = newDefaultItem;
      businessItems = newBusinessItems;
    }
  }

  /**
   * The type of def picks which opt method is used, so callers must pass a default of the field's
   * own boxed type: an int field needs an Integer default, and a long field a Long. A null def
   * matches no branch and comes back unchanged.
   */
  private static synchronized <T> T optValue(JSONObject config, String key, T def) {
    if (config == null) {
      return def;
    }
    try {
      if (def instanceof Boolean) {
        return (T) (Boolean) config.optBoolean(key, (Boolean) def);
      }
      if (def instanceof Integer) {
        return (T) (Integer) config.optInt(key, (Integer) def);
      }
      if (def instanceof Long) {
        return (T) (Long) config.optLong(key, (Long) def);
      }
      if (def instanceof Double) {
        return (T) (Double) config.optDouble(key, (Double) def);
      }
      if (def instanceof String) {
        return (T) config.optString(key, (String) def);
      }
      if (def instanceof JSONObject) {
        // A missing key, or a value that is not an object, gives back the supplied default, which
        // callers pass as an empty object.
        JSONObject json = config.optJSONObject(key);
        return (T) (json == null ? def : json);
      }
      if (def instanceof JSONArray) {
        JSONArray arr = config.optJSONArray(key);
        return (T) (arr == null ? def : arr);
      }
      // Unsupported default types end up in the catch below and yield the default
      throw new IllegalStateException("key:" + key + " def:" + def);
    } catch (Throwable err) {
      return def;
    }
  }

  /**
   * Holds one level's policies, keyed by permission name and by API name.
   */
  private static class Item {
    private final Map<String, PrivacyPolicy> permissionPolicies;
    private final Map<String, PrivacyPolicy> apiPolicies;

    private Item() {
      this.permissionPolicies = new ConcurrentHashMap();
      this.apiPolicies = new ConcurrentHashMap();
    }

    private Item(
        Map<String, PrivacyPolicy> permissionPolicies, Map<String, PrivacyPolicy> apiPolicies) {
      this.permissionPolicies = permissionPolicies;
      this.apiPolicies = apiPolicies;
    }

    private void clear() {
      this.permissionPolicies.clear();
      this.apiPolicies.clear();
    }

    /**
     * Copies map entries only; the PrivacyPolicy objects are shared with the source item.
     */
    private Item copy() {
      PrivacyPolicyManager.Item another = new PrivacyPolicyManager.Item();
      if (this.permissionPolicies != null) {
        another.permissionPolicies.putAll(this.permissionPolicies);
      }

      if (this.apiPolicies != null) {
        another.apiPolicies.putAll(this.apiPolicies);
      }

      return another;
    }

    /**
     * An API-specific policy wins over a permission-wide one, and null means neither key is
     * present here.
     */
    private PrivacyPolicy find(String permission, String api) {
      PrivacyPolicy pp = this.apiPolicies.get(api);
      return pp != null ? pp : this.permissionPolicies.get(permission);
    }
  }
}
