/*
 * Holds three public final values of independent types; of builds one the same way as the
 * constructor, equals compares slot by slot with null-aware equality, and hashCode is kept
 * consistent with it.
 */
package com.sankuai.saas.framework.utils;

import androidx.annotation.NonNull;

/**
 * 三元组
 *
 * @param <F> the first property type
 * @param <S> the second property type
 * @param <T> the third property type
 */
@SuppressWarnings("WeakerAccess")
public final class Ternary<F, S, T> {
    public final F first;
    public final S second;
    public final T third;

    public Ternary(F first, S second, T third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public boolean equals(final Object o) {
        // A null argument fails instanceof and yields false; the raw cast means type parameters
        // are never compared.
        if (!(o instanceof Ternary)) {
            return false;
        }
        Ternary p = (Ternary) o;
        return equalsNullable(p.first, this.first) && equalsNullable(p.second, this.second) &&
            equalsNullable(p.third, this.third);
    }

    @Override
    public int hashCode() {
        // Null slots count as 0, and XOR ignores order, so (x, y, z) and (y, x, z) share a hash
        // yet stay unequal.
        return (first == null ? 0 : first.hashCode()) ^ (second == null ? 0 : second.hashCode()) ^
            (third == null ? 0 : third.hashCode());
    }

    @NonNull
    public static <A, B, C> Ternary<A, B, C> of(final A a, final B b, final C c) {
        return new Ternary<>(a, b, c);
    }

    /**
     * the private utils functions
     */
    private static boolean equalsNullable(final Object a, final Object b) {
        // a == b also covers both being null.
        return (a == b) || ((a != null) && a.equals(b));
    }

    @Override
    public String toString() {
        return "Ternary{" + first + " " + second + " " + third +
            '}';
    }
}
