package com.sankuai.meituan.abtestv2.utils;

import android.text.TextUtils;

import androidx.annotation.VisibleForTesting;

import com.sankuai.meituan.abtestv2.mode.ABTestStrategyExtraBean;

import java.util.Map;

/**
 * Utility class for converting extra parameters from AB test strategy.
 * Provides safe type conversion for parameter values based on their type.
 */
public class ABExtraParamsConvertUtils {

    /**
     * Type constant for string parameters
     */
    private static final int TYPE_STRING = 1;

    /**
     * Type constant for string parameters (alternative)
     */
    private static final int TYPE_STRING_ALT = 5;

    /**
     * Type constant for integer parameters
     */
    private static final int TYPE_INT = 2;

    /**
     * Type constant for boolean parameters
     */
    private static final int TYPE_BOOLEAN = 3;

    /**
     * Type constant for double parameters
     */
    private static final int TYPE_DOUBLE = 4;

    /**
     * Converts the value of an ABTestStrategyExtraBean to the specified target type.
     * This method performs type checking and safe conversion with error handling.
     * <p>
     * Supported type conversions:
     * - Type 1: String
     * - Type 2: Integer
     * - Type 3: Boolean
     * - Type 4: Double
     * - Type 5: String (alternative)
     *
     * @param paramBean   the parameter bean containing the value to convert
     * @param targetClass the target class to convert to
     * @param <T>         the generic type of the target class
     * @return the converted value, or null if conversion fails or types don't match
     */
    @VisibleForTesting
    private static <T> T convertValue(ABTestStrategyExtraBean paramBean, Class<T> targetClass) {
        // A parse failure or a null paramBean (possible from the map lookup) throws inside the
        // try. The catch turns it into null.
        try {
            if (paramBean.paramValue == null) {
                return null;
            }

            // The type code picks the conversion, and targetClass must match it exactly. Asking
            // for Integer from a type 4 parameter gives null, not a narrowed value.
            switch (paramBean.paramType) {
                case TYPE_STRING:
                case TYPE_STRING_ALT:
                    // The stored object is returned as is, with no toString, unlike the numeric
                    // cases.
                    return targetClass.equals(String.class) ? (T) paramBean.paramValue : null;

                case TYPE_INT:
                    // Parsed as a double, then truncated toward zero: "3.9" gives 3 and "-2.5"
                    // gives -2. Values outside int range clamp to Integer.MAX_VALUE or
                    // Integer.MIN_VALUE.
                    return targetClass.equals(Integer.class)
                            ? (T) Integer.valueOf((int) Double.parseDouble(paramBean.paramValue.toString()))
                            : null;

                case TYPE_BOOLEAN:
                    // parseBoolean never throws. Only "true", in any letter case, gives true; "1"
                    // or "yes" give false.
                    return targetClass.equals(Boolean.class)
                            ? (T) Boolean.valueOf(Boolean.parseBoolean(paramBean.paramValue.toString()))
                            : null;

                case TYPE_DOUBLE:
                    // The value is parsed from toString(), so it works whether the value was
                    // stored as a number or as text.
                    return targetClass.equals(Double.class)
                            ? (T) Double.valueOf(Double.parseDouble(paramBean.paramValue.toString()))
                            : null;

                default:
                    return null;
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Returns the Java class corresponding to the specified parameter type.
     *
     * @param paramType the parameter type constant
     * @return the corresponding Java class, or null if type is not recognized
     */
    public static Class<?> classForType(int paramType) {
        // Keep this mapping in step with the switch in convertValue. Types 1 and 5 both map to
        // String.
        switch (paramType) {
            case TYPE_STRING:
            case TYPE_STRING_ALT:
                return String.class;
            case TYPE_INT:
                return Integer.class;
            case TYPE_BOOLEAN:
                return Boolean.class;
            case TYPE_DOUBLE:
                return Double.class;
            default:
                return null;
        }
    }

    /**
     * Extracts and converts the parameter value from an ABTestStrategyExtraBean to the specified type.
     *
     * @param paramBean   the parameter bean containing the value
     * @param targetClass the target class to convert to
     * @param <T>         the generic type of the target class
     * @return the converted value, or null if conversion fails
     */
    public static <T> T getParamValue(ABTestStrategyExtraBean paramBean, Class<T> targetClass) {
        if (paramBean == null || paramBean.paramValue == null || targetClass == null) {
            return null;
        }
        return convertValue(paramBean, targetClass);
    }

    /**
     * Retrieves a parameter value from a map of parameter beans by key and converts it to the specified type.
     *
     * @param paramMap    the map containing parameter beans indexed by key
     * @param key         the parameter key to look up
     * @param targetClass the target class to convert to
     * @param <T>         the generic type of the target class
     * @return the converted value, or null if key not found or conversion fails
     */
    public static <T> T getParamValueFromMap(Map<String, ABTestStrategyExtraBean> paramMap,
                                             String key,
                                             Class<T> targetClass) {
        // An empty map or empty key returns null at once. A missing key yields a null bean, which
        // convertValue also turns into null.
        if (paramMap == null || paramMap.size() <= 0 || TextUtils.isEmpty(key) || targetClass == null) {
            return null;
        }

        ABTestStrategyExtraBean paramBean = paramMap.get(key);
        return convertValue(paramBean, targetClass);
    }
}
