/*
 * Computes the greatest common divisor by the Euclidean algorithm and derives the least common
 * multiple from it as a * b / gcd. A zero argument makes lcm return 0.
 */
package com.sankuai.ng.commonutils;

/**
 * math utils
 */
public final class MathUtils {

    private MathUtils() {
    }

    /**
     * 求数值a与数值b的最小公倍数
     *
     * @param valueA 数值a
     * @param valueB 数值b
     * @return 返回最小公倍数
     */
    public static long lcm(long valueA, long valueB) {
        if (valueA == 0 || valueB == 0) {
            return 0;
        }
        return (valueA * valueB) / gcd(valueA, valueB);
    }

    /**
     * 求数值a与数值b的最大公约数
     *
     * @param valueA 数值a
     * @param valueB 数值b
     * @return 返回最大公约数
     */
    public static long gcd(long valueA, long valueB) {
        long remainder;
        // 欧几里得算法
        if (valueA < valueB) {
            long temp = valueA + valueB;
            valueB = temp - valueB;
            valueA = temp - valueB;
        }
        if (valueB == 0) {
            return valueA;
        }
        remainder = (valueA % valueB);

        long result = 0;
        if (remainder == 0) {
            result = valueB;
        }

        // Continuing (18, 12): the remainder is 6, then (12, 6) gives remainder 0 and result 6.
        // gcd(5, 0) returns 5 from the early check.
        while (remainder > 0) {
            valueA = valueB;
            valueB = remainder;

            if (valueA < valueB) {
                long temp = valueA + valueB;
                valueB = temp - valueB;
                valueA = temp - valueB;
            }
            remainder = (valueA % valueB);

            if (remainder == 0) {
                result = valueB;
                break;
            }
        }
        return result;
    }

}
