/*
 * Collects string constants in an interface, so every field is implicitly public, static and
 * final, and every initializer built from string literals is a compile-time constant. Host
 * prefixes and path fragments serve as parts that ApiConfig joins with a domain suffix or base URL
 * to build the URLs it uses at run time. Full URLs, mostly formed by joining those same parts,
 * give defaults and test or staging alternatives. Because compile-time constants are copied into
 * the code that uses them, a changed value reaches that code only after it is recompiled.
 */
package com.sankuai.meituan.model;

public interface Consts {
  String AOP_PREFIX = "http://aop";
  String HTTP_OPEN_GIS_PREFIX = "http://open-gis";
  String HTTP_WWW_PREFIX = "http://www";
  String DIANPING_URL = "http://www.reviews.example";
  String DIANPING_MAPI_URL = "http://mapi.reviews.example/mapi";
  String HTTP_MPAY_PREFIX = "http://mpay";
  String HTTP_OPEN_PREFIX = "http://open";
  String HTTPS_OPEN_PREFIX = "https://open";
  String HTTPS_MPAY_PREFIX = "https://mpay";
  String HTTPS_PAY_PREFIX = "https://pay";
  String HTTPS_PASSPORT_PREFIX = "https://passport";
  String HTTP_RPC_PREFIX = "http://rpc";
  /**
   * Separator characters for building a query string, e.g. QUERY_QUESTION, key, QUERY_EQUALS and
   * value give "?k=v".
   */
  String QUERY_QUESTION = "?";
  String QUERY_AMPERSAND = "&";
  String QUERY_EQUALS = "=";
  String MPT_AREA_KEY = "mpt_area";
  String MPT_POIID_KEY = "mpt_poiid";
  String MPT_DEALID_KEY = "mpt_dealid";
  String MPT_CATE1_KEY = "mpt_cate1";
  String MPT_CATE2_KEY = "mpt_cate2";
  String MPT_POSITION_KEY = "mpt_position";
  String API_VERSION = "3";

  String MAPLIB_APK_NAME = "maplib-release.apk";

  String CLIENT_ANDROID = "android";
  String PLATFORM_ANDROID = "android";

  /**
   * Each suffix begins with a dot so it can follow a host prefix directly, as
   * ApiConfig.setDomainSuffix does.
   */
  String DOMAIN_SUFFIX = ".service.example";
  String TEST_DOMAIN_SUFFIX = ".test.service.example";
  String APITEST_DOMAIN_SUFFIX = ".apitest.service.example";


  String HTTP_AOP_URL = "http://aop.service.example";
  String APIMOBILE_HOST_URL = "http://apimobile.service.example";
  String GROUP_HOST = "group.service.example";
  String GROUP_NAME = "group";
  String GROUP_PATH = "/group";
  String GCT_PATH = "/gct";
  String DIANYING_PATH = "/dianying";
  String HOTEL_PATH = "/hotel";
  String ADVERT_PATH = "/advert";
  String POIOP_UPDATE_URL = "http://poiop.corp.example/open/app/update/poi/";
  /**
   * The explicit public static final only repeats what every interface field already is.
   */
  public static final String MAOYAN_API_URL = "http://api.movies.example";
  public static final String MAOYAN_POI_MACHINE_URL_FORMAT = "http://m.movies.example/poi/machine/%d";

  String CONFIG_PATH = "/config";
  String COMBO_PATH = "/combo";
  String API_PATH = "/api";
  String MOBILERPC_PATH = "/api/mobilerpc";
  String MEILV_PATH = "/meilv";
  String THAMES_PATH = "/thames";
  String VOLGA_PATH = "/volga/api";
  String UGC_PATH = "/ugc";
  String SEARCH_PATH = "/search";
  String CAMPAIGNS_PATH = "/campaigns";
  String GROUP_URL = APIMOBILE_HOST_URL + GROUP_PATH;
  String GCT_URL = APIMOBILE_HOST_URL + GCT_PATH;
  String DIANYING_URL = APIMOBILE_HOST_URL + DIANYING_PATH;
  String HOTEL_URL = APIMOBILE_HOST_URL + HOTEL_PATH;
  String ADVERT_URL = APIMOBILE_HOST_URL + ADVERT_PATH;
  String CONFIG_URL = APIMOBILE_HOST_URL + CONFIG_PATH;
  /**
   * This literal has the same value as CONFIG_URL but does not reference it, so changing the host
   * constant does not change it.
   */
  String APIMOBILE_CONFIG_URL = "http://apimobile.service.example/config";
  String COMBO_URL = APIMOBILE_HOST_URL + COMBO_PATH;
  String UGC_URL = APIMOBILE_HOST_URL + UGC_PATH;
  String API_MEITUAN_URL = "http://api.service.example";
  String APIMOBILE_URL = "http://apimobile.service.example";
  String APIHOTEL_URL = "http://apihotel.service.example";
  String TEST_API_HOTEL_URL = "http://test.api.hotel.service.example";
  String HTTP_WWW_MEITUAN_ROOT_URL = "http://www.service.example";
  /**
   * Built from HTTP_WWW_PREFIX, this has the same value as HTTP_WWW_MEITUAN_ROOT_URL, and the API
   * and mobilerpc URLs below extend it.
   */
  String HTTP_WWW_MEITUAN_URL = HTTP_WWW_PREFIX + ".service.example";
  String HTTP_WWW_API_URL = HTTP_WWW_MEITUAN_URL + API_PATH;
  String HTTP_WWW_MOBILERPC_URL = HTTP_WWW_MEITUAN_URL + MOBILERPC_PATH;
  String HTTP_OPEN_MEITUAN_URL = "http://open.service.example";
  String HTTPS_OPEN_MEITUAN_URL = "https://open.service.example";
  String I_MEITUAN_URL = "http://i.service.example";
  String PASSPORT_API_URL = "https://passport.service.example" + API_PATH;
  String HTTPS_MPAY_URL = "https://mpay.service.example/mpay";
  String HTTP_MPAY_URL = "http://mpay.service.example/mpay";
  String MPAY_TEST_URL = "https://mpay.test.service.example";
  String HTTP_RPC_MOBILERPC_URL = "http://rpc.service.example/api/mobilerpc";
  String PAY_HTTPS_URL = "https://pay.service.example";
  String HTTP_OPEN_GIS_URL = "http://open-gis.service.example";
  String OPEN_SHOPPING_URL = "http://open.shopping.service.example";
  String LVYOU_URL = "http://lvyou.service.example";
  String LVYOU_SANKUAI_URL = "http://lvyou.corp.example";
  String MEILV_URL = LVYOU_URL + MEILV_PATH;
  String THAMES_URL = LVYOU_SANKUAI_URL + THAMES_PATH;
  String VOLGA_URL = LVYOU_URL + VOLGA_PATH;
  String VERIFY_URL = "https://verify.service.example/";
  String WAIMAI_URL = "http://waimai.service.example/";
  String DX_WAIMAI_URL = "http://dx-waimai-01.dx.corp.example:8600/";
  String DEVELOP_WAIMAI_URL = "http://develop.waimai.test.internal.example/";

  String MAITON_ACT_URL = "http://maiton.service.example/act/4";
  String FIREWORK_CIRCLE_URL = "http://i.service.example/firework/circle";
  String LVXING_URL = "http://lvxing.service.example";

  String STAGING_HOTEL_URL = "http://hotel-meilv-staging01.lf.corp.example:8602";
  String STAGING_VOLGA_HOST_URL = "http://hotel-meilv-volga-staging01.lf.corp.example:8602";

  /**
   * The first three staging URLs share STAGING_HOTEL_URL as their host, while VOLGA_STAGING_URL
   * below uses STAGING_VOLGA_HOST_URL, so the two volga staging constants point to different
   * hosts.
   */
  String STAGING_MEILV_URL = STAGING_HOTEL_URL + MEILV_PATH;
  String STAGING_THAMES_URL = STAGING_HOTEL_URL + THAMES_PATH;
  String STAGING_VOLGA_URL = STAGING_HOTEL_URL + VOLGA_PATH;
  String LOCAL_TEST_URL = "http://192.168.2.228";
  String APIDEV_URL = "http://apidev.mobile.corp.example";
  String APITEST_URL = "http://apitest.mobile.service.example";
  String VOLGA_STAGING_URL = STAGING_VOLGA_HOST_URL + VOLGA_PATH;

  /**
   * Same value as the ktvUrl default that ApiConfig's static block assigns as a separate literal,
   * so each must be changed on its own.
   */
  String KTV_API_URL = "http://ktv.service.example/api";
}
