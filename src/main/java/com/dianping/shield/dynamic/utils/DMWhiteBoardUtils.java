/*
 * Converts values between the HashMap-and-array forms kept on an agentsdk WhiteBoard and the
 * org.json forms used by dynamic modules, and writes values onto a WhiteBoard under a key.
 * toJsonCompatible turns maps, primitive and String arrays, and lists of maps into JSONObject or
 * JSONArray, and otherwise hands back its input. dpObjectToMap and modelToMap take a decoded model
 * through its JSON text to a Gson HashMap. putToWhiteBoard and putJsonToWhiteBoard choose a typed
 * WhiteBoard put method by runtime type, the first for Java collections and the second for
 * org.json values. Both store nothing for a null key, a null value or a type they do not list.
 */
package com.dianping.shield.dynamic.utils;

import com.dianping.agentsdk.framework.WhiteBoard;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.model.BasicModel;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DMWhiteBoardUtils {

    /**
     * Returns an org.json form of value when its runtime type is handled, and otherwise value
     * itself; null in gives null out. Type checks are by concrete class, so a LinkedHashMap passes
     * as a HashMap, but a TreeMap or LinkedList comes back unchanged.
     */
    public static Object toJsonCompatible(Object value){
        Object returnValue = null;

        if (value instanceof HashMap) {
            // The map is serialized with Gson and parsed again, so nested maps and lists become
            // nested JSONObject and JSONArray. If parsing fails, returnValue stays null and the
            // map itself is returned.
            String objectString = new Gson().toJson(value);
            try {
                returnValue = new JSONObject(objectString);
            } catch (JSONException e) {
            }
        } else if (value instanceof String[]) {
            JSONArray jsonArray = new JSONArray();
            String[] array = (String[]) value;
            for (int i = 0; i < array.length; i++) {
                jsonArray.put(array[i]);
            }
            returnValue = jsonArray;
        } else if (value instanceof boolean[]) {
            JSONArray jsonArray = new JSONArray();
            boolean[] array = (boolean[]) value;
            for (int i = 0; i < array.length; i++) {
                jsonArray.put(array[i]);
            }
            returnValue = jsonArray;
        } else if (value instanceof int[]) {
            JSONArray jsonArray = new JSONArray();
            int[] array = (int[]) value;
            for (int i = 0; i < array.length; i++) {
                jsonArray.put(array[i]);
            }
            returnValue = jsonArray;
        } else if (value instanceof double[]) {
            JSONArray jsonArray = new JSONArray();
            double[] array = (double[]) value;
            for (int i = 0; i < array.length; i++) {
                jsonArray.put(Double.valueOf(array[i]));
            }
            returnValue = jsonArray;
        } else if (value instanceof ArrayList) {
            ArrayList list = (ArrayList) value;
            // Only lists whose first element is a HashMap are converted, and every element is then
            // cast to HashMap. Empty lists and lists of other elements leave returnValue null and
            // are returned as they are.
            if (list.size() > 0 && list.get(0) instanceof HashMap) {
                JSONArray jsonArray = new JSONArray();
                // 转换失败时沿用上一次的值
                returnValue = value;
                for (int i = 0; i < list.size(); i++) {
                    HashMap map = (HashMap) list.get(i);
                    String objectString = new Gson().toJson(map);
                    try {
                        returnValue = new JSONObject(objectString);
                    } catch (JSONException e) {
                    }
                    // After a failed parse, returnValue still holds the previous iteration's
                    // JSONObject, or the list itself on the first element, and that object is
                    // appended. Example: [mapA, badMap] yields [JSONObject(mapA),
                    // JSONObject(mapA)].
                    jsonArray.put(returnValue);
                }
                returnValue = jsonArray;
            }
        }

        // Null here means no branch produced a value: an unhandled type, an empty or non-map list,
        // or a failed map parse.
        if (returnValue == null) {
            returnValue = value;
        }
        return returnValue;
    }

    /**
     * Decodes obj with the given factory, renders the resulting BasicModel as JSON text and parses
     * it into an untyped HashMap, where Gson holds JSON numbers as Double. Returns null after
     * printing the stack trace when decoding throws ArchiveException, so callers must check for
     * null.
     */
    public static HashMap dpObjectToMap(DPObject obj,DecodingFactory<? extends BasicModel> bm){
        try {
            String infoString = ((BasicModel)obj.decodeToObject(bm)).toJson();
            HashMap info = new Gson().fromJson(infoString, HashMap.class);
            return info;
        } catch (ArchiveException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same JSON round trip as dpObjectToMap for a model that is already decoded; nothing is caught
     * here, and a null model throws.
     */
    public static HashMap modelToMap(BasicModel model){
        String infoString = model.toJson();
        return new Gson().fromJson(infoString, HashMap.class);
    }

    /**
     * Stores value under key with the WhiteBoard setter that matches its runtime type; a null key
     * or value, or a type not listed below, stores nothing.
     */
    public static void putToWhiteBoard(WhiteBoard whiteBoard, String key, Object value){
        if (key != null && value != null) {
            if (value instanceof HashMap) {
                whiteBoard.putSerializable(key, (HashMap)value);
            } else if (value instanceof String) {
                whiteBoard.putString(key, (String)value);
            } else if (value instanceof Boolean) {
                whiteBoard.putBoolean(key, (Boolean)value);
            } else if (value instanceof Integer) {
                whiteBoard.putInt(key, (Integer) value);
            } else if (value instanceof Double) {
                whiteBoard.putDouble(key, (Double) value);
            } else if (value instanceof Float) {
                whiteBoard.putFloat(key, (Float) value);
            } else if (value instanceof ArrayList) {
                try {
                    if (((ArrayList) value).size() > 0) {
                        // 初始化数组有点风险，看下数组类型
                        if (((ArrayList) value).get(0) instanceof String) {
                            // The element type is taken from index 0 only, and every other element
                            // is cast to that type. A mismatch, or a null element in a Boolean,
                            // Integer or Double list, throws into the catch below, and nothing is
                            // stored for key.
                            String[] array = new String[((ArrayList) value).size()];
                            for (int i = 0; i < ((ArrayList) value).size(); i++) {
                                array[i] = (String) ((ArrayList) value).get(i);
                            }
                            whiteBoard.putStringArray(key, array);
                        } else if (((ArrayList) value).get(0) instanceof Boolean) {
                            boolean[] array = new boolean[((ArrayList) value).size()];
                            for (int i = 0; i < ((ArrayList) value).size(); i++) {
                                array[i] = (Boolean) ((ArrayList) value).get(i);
                            }
                            whiteBoard.putBooleanArray(key, array);
                        } else if (((ArrayList) value).get(0) instanceof Integer) {
                            int[] array = new int[((ArrayList) value).size()];
                            for (int i = 0; i < ((ArrayList) value).size(); i++) {
                                array[i] = (Integer) ((ArrayList) value).get(i);
                            }
                            whiteBoard.putIntArray(key, array);
                        } else if (((ArrayList) value).get(0) instanceof Double) {
                            double[] array = new double[((ArrayList) value).size()];
                            for (int i = 0; i < ((ArrayList) value).size(); i++) {
                                array[i] = (Double) ((ArrayList) value).get(i);
                            }
                            whiteBoard.putDoubleArray(key, array);
                        } else if (((ArrayList) value).get(0) instanceof HashMap) {
                            // Lists of maps are stored whole as a Serializable rather than
                            // converted element by element.
                            whiteBoard.putSerializable(key, (ArrayList) value);
                        } else {
                            // Any other element type, such as Float or a nested list, is stored as
                            // the list's toString text, for example "[1.5, 2.5]".
                            whiteBoard.putString(key, value.toString());
                        }
                    }else{
                        // An empty list is stored as an empty String[], since there is no element
                        // to take a type from.
                        String[] array = new String[0];
                        whiteBoard.putStringArray(key, array);
                    }
                } catch (Exception e) {
                    // Cast and unboxing failures end here: the stack trace is printed and whatever
                    // key already held stays as it was.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Counterpart of putToWhiteBoard for org.json values. A JSONObject is stored as a Gson
     * HashMap, and a JSONArray as a typed array, a list of maps or its JSON text, so readers of
     * the WhiteBoard get Java values rather than org.json objects.
     */
    public static void putJsonToWhiteBoard(WhiteBoard whiteBoard, String key, Object value){
        if (key != null && value != null) {
            if (value instanceof JSONObject) {
                String info = value.toString();
                Gson gson = new Gson();
                // The object goes through its JSON text, so nested objects become nested maps and
                // lists, and numbers become Double.
                HashMap t = gson.fromJson(info, HashMap.class);
                whiteBoard.putSerializable(key, t);
            } else if (value instanceof String) {
                whiteBoard.putString(key, (String)value);
            } else if (value instanceof Boolean) {
                whiteBoard.putBoolean(key, (Boolean)value);
            } else if (value instanceof Integer) {
                whiteBoard.putInt(key, (Integer) value);
            } else if (value instanceof Double) {
                whiteBoard.putDouble(key, (Double) value);
            } else if (value instanceof Float) {
                whiteBoard.putFloat(key, (Float) value);
            } else if (value instanceof JSONArray) {
                try {
                    if (((JSONArray) value).length() > 0) {
                        // 初始化数组有点风险，看下数组类型
                        if (((JSONArray) value).get(0) instanceof String) {
                            // The element type comes from index 0. Later elements go through
                            // getString, getBoolean, getInt or getDouble, which coerce where
                            // org.json allows and otherwise throw JSONException into the catch
                            // below, so nothing is stored.
                            String[] array = new String[((JSONArray) value).length()];
                            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                                array[i] = ((JSONArray) value).getString(i);
                            }
                            whiteBoard.putStringArray(key, array);
                        } else if (((JSONArray) value).get(0) instanceof Boolean) {
                            boolean[] array = new boolean[((JSONArray) value).length()];
                            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                                array[i] = ((JSONArray) value).getBoolean(i);
                            }
                            whiteBoard.putBooleanArray(key, array);
                        } else if (((JSONArray) value).get(0) instanceof Integer) {
                            // Example: [1, 2.7] has an Integer first element, and getInt truncates
                            // 2.7, giving int[]{1, 2}.
                            int[] array = new int[((JSONArray) value).length()];
                            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                                array[i] = ((JSONArray) value).getInt(i);
                            }
                            whiteBoard.putIntArray(key, array);
                        } else if (((JSONArray) value).get(0) instanceof Double) {
                            double[] array = new double[((JSONArray) value).length()];
                            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                                array[i] = ((JSONArray) value).getDouble(i);
                            }
                            whiteBoard.putDoubleArray(key, array);
                        } else if (((JSONArray) value).get(0) instanceof JSONObject) {
                            if(key.endsWith(":forceToString")){
                               // key 带 :forceToString 后缀时，去掉后缀并以 JSON 字符串存入
                               whiteBoard.putSerializable(key.substring(0, key.indexOf(":forceToString")), value.toString());
                            }else {
                                // Without the suffix, each element is converted on its own to a
                                // Gson HashMap, giving an ArrayList of maps like the one
                                // putToWhiteBoard stores; every element must be a JSONObject for
                                // the cast to hold.
                                ArrayList<HashMap> list = new ArrayList<>();
                                Gson gson = new Gson();
                                for(int i = 0; i < ((JSONArray) value).length(); i++){
                                    list.add(gson .fromJson(((JSONObject) ((JSONArray) value).get(i)).toString(), HashMap.class));
                                }
                                whiteBoard.putSerializable(key, list);
                            }
                        } else {
                            // Other first-element types, such as a nested JSONArray, store the
                            // array's JSON text.
                            whiteBoard.putString(key, value.toString());
                        }
                    }else{
                        // An empty JSONArray becomes an empty String[], as in putToWhiteBoard.
                        String[] array = new String[0];
                        whiteBoard.putStringArray(key, array);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
