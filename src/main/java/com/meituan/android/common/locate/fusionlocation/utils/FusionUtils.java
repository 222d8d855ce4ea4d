/*
 * Reads typed values out of untyped map entries, returning the caller's default when the object is
 * null or is not of the expected boxed type.
 */
package com.meituan.android.common.locate.fusionlocation.utils;

public class FusionUtils {
    public static int getIntValue(Object obj,int defaultV){
        if (obj == null) {
            return defaultV;
        } else {
            try {
                // A cast of any other wrapper type, such as a Long or Double here, throws
                // ClassCastException and falls back to the default; no numeric widening or
                // narrowing takes place.
                int value = (Integer) obj;
                return value;
            } catch (Exception e) {
                return defaultV;
            }
        }
    }

    public static float getFloatValue(Object obj,float defaultV){
        if (obj == null) {
            return defaultV;
        } else {
            try {
                float value = (Float) obj;
                return value;
            } catch (Exception e) {
                return defaultV;
            }
        }
    }

    public static String getStringValue(Object obj,String defaultV){
        if (obj == null) {
            return defaultV;
        } else {
           // A non-String object gives defaultV.
           return obj instanceof String ? (String) obj : defaultV;
        }
    }

    public static double getDoubleValue(Object obj,double defaultV){
        if (obj == null) {
            return defaultV;
        } else {
            try {
                // An Integer or Float passed here also gives the default rather than a converted
                // number, so callers must store a real Double; IndoorPredictUtil puts Double
                // values in its feature map for this reason.
                double value = (Double) obj;
                return value;
            } catch (Exception e) {
                return defaultV;
            }
        }
    }

    public static boolean getBooleanValue(Object obj,boolean defaultV){
        if (obj == null) {
            return defaultV;
        } else {
            try {
                boolean value = (Boolean) obj;
                return value;
            } catch (Exception e) {
                return defaultV;
            }
        }
    }

    public static long getLongValue(Object obj,long defaultV){
        if (obj == null) {
            return defaultV;
        } else {
            try {
                long value = (Long) obj;
                return value;
            } catch (Exception e) {
                return defaultV;
            }
        }
    }
}
