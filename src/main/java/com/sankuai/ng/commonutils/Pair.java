package com.sankuai.ng.commonutils;

import java.util.Objects;

public class Pair<F, S> {
    /**
     * 第一个元素
     */
    public final F first;

    /**
     * 第二个元素
     */
    public final S second;

    /**
     * Constructor for a Pair.
     *
     * @param first  the first object in the Pair
     * @param second the second object in the pair
     */
    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    /**
     * 标识 equals 判决
     *
     * @param o object
     * @return 两个元素均相等时为 true
     * @see Object#equals(Object)
     */
    @Override
    public boolean equals(Object o) {
        // Any Pair can be equal to this one regardless of its type arguments. Only the element
        // values are compared.
        if (!(o instanceof Pair)) {
            return false;
        }
        Pair p = (Pair) o;
        return Objects.equals(p.first, first) && Objects.equals(p.second, second);
    }

    /**
     * 创建Pair
     *
     * @param first  A
     * @param second b
     * @param <A>    a 类型
     * @param <B>    b 类型
     * @return pair
     */
    public static <A, B> Pair<A, B> of(A first, B second) {
        return new Pair<A, B>(first, second);
    }

    /**
     * A,B hash异或值
     *
     * @return hashcode of A,B
     */
    @Override
    public int hashCode() {
        int hashFirst = first != null ? first.hashCode() : 0;
        int hashSecond = second != null ? second.hashCode() : 0;
        // With XOR, (x, y) and (y, x) share a hash, and a pair of two equal elements hashes to 0.
        // Equal pairs still always hash alike.
        return hashFirst ^ hashSecond;
    }

    /**
     * 字面表示形式 toString
     *
     * @return "Pair{" + first + " " + second + "}"
     */
    @Override
    public String toString() {
        return "Pair{" + first + " " + second + "}";
    }
}
