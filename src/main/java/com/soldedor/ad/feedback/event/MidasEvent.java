/*
 * Describes one reporting event as a name plus at most one payload, either a plain data string or
 * a ReportParam bundle, chosen by which constructor is used, with the other left null. The string
 * constants supply event names, grouped into general ad lifecycle steps, WebView steps and mixin
 * report events. Instances are read only through getters, while ReportParam is a plain holder
 * whose public fields callers fill directly.
 */
package com.soldedor.ad.feedback.event;

import com.dianping.archive.DPObject;

import java.util.List;
import java.util.Map;

public class MidasEvent {

    private String name;

    /**
     * DATA
     */
    private String data;

    /**
     * Set only by the ReportParam constructor; null for events built with a data string or with
     * the name alone.
     */
    private ReportParam reportParam;

    /**
     * Empty Param Event
     *
     * @param eventName
     */
    public MidasEvent(String eventName) {
        // Both payloads stay null, so consumers must handle an event that carries only its name.
        this.name = eventName;
    }

    /**
     * data
     *
     * @param eventName
     * @param data
     */
    public MidasEvent(String eventName, String data) {
        // reportParam stays null for events built this way.
        this.name = eventName;
        this.data = data;
    }


    /**
     * reportParam
     *
     * @param eventName
     * @param reportParam
     */
    public MidasEvent(String eventName, ReportParam reportParam) {
        this.name = eventName;
        this.reportParam = reportParam;
    }

    /**
     * Null unless the name-and-data constructor was used.
     */
    public String getData() {
        return data;
    }

    public ReportParam getReportParam() {
        return reportParam;
    }

    public String getName() {
        return name;
    }


    /**
     * Only each constant's string value ends up in an event, through the eventName argument and
     * getName; the constant identifiers never do.
     */
    public static final String START = "start"; //埋点开始
    public static final String SEND_REQUEST = "send_request"; //发请求
    public static final String GET_RESPONSE = "get_response";//返回了
    public static final String DATA_LOADED = "data_loaded"; //数数据完毕
    public static final String RENDER = "render";//渲染
    public static final String EXPOSED = "exposed";//曝光
    public static final String CLICK = "click";//点击
    public static final String GRID_CLICK = "grid_click";//点击
    public static final String FIRST_EXPOSED = "first_exposed";//第一次曝光
    public static final String RETURN_BACK = "return_back";//返回
    public static final String NATIVE_LOADED = "native_loaded";//native加载完成
    public static final String PICASSO_LOADED = "picasso_loaded";//picasso加载完成
    public static final String WEBVIEW_LOADED = "webview_loaded";//WEBVIEW渲染完成
    public static final String DESTROY = "destory"; //View销毁
    public static final String PICASSO_ERROR_LOG = "picasso_error_log"; // Picasso error_log

    /*以下WEBVIEW相关*/
    public static final String WEBVIEW_LOAD_VIEW = "webview_load_view";//WEBVIEW加载view
    public static final String WEBVIEW_JS_FEEDBACK = "webview_js_feedback";
    public static final String WEBVIEW_JS_FAIL = "webview_js_fail";
    public static final String WEBVIEW_OPEN_URL = "webview_open_url";
    public static final String WEBVIEW_JS_GET_ADDATA = "webview_js_get_addata";
    public static final String WEBVIEW_JS_ERROR = "webview_js_error";
    public static final String WEBVIEW_TIMEOUT = "webview_timeout";
    public static final String WEBVIEW_RECEIVED_ERROR = "webview_received_error";
    public static final String WEBVIEW_JS_WARNING = "webview_js_warning";


    public static final String MIXIN_REPORT_CLICK = "mixin_report_click";//mixin report 点击
    public static final String MIXIN_REPORT_EXPOSE = "mixin_report_expose";//mixin report 曝光


    /**
     * Has no constructor of its own, so a new instance starts with every list, map and string
     * null, code and count at 0 and enabled false, and any field left unset keeps those defaults.
     */
    public static class ReportParam {
        public List<String> keys;
        public List<String> values;
        public List<DPObject> items;
        public String url;
        public Map<String, String> extras;
        public String title;
        public String source;
        public int code;
        public String message;
        public int count;
        public boolean enabled;
        public String label;
        //header的信息
        public Map<String, String> headers;
    }


}
