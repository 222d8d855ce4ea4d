/*
 * Reports a print configuration location as a single-field record. The builder collects s3Url, and
 * build() adds the config-report module type, report type 0, the fixed action
 * "REPORT_PRINT_CONFIG" and the expand flag. toMap() returns just that URL.
 */
package com.sankuai.ng.business.common.monitor.bean.manage.bean;

import com.sankuai.ng.business.common.monitor.bean.base.CommonBusinessInfo;
import com.sankuai.ng.business.common.monitor.bean.manage.ManageModuleEnum;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * @description 打印配置上报信息
 *
 **/
public class PrintConfigInfo extends CommonBusinessInfo{

    private String s3Url;



    public String getS3Url() {
        return s3Url;
    }

    public void setS3Url(String s3Url) {
        this.s3Url = s3Url;
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> result = new HashMap<>();
        // The key is camelCase "s3Url", unlike the snake_case keys of the other report maps; a
        // null URL is stored as a null value.
        result.put("s3Url",s3Url);
        return result;
    }

    public static final class PrintConfigInfoBuilder {
        private String s3Url;

        private PrintConfigInfoBuilder() {
        }

        public static PrintConfigInfoBuilder newBuilder() {
            return new PrintConfigInfoBuilder();
        }

        public PrintConfigInfoBuilder s3Url(String s3Url) {
            this.s3Url = s3Url;
            return this;
        }

        /**
         * No event time, business id or result is set here, so those keep whatever values
         * CommonBusinessInfo starts with.
         */
        public PrintConfigInfo build() {
            PrintConfigInfo printConfigInfo = new PrintConfigInfo();
            printConfigInfo.setS3Url(s3Url);
            printConfigInfo.setModuleType(ManageModuleEnum.CONFIG_REPORT.getType());
            printConfigInfo.setReportType(0);
            printConfigInfo.setAction("REPORT_PRINT_CONFIG");
            printConfigInfo.expand = true;
            return printConfigInfo;
        }
    }
}
