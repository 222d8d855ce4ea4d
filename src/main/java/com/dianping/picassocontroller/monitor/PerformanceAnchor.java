/*
 * Holds public static final String constants that name timing measurements, grouped by the
 * existing comments into startup, controller, view controller, component, list, computation and
 * request stages. As compile-time constants, their values are copied into any code that reads
 * them, so changing one means recompiling that code too.
 */
package com.dianping.picassocontroller.monitor;

public class PerformanceAnchor {


    public static final String ENTRY_POINT = "entry_point";

    //初始化流程
    public static final String INIT_ALL = "init_all";
    public static final String INIT_INJECT = "init_inject";
    public static final String INIT_MAPPING = "init_mapping";
    public static final String INIT_MODULE_JS = "init_module_js";
    public static final String INIT_MATRIX_JS = "init_matrix_js";


    //Controller层耗时统计

    //Controller创建耗时
    public static final String CONTROLLER_CREATE = "controller_create";
    //Controller回调方法执行耗时
    public static final String CONTROLLER_INVOKE = "controller_invoke";
    //Controller销毁耗时
    public static final String CONTROLLER_DESTROY = "controller_destroy";


    //ViewController层耗时统计
    public static final String VC_LAYOUT = "vc_layout";//Layout耗时，控制层
    public static final String VC_LAYOUT_CHILD = "vc_layout_child";//Layout耗时，包括子组件耗时
    /**
     * Ends with an underscore because it is a prefix rather than a complete key; a suffix is
     * appended to it.
     */
    public static final String VC_JS_LAYOUT_CHILD_PREFIX = "vc_js_layout_child_";//Layout JS耗时前缀
    //Component层耗时统计
    public static final String COMPONENT_LAYOUT = "component_layout";//Layout耗时
    public static final String COMPONENT_PRECOMPUTE = "component_precompute";//算高耗时
    public static final String COMPONENT_PAINTING = "component_painting";//渲染耗时

    //列表专用指标
    public static final String LIST_ITEM = "ListItem";//Item填充耗时
    /**
     * These two list keys have capitalized values, unlike the lowercase snake_case of the others.
     */
    public static final String WATERFALL_ITEM = "WaterfallItem";//Item填充耗时

    //算高相关
    public static final String VC_PRECOMPUTE = "vc_precompute"; //算高耗时，控制层
    public static final String VC_PAINTING = "vc_painting";//渲染耗时，控制层
    public static final String VC_FRAME_CHANGE = "vc_frame_change";//frame_change耗时，控制层
    public static final String VALUE_TO_PMODEL = "value_to_pmodel";//更新PModel耗时
    public static final String SIZE_CALCULATE = "size_calculate";//尺寸计算耗时
    public static final String VC_COMPUTE = "vc_compute";//计算耗时


    //请求耗时
    public static final String NETWORK_REQUEST = "network_request";//请求耗时，Native接口
    /**
     * Pairs with NETWORK_REQUEST; the comments separate the native interface from the JS one.
     */
    public static final String KNB_REQUEST = "knb_request";//请求耗时，js接口
}
