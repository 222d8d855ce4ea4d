/*
 * Computes a number from a JSON expression tree used in layout styles. The string entry point
 * parses a JSON array and evaluates only its first object; each node has a "type" of Numeric,
 * Identifier or Operator, and an Operator node takes its two operands from the first two
 * "childNodes" entries, evaluated recursively. Identifiers are read from fields of the Picasso
 * environment, and parse failures, unknown types, unknown identifiers and unknown operators all
 * yield 0.
 */
package com.dianping.picasso.yoga;

import com.dianping.picasso.PicassoEnvironment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JS表达式支持
 */

public class PicassoExpression {


    /**
     * An empty array, a parse failure or a null string leaves layoutJson null, which evaluates to
     * 0.
     */
    public static double execute(String layoutStyle) {
        JSONObject layoutJson = null;
        try {
            JSONArray jsonArray = new JSONArray(layoutStyle);
            if (jsonArray.length() > 0) {
                layoutJson = jsonArray.getJSONObject(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return execute(layoutJson);
    }


    /**
     * Example: a "Scale" node returns the environment's scale field; names other than the four
     * listed return 0.
     */
    public static double getIdentifierValue(String value) {
        switch (value) {
            case "Scale":
                return PicassoEnvironment.getPicassoEnvironment(null).scale;
            case "DeviceHeight":
                return PicassoEnvironment.getPicassoEnvironment(null).deviceHeight;
            case "DeviceWidth":
                return PicassoEnvironment.getPicassoEnvironment(null).deviceWidth;
            case "StatusBarHeight":
                return PicassoEnvironment.getPicassoEnvironment(null).statusBarHeight;
            default:
                return 0;
        }
    }

    /**
     * Example: an Operator "+" with children Numeric 2 and Identifier Scale returns 2 plus the
     * environment scale, so 5 when scale is 3.
     */
    private static double execute(JSONObject expressionJson) {
        if (expressionJson == null) {
            return 0;
        }
        try {
            String type = expressionJson.optString("type");
            JSONArray childNodes = expressionJson.optJSONArray("childNodes");
            switch (type) {
                case "Numeric":
                    return expressionJson.getDouble("value");
                case "Identifier":
                    String value = expressionJson.getString("value");
                    return getIdentifierValue(value);
                case "Operator":
                    String operator = expressionJson.optString("value");
                    switch (operator) {
                        case "+":
                            return toNumber(execute(childNodes.getJSONObject(0))) + toNumber(execute(childNodes.getJSONObject(1)));
                        case "-":
                            return toNumber(execute(childNodes.getJSONObject(0))) - toNumber(execute(childNodes.getJSONObject(1)));
                        case "*":
                            return toNumber(execute(childNodes.getJSONObject(0))) * toNumber(execute(childNodes.getJSONObject(1)));
                        case "/":
                            // Operands are doubles, so division or remainder by zero gives
                            // Infinity or NaN rather than throwing.
                            return toNumber(execute(childNodes.getJSONObject(0))) / toNumber(execute(childNodes.getJSONObject(1)));
                        case "%":
                            return toNumber(execute(childNodes.getJSONObject(0))) % toNumber(execute(childNodes.getJSONObject(1)));
                    }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }


    /**
     * Values coming from execute arrive as boxed Double and are unboxed by the cast; a String is
     * parsed as a decimal number.
     */
    private static double toNumber(Object value) {
        if (value instanceof String) {
            return Double.parseDouble((String) value);
        }
        return (double) value;
    }
}
