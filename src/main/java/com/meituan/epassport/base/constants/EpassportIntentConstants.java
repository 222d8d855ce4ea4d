/*
 * Lists URI scheme prefixes as strings. SCHEMES holds eleven entries, and every entry except
 * IMEITUAN_SCHEME ends in "://".
 */
package com.meituan.epassport.base.constants;

public class EpassportIntentConstants {

    public static final String MERCHANT_SCHEME = "merchant://";

    public static final String IMEITUAN_SCHEME = "imeituan";

    public static final String[] SCHEMES = new String[]
            {MERCHANT_SCHEME, IMEITUAN_SCHEME,
                    "bizmeituan://", "dpmt://", "http://",
                    "https://", "imhotel://", "mtdp://",
                    "meituanxiaodai://", "horai_merchant://", "mapplet://"
            };
}
