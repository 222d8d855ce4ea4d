/*
 * Shared constant values: three request codes, a no-value marker, the cashier launch URL, keys for
 * cashier intent fields, location event names and config keys.
 */
package com.meituan.msi.constants;

public class Constants {

    /**
     * Three distinct request codes; keep them unique so results matched by request code do not get
     * mixed up.
     */
    public final static int REQUEST_CODE_A = 0x61;
    public final static int REQUEST_CODE_B = 0x62;
    public final static int REQUEST_CODE_C = 0x72;

    /**
     * Marker for an absent numeric value.
     */
    public final static int NO_VALUE = -1;

    //收银台url
    public static final String CASHIER_LAUNCH_URL = "meituanpayment://cashier/launch";

    //设计字段
    public static final String CASHIER_TYPE_KEY = "cashier_type";
    public static final String TRADE_NUMBER_KEY = "trade_number";
    public static final String PAY_TOKEN_KEY = "pay_token";
    public static final String EXTRA_DATA_KEY = "extra_data";
    public static final String CALLBACK_URL_KEY = "callback_url";
    public static final String EXTRA_STATICS_KEY = "extra_statics";
    public static final String MERCHANT_NO_KEY = "merchant_no";

    public static final String LOCATION_UPDATE_EVENT = "locationUpdateEvent";
    public static final String ON_LOCATION_CHANGE = "onLocationChange";

    public static final String DEFAULT_BIZ_ID_KEY = "msi_default_buzId";

    //record页面path
    public static final String RECORD_PAGE_PATH_KEY = "record_page_path";

    public static final String DYNAMIC_CONFIG_KEY = "_msi_dynamic_config";

    /**
     * The private constructor means the class is used only through its static fields.
     */
    private Constants() {
    }
}
