/*
 * One report record that Reporter serializes to JSON. The id and type are fixed at construction,
 * and the type is meant to be one of the TYPE constants below; everything else is optional payload
 * filled by setters or accumulated through add methods. The getters for errors, infos, time and
 * objects return the live collections, which Reporter extends in place when folding records with
 * the same id. The three final collections start empty, while fields never set stay null.
 */
package com.meituan.android.common.holmes.bean;

import android.support.annotation.StringDef;

import com.meituan.android.common.holmes.util.Util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class Data {

    public int version = 2;

    private final List<String> errors = new ArrayList<>();
    private final List<String> infos = new ArrayList<>();
    /**
     * TreeMap iterates in sorted key order, and a repeated key keeps only its last value.
     */
    private final Map<String, Long> time = new TreeMap<>();
    private final String id;
    private final String type;
    /**
     * Raw objects by parameter key, in insertion order; transient, so Java serialization and
     * Gson's default settings skip it.
     */
    private transient Map<String, Object> originalObjects = new LinkedHashMap<>();
    /**
     * Created lazily by getObjects; if setObjects stores null, the next getObjects creates a fresh
     * empty map.
     */
    private Map<String, HolmesObject> objects; // LinkedHashMap

    private List<StackTraceElement> stackTrace;
    private String thread;
    /**
     * Boxed so an unset code stays null rather than 0.
     */
    private Integer code;
    private String response;
    private List<List<TraceLog>> traceLog;
    private Set<String> blackSet;
    private Map<String, String> resultMap;
    private List<Map<String, String>> mapList;
    private String text;
    private List<String> links;

    public Data(String id, @TYPE String type) {
        this.id = id;
        this.type = type;
    }

    public List<String> getErrors() {
        return errors;
    }

    /**
     * Stores the formatted stack trace text, not the Throwable itself.
     */
    public void addError(Throwable e) {
        errors.add(Util.getStackTraceString(e));
    }

    /**
     * Unlike addInfo, accepts null and empty strings.
     */
    public void addError(String error) {
        errors.add(error);
    }

    public List<String> getInfos() {
        return infos;
    }

    public void addInfo(String info) {
        // Null and empty strings are dropped.
        if (info != null && info.length() > 0) {
            infos.add(info);
        }
    }

    public void addTime(String timeKey, long timeValue) {
        time.put(timeKey, timeValue);
    }

    public Map<String, Long> getTime() {
        return time;
    }

    public void setTraceLog(List<List<TraceLog>> traceLog) {
        this.traceLog = traceLog;
    }

    public void setBlackSet(Set<String> blackSet) {
        this.blackSet = blackSet;
    }

    public void setResultMap(Map<String, String> resultMap) {
        this.resultMap = resultMap;
    }

    public void setMapList(List<Map<String, String>> mapList) {
        this.mapList = mapList;
    }

    public void addOriginalObject(String paramKey, Object targetObject) {
        originalObjects.put(paramKey, targetObject);
    }

    public Map<String, Object> getOriginalObjects() {
        return originalObjects;
    }

    public Map<String, HolmesObject> getObjects() {
        if (objects == null) {
            objects = new LinkedHashMap<>();
        }
        return objects;
    }

    public void setObjects(Map<String, HolmesObject> objects) {
        this.objects = objects;
    }

    public void setStackTrace(List<StackTraceElement> stackTrace) {
        this.stackTrace = stackTrace;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getId() {
        return id;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setThread(String thread) {
        this.thread = thread;
    }

    public String getType() {
        return type;
    }

    public Integer getCode() {
        return code;
    }

    public String getResponse() {
        return response;
    }

    public List<List<TraceLog>> getTraceLog() {
        return traceLog;
    }

    public Set<String> getBlackSet() {
        return blackSet;
    }

    public Map<String, String> getResultMap() {
        return resultMap;
    }

    public List<Map<String, String>> getMapList() {
        return mapList;
    }

    public List<StackTraceElement> getStackTrace() {
        return stackTrace;
    }

    public String getThread() {
        return thread;
    }

    public String getText() {
        return text;
    }

    public void addLink(String link) {
        // Created on first use, so getLinks returns null until a link is added.
        if (links == null) {
            links = new ArrayList<>();
        }
        links.add(link);
    }

    public List<String> getLinks() {
        return links;
    }

    /**
     * Source-only retention: tools can check the constructor's type argument against these
     * constants, with no effect at run time.
     */
    @StringDef({TYPE_SP, TYPE_DB, TYPE_OBJECT, TYPE_NETWORK, TYPE_TRACE, TYPE_DEFAULT, TYPE_TEXT, TYPE_PERMISSION, TYPE_LINK, TYPE_LOGCAT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface TYPE {
    }

    public static final String TYPE_SP = "sp";
    public static final String TYPE_DB = "db";
    public static final String TYPE_OBJECT = "object";
    public static final String TYPE_NETWORK = "network";
    public static final String TYPE_TRACE = "trace";
    public static final String TYPE_DEFAULT = "default";
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_PERMISSION = "permission";
    public static final String TYPE_LINK = "link";
    public static final String TYPE_LOGCAT = "logcat";
}
