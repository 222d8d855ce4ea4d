/*
 * Decides what a rule stores after a fetch and whether that result counts as a change.
 * resolveConflict picks the server data, the old local data, or a deep merge, depending on the
 * rule's cache policy. The merge recurses through JSON objects and takes a deduplicated union of
 * arrays. isDataUpdated compares old and new strings structurally with fastjson, ignoring key
 * order in objects and element order in arrays. It treats any textual difference as a change when
 * the two values are not both objects or both arrays.
 */
package com.sankuai.saas.foundation.offline.fetchflow.framework.cache;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sankuai.saas.foundation.offline.fetchflow.framework.model.ConflictResolution;
import com.sankuai.saas.foundation.offline.fetchflow.framework.model.FetchFlowWork;

import java.util.Collections;
import java.util.Comparator;
import java.util.Set;

public class ConflictResolver {

    /**
     * 合并数据
     * 
     * @param localData  本地数据
     * @param serverData 服务端数据
     * @return 合并后的数据
     */
    private String mergeData(String localData, String serverData) {
        try {
            // A null or unparsable local value ends in returning serverData unchanged, so a first
            // fetch with nothing cached simply stores the server response.
            Object localParsed = JSON.parse(localData);
            Object serverParsed = JSON.parse(serverData);
            // 根据根节点类型处理
            if (localParsed instanceof JSONObject && serverParsed instanceof JSONObject) {
                // Only matching root types are merged. For example, a cached object and a server
                // array yield the server string as is.
                JSONObject mergedObject = mergeJsonObjects((JSONObject) localParsed, (JSONObject) serverParsed);
                return mergedObject.toJSONString();
            } else if (localParsed instanceof JSONArray && serverParsed instanceof JSONArray) {
                JSONArray mergedArray = mergeJsonArrays((JSONArray) localParsed, (JSONArray) serverParsed);
                return mergedArray.toJSONString();
            } else {
                // 类型不匹配时，使用服务端数据
                return serverData;
            }
        } catch (Exception e) {
        }

        // JSON 解析失败时，使用服务端数据
        return serverData;
    }

    /**
     * 合并数组（union：去重后取并集）
     * 以元素的字符串形式作为去重键
     */
    private JSONArray mergeJsonArrays(JSONArray local, JSONArray server) {
        // A JSONObject serves as the dedup map, keyed by each element's toString(). For example,
        // local [1,2] and server [2,3] give keys "1", "2" and "3", so three elements. Because keys
        // are strings, the number 1 and the string "1" collapse into one entry, and the server's
        // element is kept because it is put last.
        JSONObject uniqueMap = new JSONObject();
        // 处理本地数组
        for (int i = 0; i < local.size(); i++) {
            Object element = local.get(i);
            String key = element.toString();
            uniqueMap.put(key, element);
        }

        // 处理服务端数组（覆盖同名元素）
        for (int i = 0; i < server.size(); i++) {
            Object element = server.get(i);
            String key = element.toString();
            uniqueMap.put(key, element);
        }

        // 转换为 JSONArray
        JSONArray result = new JSONArray();
        // Output order comes from the map's iteration rather than from either input array.
        for (Object value : uniqueMap.values()) {
            result.add(value);
        }

        return result;
    }

    /**
     * 比较两个元素是否相等
     * 对复杂类型进行递归比较，而不仅仅是类型检查
     */
    private boolean areElementsEqual(Object a, Object b) {
        // 类型必须相同
        if (a.getClass() != b.getClass()) {
            // Different runtime classes never compare equal, for example a JSONObject against a
            // JSONArray, or a string against a number.
            return false;
        }

        // 对于复杂类型，进行更深入的比较
        if (a instanceof JSONObject && b instanceof JSONObject) {
            // 对于 JSONObject，使用 isJsonObjectUpdated 的逻辑，但方向相反
            return !isJsonObjectUpdated((JSONObject) a, (JSONObject) b);
        } else if (a instanceof JSONArray && b instanceof JSONArray) {
            // 对于 JSONArray，使用 isJsonArrayUpdated 的逻辑，但方向相反
            return !isJsonArrayUpdated((JSONArray) a, (JSONArray) b);
        }

        // 对于简单类型，比较值是否相等
        return a.equals(b);
    }

    /**
     * 判断两个 JSON 数组是否有更新
     * 先比较长度，再将两个数组排序后逐个比较元素
     * 
     * @param localArray 本地数组
     * @param finalArray 最终数组
     * @return true 表示有更新，false 表示无更新
     */
    private boolean isJsonArrayUpdated(JSONArray localArray, JSONArray finalArray) {
        // 先比较长度
        if (localArray.size() != finalArray.size()) {
            // A length difference counts as an update before any sorting is done.
            return true;
        }
        // 排序后逐个比较元素
        JSONArray L1 = new JSONArray();
        JSONArray L2 = new JSONArray();
        // Sorting copies leaves the caller's arrays untouched and makes the comparison ignore
        // order: [1,2] and [2,1] sort alike and count as unchanged.
        L1.addAll(localArray);
        L2.addAll(finalArray);
        Collections.sort(L1, new JsonElementComparator());
        Collections.sort(L2, new JsonElementComparator());
        for (int i = 0; i < L1.size(); i++) {
            Object localElement = L1.get(i);
            Object finalElement = L2.get(i);
            // 如果元素也是对象或数组，递归判断
            if (!areElementsEqual(localElement, finalElement)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Orders elements first by class name, so values of one type sit together, then by JSON text
     * for objects and arrays and by String.valueOf for everything else. This lets the pairwise
     * loop line up elements of the same type and text.
     */
    private static class JsonElementComparator implements Comparator<Object> {
        @Override
        public int compare(Object o1, Object o2) {
            if (o1.getClass() != o2.getClass()) {
                return o1.getClass().getName().compareTo(o2.getClass().getName());
            }

            if (o1 instanceof JSONObject) {
                return JSON.toJSONString(o1).compareTo(JSON.toJSONString(o2));
            } else if (o1 instanceof JSONArray) {
                return JSON.toJSONString(o1).compareTo(JSON.toJSONString(o2));
            } else {
                return String.valueOf(o1).compareTo(String.valueOf(o2));
            }
        }
    }

    /**
     * 判断两个 JSON 对象是否有更新
     * 判断规则：
     * 1. 比较 key 值集合是否相同，确保结构一致
     * 2. 相同 key 对应的 value 如果都存在且类型相同，则进行深度比较
     * 3. 如果其中一个对象的某个 key 对应的值不存在，则认为有更新
     * 
     * @param localJson 本地 JSON 对象
     * @param finalJson 最终 JSON 对象
     * @return true 表示有更新，false 表示无更新
     */
    private boolean isJsonObjectUpdated(JSONObject localJson, JSONObject finalJson) {
        // 1. 比较 key 值集合是否相同（结构一致性校验）
        Set<String> localKeys = localJson.keySet();
        Set<String> finalKeys = finalJson.keySet();
        
        // 如果 key 集合不一致，说明结构有变化
        if (!localKeys.equals(finalKeys)) {
            // Any added or removed key counts as an update, for example {"a":1} against
            // {"a":1,"b":2}.
            return true;
        }
        
        // 2. 遍历所有 key，比较对应的 value
        for (String key : localKeys) {
            Object localValue = localJson.get(key);
            Object finalValue = finalJson.get(key);
            
            // 如果两个值都不存在，继续比较下一个 key
            if (localValue == null && finalValue == null) {
                // Since the key sets already match, this covers a key that holds a null value in
                // both objects.
                continue;
            }
            
            // 如果其中一个值不存在，另一个存在，认为有更新
            if (localValue == null || finalValue == null) {
                return true;
            }
            
            // 如果值的类型不同，认为有更新
            if (localValue.getClass() != finalValue.getClass()) {
                // For example, a value that is a string in one object and a number in the other
                // counts as changed.
                return true;
            }
            
            // 如果值也是对象或数组，递归判断
            if (localValue instanceof JSONObject && finalValue instanceof JSONObject) {
                // localValue和finalValue都是JSONObject类型，递归判断是否有更新
                if (isJsonObjectUpdated((JSONObject) localValue, (JSONObject) finalValue)) {
                    return true;
                }
            } else if (localValue instanceof JSONArray && finalValue instanceof JSONArray) {
                // localValue和finalValue都是JSONArray类型，递归判断是否有更新
                if (isJsonArrayUpdated((JSONArray) localValue, (JSONArray) finalValue)) {
                    return true;
                }
            } else {
                // 对于简单类型，直接比较值是否相等
                if (!localValue.equals(finalValue)) {
                    // Plain values such as strings, numbers and booleans are compared with equals.
                    return true;
                }
            }
        }
        
        // 所有 key 对应的值都没有更新，返回 false
        return false;
    }

    /**
     * 合并 JSON 对象
     * 对于相同的字段，后续数据覆盖前面的数据
     * 支持嵌套对象和数组的合并
     */
    private JSONObject mergeJsonObjects(JSONObject base, JSONObject override) {
        // base is copied first and override is applied on top, so keys only in base survive and
        // keys only in override are added. For example, base {"a":1,"b":{"x":1}} with override
        // {"b":{"y":2},"c":3} gives {"a":1,"b":{"x":1,"y":2},"c":3}.
        JSONObject merged = new JSONObject();
        // 先复制所有基础数据
        merged.putAll(base);

        // 遍历覆盖数据，后续数据覆盖前面的数据
        for (String key : override.keySet()) {
            Object overrideValue = override.get(key);
            if (merged.containsKey(key)) {
                Object baseValue = merged.get(key);
                // 如果两个值都是对象，递归合并
                if (baseValue instanceof JSONObject && overrideValue instanceof JSONObject) {
                    merged.put(key, mergeJsonObjects((JSONObject) baseValue, (JSONObject) overrideValue));
                } else if (baseValue instanceof JSONArray && overrideValue instanceof JSONArray) {
                    // 如果两个值都是数组，合并数组
                    merged.put(key, mergeJsonArrays((JSONArray) baseValue, (JSONArray) overrideValue));
                } else {
                    // 其他情况，后续数据覆盖前面的数据
                    merged.put(key, overrideValue);
                }
            } else {
                merged.put(key, overrideValue);
            }
        }
        return merged;
    }

    /**
     * 判断两个字符串数据是否有更新
     * 先比较字符串是否相等，再比较 JSON 对象的映射关系（忽略 key 的顺序）
     * 
     * @param oldData 原始数据
     * @param newData 新数据
     * @return true 表示有更新，false 表示无更新
     */
    public boolean isDataUpdated(String oldData, String newData) {
        // 如果两个字符串都为 null，则无更新
        if (oldData == null && newData == null) {
            // Both missing, for example a failed read and nothing stored, means no change.
            return false;
        }
        
        // 如果其中一个为 null，则有更新
        if (oldData == null || newData == null) {
            // One side null, as on a first fetch with nothing cached, counts as an update.
            return true;
        }
        
        // 如果字符串相等，则无更新
        if (oldData.equals(newData)) {
            // Identical text skips parsing entirely.
            return false;
        }
        
        // 如果字符串不同，尝试解析为 JSON 对象进行映射关系比较
        try {
            // Text that fastjson cannot parse throws, is caught, and ends as an update.
            Object oldParsed = JSON.parse(oldData);
            Object newParsed = JSON.parse(newData);
            
            // 根据根节点类型分别处理
            if (oldParsed.getClass() != newParsed.getClass()) {
                // Different root types, such as an object against an array, count as an update.
                // Equal root types other than object or array fall through to the final return of
                // true.
                return true; // 类型不同，有更新
            }
            
            if (oldParsed instanceof JSONObject && newParsed instanceof JSONObject) {
                return isJsonObjectUpdated((JSONObject) oldParsed, (JSONObject) newParsed);
            } else if (oldParsed instanceof JSONArray && newParsed instanceof JSONArray) {
                return isJsonArrayUpdated((JSONArray) oldParsed, (JSONArray) newParsed);
            }
        } catch (Exception e) {
        }
        // 如果字符串不同且不是 JSON 对象，默认有更新
        return true;
    }

    /**
     * 处理数据冲突
     */
    public String resolveConflict(FetchFlowWork work, String oldData, String newData) {
        // Needs a rule with a cache policy; executeRule checks for one before calling.
        ConflictResolution resolution = work.getCachePolicy().getConflictResolution();
        if (resolution == null) {
            // 默认使用服务器数据直接覆盖
            return newData;
        } else {
            switch (resolution) {
                // Returns whatever was cached, which is null when nothing has been stored yet.
                case LOCAL_WINS:
                    // 使用本地结果
                    return oldData;
                // The cached value is the base and the server response the override, so server
                // values win wherever plain values conflict.
                case MERGE:
                    // 深度合并本地与服务端数据
                    return mergeData(oldData, newData);
                // Any other resolution value falls back to the server data, the same as having no
                // resolution.
                default:
                    return newData;
            }
        }
    }

}
