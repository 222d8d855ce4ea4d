/*
 * Shared event name strings for the launch timeline: preloading, container lifecycle, runtime and
 * package setup, and the separate steps of the render pipeline. The values are used verbatim, so
 * snake_case and camelCase names stay as written. PerfEventRecorder's metrics events add the
 * msc.launch.performance. prefix to them.
 */
package com.meituan.msc.util.perf;

public interface PerfEventName {
    String PRELOAD = "preload";
    String PRELOAD_BIZ = "preload_biz";

    String LAUNCH = "launch";
    String CONTAINER_CREATE = "container_create";
    String CONTAINER_WILL_APPEAR = "container_will_appear";
    String CONTAINER_DID_APPEAR = "container_did_appear";

    String CREATE_VIEW_EVENT = "create_view";

    String INIT_RUNTIME = "init_runtime";
    String INIT_JS_ENGINE = "init_js_engine";
    String CREATE_RENDERER = "create_renderer";
    String FETCH_META_INFO = "fetch_meta_info";
    String FETCH_BIZ_PACKAGE = "fetch_biz_package";
    String FETCH_BASE_PACKAGE = "fetch_base_package";
    String INJECT_BIZ_JS = "inject_biz_js";
    String INJECT_BASE_JS = "inject_base_js";
    String SEND_APP_ROUTE = "send_app_route";
    String RECEIVE_FIRST_RENDER = "receive_first_render";

    String RENDER = "render";
    String FIRST_RENDER = "first_render";
    String BATCH = "batch";
    String CASCADE = "cascade";
    String UPDATE_STYLE_PROPERTIES = "updateStyleProperties";
    String NOTIFY_BEFORE_LAYOUT = "notifyBeforeLayout";
    String MEASURE = "measure";
    String MEASURE_LAYOUT = "measureLayout";
    String LAYOUT = "layout";
    String FIND_SUBVIEW_IN = "findSubviewIn";
    String CREATE_VIEW = "createView";
    String MANAGE_CHILDREN = "manageChildren";
    String SET_CHILDREN = "setChildren";
    String UPDATE_VIEW = "updateView";
    String UPDATE_LAYOUT_PROPERTIES = "updateLayoutProperties";

    String UPDATE_VIEW_HIERARCHY = "updateViewHierarchy";
    String RENDER_FSP = "render_fsp";
    String RENDER_BATCH = "render_batch";
    String RENDER_BATCH_COLLECTED = "render_batch_collected";
    String RENDER_BATCH_START = "render_batch_start";

    String PERF_LOG_BEGIN = "MSC Perf Log Begin";
    /**
     * PerfEventRecorder.flush records an END with this name. Because ENDs are paired with BEGINs
     * by exact name, it only yields a duration metric if a BEGIN with this same string was
     * buffered earlier.
     */
    String PERF_LOG_END = "MSC Perf Log END";

}
