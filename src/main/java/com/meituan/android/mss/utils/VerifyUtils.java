package com.meituan.android.mss.utils;

import java.util.regex.Pattern;

public class VerifyUtils {
    /**
     * 判断给定URL是否是HTTP形式的
     *
     * @param url 给定URL
     * @return 是否是HTTP形式的URL
     */
    public static boolean isHttpUrl(String url) {
        if (StringUtils.isEmpty(url)) {
            return false;
        }
        String prefix = url.toLowerCase();
        return prefix.startsWith("http://") || prefix.startsWith("https://");
    }

    /**
     * 校验Bucketname的有效性
     * 1、字符集：  小写字母 数字 -
     * 2、长度： 3-63字节
     * 3、可以由数字和字符串组成，但不能以  - 开头和结尾
     *
     * @param bucketName  需要校验的桶名
     * @return  校验结果  true：合法  false：不合法
     */
    public static boolean isValidBucketName(String bucketName) {
        // The first and last characters must be a lowercase letter or digit, with 1 to 61
        // characters between them, for 3 to 63 in total.
        String regex = "^[0-9a-z][0-9a-z-]{1,61}[0-9a-z]$";
        boolean result = Pattern.matches(regex, bucketName);
        return result;
    }

    /**
     * 校验Key的有效性
     * 1、不能包含字符“#，&，?，^，|，\，*，空格”，且不能以“/”开头
     * 2、长度  1～1023
     *
     * @param key   需要检验的键
     * @return  校验结果  true：合法  false：不合法
     */
    public static boolean isValidKey(String key) {
        boolean result = true;
        // Length counts Java chars. The character checks below run only for keys of 1 to 1023
        // chars.
        if (key.length() < 1 || key.length() > 1023)
            result = false;
        else if (key.contains("#") || key.contains("&") || key.contains("?") || key.contains("^") || key.contains("|") || key.contains("\\") || key.contains("*") || key.contains(" ") || key.startsWith("/"))
            result = false;
        return result;
    }
}
