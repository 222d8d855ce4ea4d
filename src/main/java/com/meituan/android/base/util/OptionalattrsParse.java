/*
 * Inspects a deal's optional-attributes JSON string, an object keyed by numeric attribute ids, for
 * a few flag values and for the travel deal category. The three has* checks parse without a try
 * block, so input that is malformed or not an object throws to the caller. getTravelDealType
 * catches every failure and falls back to GROUP.
 */
package com.meituan.android.base.util;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class OptionalattrsParse {

    /**
     * Lookups use the decimal text of these numbers, so this constant matches the key "11020003".
     */
    private static final long dealTypeAttrId = 11020003;
    private static final long statusAttrId = 999887;
    private static final String dealInfoAttrId = "575";
    private static final String flagAttrId = "972";

    /**
     * True only when the key exists and its value reads exactly "Y"; a lowercase "y" or a missing
     * key gives false, and empty input returns false without parsing.
     */
    public static boolean hasDealFlagYes(String optionlattrsStr) {
        if (!TextUtils.isEmpty(optionlattrsStr)) {
            final JsonParser parser = new JsonParser();
            final JsonObject optionalattrsObj = parser.parse(optionlattrsStr).getAsJsonObject();
            if (optionalattrsObj.has(String.valueOf(OptionalattrsParse.dealTypeAttrId))
                    && optionalattrsObj.get(String.valueOf(OptionalattrsParse.dealTypeAttrId)).getAsString()
                    .equals("Y")) {
                return true;
            }
        }
        return false;
    }

    /**
     * This key constant is already a string, and the value must be exactly "0".
     */
    public static boolean hasFlagZero(String optionlattrsStr) {
        if (!TextUtils.isEmpty(optionlattrsStr)) {
            final JsonParser parser = new JsonParser();
            final JsonObject optionalattrsObj = parser.parse(optionlattrsStr).getAsJsonObject();
            if (optionalattrsObj.has(OptionalattrsParse.flagAttrId)
                    && optionalattrsObj.get(OptionalattrsParse.flagAttrId).getAsString()
                    .equals("0")) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasStatusYes(String optionlattrsStr) {
        if (!TextUtils.isEmpty(optionlattrsStr)) {
            final JsonParser parser = new JsonParser();
            final JsonObject optionalattrsObj = parser.parse(optionlattrsStr).getAsJsonObject();
            if (optionalattrsObj.has(String.valueOf(OptionalattrsParse.statusAttrId))
                    && optionalattrsObj.get(String.valueOf(OptionalattrsParse.statusAttrId)).getAsString()
                    .equals("Y")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Needs both the deal-type key and the deal-info key. The deal-info value is itself a JSON
     * string that is parsed a second time, and its "key" field is upper-cased. When the deal-type
     * value is "Y" in any case, a key containing MP gives TICKET and any other key gives LINE.
     * Example: {"11020003":"y","575":"{\"key\":\"mp01\"}"} gives TICKET, while a value of "N", a
     * missing key or any exception gives GROUP.
     */
    public static TravelDealType getTravelDealType(String optionlattrsStr) {
        if (!TextUtils.isEmpty(optionlattrsStr)) {
            try {
                final JsonParser parser = new JsonParser();
                final JsonElement root = parser.parse(optionlattrsStr);
                if (root.isJsonObject()) {
                    final JsonObject optionalattrsObj = root.getAsJsonObject();
                    if (optionalattrsObj.has(String.valueOf(OptionalattrsParse.dealTypeAttrId))
                            && optionalattrsObj.has(OptionalattrsParse.dealInfoAttrId)) {
                        JsonObject dealInfoObj = parser.parse(
                                optionalattrsObj.get(OptionalattrsParse.dealInfoAttrId).getAsString()).getAsJsonObject();
                        String dealType = dealInfoObj.get("key").getAsString().toUpperCase();
                        if ("Y".equalsIgnoreCase(optionalattrsObj.get(String.valueOf(
                                OptionalattrsParse.dealTypeAttrId)).getAsString())) {
                            if (dealType.contains("MP")) {
                                return TravelDealType.TICKET;
                            } else {
                                return TravelDealType.LINE;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                //ignore
            }
        }
        return TravelDealType.GROUP;
    }

    /**
     * GROUP is the result for everything not identified as a line or ticket deal.
     */
    public static enum TravelDealType {
        LINE, TICKET, GROUP
    }
}
