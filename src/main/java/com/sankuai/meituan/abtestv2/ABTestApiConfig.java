/*
 * Package-private holder for the base address used by the A/B test requests.
 */
package com.sankuai.meituan.abtestv2;

class ABTestApiConfig {

    /**
     * A/B 测试接口的基础地址
     */
    public static final String baseUrl = "http://api.example/abtest/";
}
