/*
 * Gathers null-tolerant checks and conversions so callers can treat null collections, maps and
 * arrays as empty. Several helpers are aliases of others (isEmptyMap, isNullOrEmpty, nullToEmpty,
 * emptyMapIfNull) and give the same result. Only asList and toMutableMap build new changeable
 * containers; the emptyIfNull family returns a non-null argument itself and otherwise a shared
 * immutable empty instance.
 */
package com.sankuai.saas.common.util.collection;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Null-safe helpers for collections, maps and arrays.
 */
public final class CollectionUtils {

    private CollectionUtils() {
        // Throwing here blocks instantiation even through reflection.
        throw new IllegalStateException("shouldn't init instance");
    }

    public static boolean isEmpty(@Nullable Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(@Nullable Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * Only object arrays and int[] are covered; a long[] or byte[] has no overload here.
     */
    public static <T> boolean isEmpty(@Nullable T[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(@Nullable int[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isNotEmpty(@Nullable Collection<?> collection) {
        return !isEmpty(collection);
    }

    public static boolean isNotEmpty(@Nullable Map<?, ?> map) {
        return !isEmpty(map);
    }

    public static <T> boolean isNotEmpty(@Nullable T[] array) {
        return !isEmpty(array);
    }

    public static boolean isNotEmpty(@Nullable int[] array) {
        return !isEmpty(array);
    }

    public static boolean isEmptyMap(@Nullable Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNullOrEmpty(@Nullable Collection<?> collection) {
        return isEmpty(collection);
    }

    public static int size(@Nullable Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    public static int size(@Nullable Map<?, ?> map) {
        return map == null ? 0 : map.size();
    }

    @NonNull
    public static <T> List<T> emptyIfNull(@Nullable List<T> list) {
        // The empty list returned for null rejects add and remove, so a caller that modifies the
        // result must copy it first; a non-null argument comes back as the same instance.
        return list == null ? Collections.<T>emptyList() : list;
    }

    @NonNull
    public static <T> Set<T> emptyIfNull(@Nullable Set<T> set) {
        return set == null ? Collections.<T>emptySet() : set;
    }

    @NonNull
    public static <T> Collection<T> emptyIfNull(@Nullable Collection<T> collection) {
        // Accepts any Collection, but a List or Set argument picks the more specific overload,
        // chosen at compile time.
        return collection == null ? Collections.<T>emptyList() : collection;
    }

    @NonNull
    public static <K, V> Map<K, V> emptyIfNull(@Nullable Map<K, V> map) {
        return map == null ? Collections.<K, V>emptyMap() : map;
    }

    @NonNull
    public static <K, V> Map<K, V> emptyMapIfNull(@Nullable Map<K, V> map) {
        return map == null ? Collections.<K, V>emptyMap() : map;
    }

    @NonNull
    public static <T> List<T> nullToEmpty(@Nullable List<T> list) {
        return emptyIfNull(list);
    }

    @NonNull
    public static <T> Set<T> nullToEmpty(@Nullable Set<T> set) {
        return emptyIfNull(set);
    }

    /**
     * A new, changeable list of the given items.
     */
    @NonNull
    @SafeVarargs
    public static <T> List<T> asList(T... items) {
        // Copying out of Arrays.asList gives a list that can grow; a null array, e.g.
        // asList((Object[]) null), gives an empty list, and so does a call with no arguments.
        return items == null ? new ArrayList<T>() : new ArrayList<>(Arrays.asList(items));
    }

    /**
     * A new, changeable map holding the given map's entries (empty when it is null).
     */
    @NonNull
    public static <K, V> Map<K, V> toMutableMap(@Nullable Map<K, V> map) {
        // The copy is shallow: keys and values are shared with the source, but later puts or
        // removes on either map do not affect the other.
        return map == null ? new HashMap<K, V>() : new HashMap<>(map);
    }
}
