/*
 * Describes each kind of device connection that can be diagnosed: an id naming the diagnosis
 * category, a display name for the connection type, and how many result fields it reports.
 * getDiagnosisItem maps each constant to its static array of result field keys. Each
 * diagnosisCount currently equals the length of its array: 3, 3, 1, 2 and 1 in declaration order.
 */
package com.sankuai.erp.core.bean;

/**
 * 各种连接方式设备诊断项汇总信息
 */
public enum DiagnosisItemInfo{
    /**
     * 获取网口诊断信息
     */
    NETWORK_DIAGNOSIS("NETWORK_PRINTER", 3, "网口"),
    /**
     * 获取usb诊断信息
     */
    USB_DIAGNOSIS("USB_PRINTER", 3, "USB"),
    /**
     * 获取串口诊断信息
     */
    SERIAL_DIAGNOSIS("SERIAL_PRINTER", 1, "串口"),
    /**
     * 获取内置设备诊断信息
     */
    LOCAL_DIAGNOSIS("LOCAL_PRINTER", 2, "内置"),
    /**
     * 获取print-app状态
     */
    PRINT_APP_DIAGNOSIS("PRINTER_APP_SERVICE", 1, "打印APP"),
    ;
    /**
     * 返回网口诊断，如果有新增的结果字段，加到这里即可
     */
    private static final String[] NETWORK_ITEM = new String[]{"ip", "gateway", "port"};
    /**
     * 返回USB诊断，如果有新增的结果字段，加到这里即可
     */
    private static final String[] USB_ITEM = new String[]{"usb_device", "usb_permission", "usb_device_exist"};
    /**
     * 返回内置设备诊断，如果有新增的结果字段，加到这里即可
     */
    private static final String[] LOCAL_ITEM = new String[]{"has_printer", "bind_service"};
    /**
     * 返回串口诊断，如果有新增的结果字段，加到这里即可
     */
    private static final String[] SERIAL_ITEM = new String[]{"open_serial_file"};
    /**
     * 返回print-app诊断，如果有新增的结果字段，加到这里即可
     */
    private static final String[] PRINT_APP_ITEM = new String[]{"driver_status"};

    /**
     * 列表key，表示了获取哪一类诊断信息
     */
    private String id;

    /**
     * 连接方式名称
     */
    private String type;

    /**
     * 诊断个数
     */
    private int diagnosisCount;

    /**
     * Arguments arrive in the order id, count, type, which matches the constant declarations above
     * rather than the field order.
     */
    private DiagnosisItemInfo(String id, int diagnosisCount, String type) {
        this.id = id;
        this.type = type;
        this.diagnosisCount = diagnosisCount;
    }

    /**
     * 获取某一类设备诊断详情的诊断项
     * @param diagnosisItemInfo 诊断信息类型
     * @return 返回的诊断项数组
     */
    public static String[] getDiagnosisItem(DiagnosisItemInfo diagnosisItemInfo) {
        // A null argument throws NullPointerException in the switch itself. The default branch is
        // reached only by a constant that was added to the enum but not to this switch.
        switch (diagnosisItemInfo){
            case NETWORK_DIAGNOSIS:
                // The shared static array itself is returned, so a caller that writes into it
                // changes the result for every later caller.
                return NETWORK_ITEM;
            case USB_DIAGNOSIS:
                return USB_ITEM;
            case SERIAL_DIAGNOSIS:
                return SERIAL_ITEM;
            case LOCAL_DIAGNOSIS:
                return LOCAL_ITEM;
            case PRINT_APP_DIAGNOSIS:
                return PRINT_APP_ITEM;
            default:
                throw new IllegalArgumentException("argument error");
        }
    }

    /**
     * Fixed in each constant's declaration and not derived from the item arrays, so it has to be
     * kept equal to their lengths by hand when keys are added.
     */
    public int getDiagnosisCount() {
        return diagnosisCount;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }
}
