/*
 * Holds a key and a value in public final fields. Either may be null. build is a shorthand for the
 * constructor that lets the types be inferred.
 */
package com.sankuai.erp.core.bean;

/**
 * 键值对（不可变）
 */
public class Pair<K, V> {
    public final K key;
    public final V value;

    public Pair(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public static <K, V> Pair<K, V> build(K key, V value) {
        return new Pair<>(key, value);
    }

    @Override
    public String toString() {
        return "Pair{key=" + key + ", value=" + value + "}";
    }
}
