/*
 * Chooses the base service URL for upload requests. An instance may hold a custom URL that
 * overrides every default. Otherwise the default depends on the request type and on the static
 * environment switch, which all instances share. setEnvironment changes that switch for every
 * later call, so it should be set before URLs are read.
 */
package com.meituan.android.mss.utils;

import android.net.Uri;

import com.meituan.android.mss.net.MssBaseRequest;

public class ServiceUtils {
    //测试环境
    public static final int ENV_TEST = 0;
    //线上环境
    public static final int ENV_RELEASE = 1;

    /**
     * This field is public and mutable. Values other than ENV_TEST or ENV_RELEASE make
     * getDefaultUrl return the empty string, while getNewUploadUrl treats them as release.
     */
    public static int environment = ENV_RELEASE;

    //用户自定义的上传url
    // 当该值不为空时，会忽略environment对应的默认url
    private final String customUrl;


    public ServiceUtils(String customUrl) {
        super();
        this.customUrl = customUrl;
    }

    /**
     * 从http://a.b.c格式的地址中剥出a.b.c
     *
     * @param url 完整的url地址
     * @return host
     */
    public static String getHost2(String url) {
        return Uri.parse(url).getHost();
    }

    /**
     * 获取默认的服务URL接口
     *
     * @param requestType 请求类型的枚举
     * @return 对应请求类型的服务URL
     */
    private static String getDefaultUrl(MssBaseRequest.RequestType requestType) {
        String url = "";
        // Request types other than S3Plus and Venus fall through and return the empty string.
        if (requestType == MssBaseRequest.RequestType.S3Plus) {
            if (environment == ENV_TEST) {
                url = "http://storage-test.example";
            } else if (environment == ENV_RELEASE) {
                // the setting mss.server, for a local server
                url = System.getProperty("mss.server", "https://storage.example");
            }
        } else if (requestType == MssBaseRequest.RequestType.Venus) {
            if (environment == ENV_TEST) {
                url = "http://uploader-test.example/extrastorage";
            } else if (environment == ENV_RELEASE) {
                url = "https://uploader.example/extrastorage";
            }
        }
        return url;
    }

    /**
     * 获取当前的上传Url
     *
     * @param requestType 请求类型的枚举
     * @return 对应请求类型的服务URL
     */
    public String getUrl(MssBaseRequest.RequestType requestType) {
        // A null or empty custom URL falls through to the default. Once a custom URL is set, the
        // request type is ignored, so S3Plus and Venus share it.
        if (!StringUtils.isEmpty(customUrl)) {
            return customUrl;
        }
        return getDefaultUrl(requestType);
    }

    /**
     * 获取新建Bucket上传接口
     *
     * @return 新建Bucket上传接口
     */
    public static String getNewUploadUrl() {
        String result = "";
        // customUrl is not consulted here.
        if (environment == ENV_TEST)
            result = "http://uploader-test.example/extrastorage/new";
        else
            result = "https://uploader.example/extrastorage/new";
        return result;
    }

    /**
     * 获取S3Plus服务的Url
     *
     * @return S3Plus服务的Url
     */
    public String getS3PlusUrl() {
        return getUrl(MssBaseRequest.RequestType.S3Plus);
    }

    public static void setEnvironment(int environment) {
        ServiceUtils.environment = environment;
    }
}
