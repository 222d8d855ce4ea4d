/*
 * Converts ext-map JSON objects, whose keys are numeric ids, into parallel id and value lists,
 * then into the plain arrays the scanner setters take. For a given id, its value sits at the same
 * index in both lists, in the order the object's key set iterates.
 */
package com.sankuai.saas.foundation.pdascancode.util;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.sankuai.saas.common.util.collection.CollectionUtils;
import com.sankuai.saas.framework.utils.NumberUtils;

import java.util.ArrayList;
import java.util.List;

public class ExtJsonParser {

    /**
     * 将Integer列表转换为对应的int数组
     *
     * @param list {@link List<Integer>}，为null时返回空数组
     */
    public static int[] convertAtomicIntArray(List<Integer> list) {
        // A null list gives a zero-length array, which the scanner setters' length guard then
        // ignores.
        int listSize = list == null ? 0 : list.size();
        final int[] arr = new int[listSize];

        for (int i = 0; i < listSize; ++i) {
            arr[i] = list.get(i);
        }

        return arr;
    }

    public static String[] convertStrArray(List<String> list) {
        // The array is sized to the list, so toArray fills and returns that same array; a null or
        // empty list gives a zero-length array.
        final String[] arr = new String[list == null ? 0 : list.size()];
        return CollectionUtils.isNotEmpty(list) ? list.toArray(arr) : arr;
    }

    /**
     * 将Map对象拆分为Id列表与Value列表
     *
     * @param jsonObject {@link  JSONObject}，key对应为Id，而value对应为Value
     * @return 拆分后的，对应于相同Id，在两个<i>List</i>中相同的位置上的内容，分别是Id与对应的Value
     */
    @NonNull
    public static Pair<List<Integer>, List<Integer>> splitIntList(@Nullable JSONObject jsonObject) {
        List<Integer> idList = new ArrayList<>();
        List<Integer> valueList = new ArrayList<>();

        if (jsonObject == null || jsonObject.size() <= 0) {
            return Pair.create(idList, valueList);
        }

        for (String idStr : jsonObject.keySet()) {
            // -1 serves as the no-id marker. Keys for which parseIntOr returns -1, including a
            // literal "-1", are dropped together with their value, e.g. {"5":1,"-1":2} gives ids
            // [5] and values [1].
            int id = NumberUtils.parseIntOr(idStr, -1);
            if (id != -1) {
                idList.add(id);
                valueList.add(jsonObject.getInteger(idStr));
            }
        }

        return Pair.create(idList, valueList);
    }

    /**
     * @see #splitIntList(JSONObject)
     */
    @NonNull
    public static Pair<List<Integer>, List<String>> splitStrList(@Nullable JSONObject jsonObject) {
        List<Integer> idList = new ArrayList<>();
        List<String> valueList = new ArrayList<>();

        if (jsonObject == null || jsonObject.size() <= 0) {
            return Pair.create(idList, valueList);
        }

        for (String idStr : jsonObject.keySet()) {
            // Same id filtering as splitIntList, with values read through getString.
            int id = NumberUtils.parseIntOr(idStr, -1);
            if (id != -1) {
                idList.add(id);
                valueList.add(jsonObject.getString(idStr));
            }
        }

        return Pair.create(idList, valueList);
    }

}
