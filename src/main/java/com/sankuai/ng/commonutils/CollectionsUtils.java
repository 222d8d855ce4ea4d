/*
 * Static helpers for null-tolerant checks and small transformations on lists, sets and maps. Most
 * of them treat a null collection like an empty one and return a new result instead of changing
 * the input; removeDuplicates, removeFirst and moveCommonValues instead change what they receive.
 * Several early returns hand back Collections.emptyList(), which is immutable, while copyAll
 * returns a fresh ArrayList even then.
 */
package com.sankuai.ng.commonutils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 集合工具类
 */
public final class CollectionsUtils {
    private CollectionsUtils() {
    }

    /**
     * 判断集合是否为空
     */
    public static boolean isEmpty(Collection list) {
        return list == null || list.isEmpty();
    }

    /**
     * 判断Map是否为空
     */
    public static boolean isMapEmpty(Map map) {
        return map == null || map.isEmpty();
    }

    /**
     * 接口 {@link CollectionsUtils#copyAll(List, CopyObject)}
     *
     * @param <T>
     */
    public interface CopyObject<T> {

        /**
         * 深拷贝
         *
         * @param instance 源对象
         * @return 拷贝结果
         */
        T copy(T instance);
    }

    /**
     * 接口，{@link CollectionsUtils#filter(List, Transfer)}
     *
     * @param <T>
     */
    public interface Transfer<T> {

        /**
         * 过滤条件
         *
         * @param instance
         * @return 是否保留
         */
        boolean test(T instance);
    }

    /**
     * 过滤列表
     *
     * @param list source data
     * @return new list
     */
    public static <T> List<T> filter(List<T> list, Transfer<T> transfer) {
        // Returns the shared immutable empty list for a null or empty input or a null predicate,
        // so callers must not add to that result; otherwise a new ArrayList keeps matching items
        // in their original order.
        if (isEmpty(list) || transfer == null) {
            return Collections.emptyList();
        }

        List<T> newList = new ArrayList<>();
        for (T outItem : list) {
            if (transfer.test(outItem)) {
                newList.add(outItem);
            }
        }
        return newList;
    }

    /**
     * 返回列表中的第一个元素，列表为空则抛出异常
     */
    @Deprecated
    public static <T> T firstOrThrow(List<T> list) throws IllegalArgumentException {
        if (isEmpty(list)) {
            throw new IllegalArgumentException();
        }
        return list.get(0);
    }

    /**
     * 返回列表中的第一个元素，如果为空，则返回默认值
     */
    public static <T> T firstOrDefault(List<T> list, T shouldDefault) {
        // Also returns shouldDefault for a null list; a list whose first element is null returns
        // that null, not the default.
        if (isEmpty(list)) {
            return shouldDefault;
        }
        return list.get(0);
    }


    /**
     * 深拷贝
     *
     * @param <T> source data
     * @return new list
     */
    public static <T> List<T> copyAll(List<T> list, CopyObject<T> deepCopy) {
        // Unlike filter, the empty case gives a mutable ArrayList. Each element goes through
        // deepCopy, so how independent the result is from the source depends entirely on that
        // callback.
        if (isEmpty(list) || deepCopy == null) {
            return new ArrayList<>();
        }

        List<T> newList = new ArrayList<>();
        for (T outItem : list) {
            newList.add(deepCopy.copy(outItem));
        }
        return newList;
    }

    public static boolean allEmpty(Collection first, Collection... others) {
        // True only when first and every other collection are null or empty; example: (null, [],
        // [1]) returns false at the third argument, and a single null argument returns true.
        if (first == null || first.isEmpty()) {
            for (Collection c : others) {
                if (c != null && !c.isEmpty()) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    @Deprecated
    public static boolean anyEmpty(Collection first, Collection... others) {
        // Stops at the first null or empty collection; example: ([1], [], null) returns true at
        // the second argument.
        if (first == null || first.isEmpty()) {
            return true;
        }
        for (Collection other : others) {
            if (other == null || other.isEmpty()) {
                return true;
            }
        }
        return false;
    }


    /**
     * @deprecated 函数收集
     */
    @Deprecated
    public interface AttributeWith<T, D> {
        D extract(T instance);
    }

    /**
     * 去除重复
     */
    @Deprecated
    public static <T, D> List<D> distinctAttributes(List<T> list, AttributeWith<T, D> with) {
        if (isEmpty(list) || with == null) {
            return Collections.emptyList();
        }
        List<D> outAttrs = new ArrayList<>();

        // Calls extract twice per item and checks membership with List.contains, so results keep
        // first-seen order, duplicates are decided by equals, and the cost grows with the square
        // of the list size.
        for (T item : list) {
            if (!outAttrs.contains(with.extract(item))) {
                outAttrs.add(with.extract(item));
            }
        }
        return outAttrs;
    }

    public static boolean equalContents(List<?> first, List<?> second) {
        // Identity covers two nulls and the same list passed twice.
        if (first == second) {
            return true;
        }

        if (first == null || second == null || first.size() != second.size()) {
            return false;
        }

        // Compares position by position, so order matters; nested lists recurse and everything
        // else uses equals. Example: [1, [2, 3]] equals [1, [2, 3]] built from other list objects,
        // but not [1, [3, 2]].
        for (int i = 0, z = first.size(); i < z; i++) {
            Object left = first.get(i);
            Object right = second.get(i);
            if (left == right) {
                continue;
            }

            if (left == null || right == null) {
                return false;
            }

            if ((left instanceof List && right instanceof List)) {
                if (!equalContents(((List) left), ((List) right))) {
                    return false;
                }
            } else {
                if (left != right && !left.equals(right)) {
                    return false;
                }
            }
        }

        return true;
    }

    public interface Function<T, D> {
        D apply(T model);
    }

    public static <Source, Result> List<Result> mapNonNull(List<Source> list, Function<Source, Result> function) {
        if (isEmpty(list) || function == null) {
            return Collections.emptyList();
        }
        List<Result> itemIgnoreNulIds = new ArrayList<>();
        // Skips null items and null results and drops repeated results by equals, keeping
        // first-seen order. Example: three items mapping to 1, 1 and 2, plus one null item, give
        // [1, 2].
        for (Source item : list) {
            if (item != null) {
                Result id = function.apply(item);
                if (id != null && !itemIgnoreNulIds.contains(id)) {
                    itemIgnoreNulIds.add(id);
                }
            }
        }
        return itemIgnoreNulIds;
    }

    public static <T> List<T> concat(List<T>... lists) {
        // Null or empty input lists are skipped; any call with at least one list argument returns
        // a new mutable list, possibly empty.
        if (lists == null || lists.length == 0) {
            return Collections.emptyList();
        }

        List<T> concats = new ArrayList<>();
        for (List<T> list : lists) {
            if (!isEmpty(list)) {
                concats.addAll(list);
            }
        }
        return concats;
    }

    public static <T> Set<T> intersect(Set<T> keys1, Set<T> keys2) {
        // Iterates keys2 and keeps the keys that keys1 contains; neither set may be null, and the
        // result is a new HashSet, so no order is kept.
        Set<T> result = new HashSet<>();
        for (T key : keys2) {
            if (keys1.contains(key)) {
                result.add(key);
            }
        }
        return result;
    }

    public static <T> List<T> randomSubList(List<T> list, int amount) {
        // Copies into a LinkedList so shuffling leaves the caller's list alone; the result is a
        // subList view of that copy, trimmed to its size when amount is larger, and a negative
        // amount makes subList throw.
        List<T> tempList = new LinkedList<>(list);
        Collections.shuffle(tempList);
        return tempList.subList(0, Math.min(amount, tempList.size()));
    }

    public static <K, V> List<V> moveCommonValues(Map<K, List<V>> keyMemberMap1, Map<K, List<V>> keyMemberMap2) {
        List<V> memberList2 = new ArrayList<>();
        // Removes from keyMemberMap2, through its keySet iterator, every key also found in
        // keyMemberMap1, and returns the removed value lists joined in keyMemberMap2's iteration
        // order; keyMemberMap1 is not changed. Example: map1 with keys a and b, map2 {b:[1],
        // c:[2]} returns [1] and leaves map2 as {c:[2]}. A null list stored under a shared key
        // makes addAll throw.
        Set<K> commonKeys = intersect(keyMemberMap1.keySet(), keyMemberMap2.keySet());
        Iterator<K> iterator = keyMemberMap2.keySet().iterator();
        K key;

        while (iterator.hasNext()) {
            key = iterator.next();
            if (commonKeys.contains(key)) {
                memberList2.addAll(keyMemberMap2.get(key));
                iterator.remove();
            }
        }

        return memberList2;
    }

    public static <T> void removeDuplicates(List<T> list) {
        // The list is emptied and refilled from a HashSet, so it must be mutable and its original
        // order is not kept; equal elements collapse to one by equals and hashCode.
        HashSet set = new HashSet(list);
        list.clear();
        list.addAll(set);
    }

    public static <T> T removeFirst(List<T> list) throws IllegalArgumentException {
        // Returns null for a null or empty list, the same result a list starting with a null
        // element gives; otherwise the first element is removed from the list and returned.
        if (isEmpty(list)) {
            return null;
        }
        return list.remove(0);
    }

    public static <T> boolean containsAny(Collection<T> collections, Collection<T> items) {
        // Uses anyEmpty, so a null or empty side returns false before any lookup; otherwise true
        // at the first item that collections contains.
        if (anyEmpty(collections, items)) {
            return false;
        }

        for (T item : items) {
            if (collections.contains(item)) {
                return true;
            }
        }

        return false;
    }
}
