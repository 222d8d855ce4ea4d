/*
 * Fastjson-mapped model of an AIUI result message. It holds a list of data entries, and each entry
 * carries one params object and a list of content descriptors.
 */
package com.sankuai.saas.foundation.xunfei.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class AIUIInfo {

    @JSONField(name = "data")
    public List<Data> data;

    public static class Data {

        @JSONField(name = "params")
        public Params params;

        /**
         * The Java field is plural (contents), but the JSON key is content.
         */
        @JSONField(name = "content")
        public List<Content> contents;
    }

    public static class Params {

        @JSONField(name = "sub")
        public String sub;

        @JSONField(name = "cmd")
        public String cmd;

        @JSONField(name = "lrst")
        public String lrst;

        @JSONField(name = "rstid")
        public int rstId;

        @JSONField(name = "frstid")
        public String frstId;
    }

    public static class Content {

        /**
         * The Java names differ from the JSON keys here: dte maps to charset, dtf to format and
         * cnt_id to cntId.
         */
        @JSONField(name = "dte")
        public String charset;

        @JSONField(name = "dtf")
        public String format;

        @JSONField(name = "cnt_id")
        public String cntId;
    }
}
