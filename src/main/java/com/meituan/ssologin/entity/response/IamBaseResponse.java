package com.meituan.ssologin.entity.response;

import com.meituan.ssologin.entity.AuthFactor;
import java.util.List;

/**
 * IAM接口通用结果.
 */
public class IamBaseResponse {

    /** HTTP状态, 200 为成功 */
    private int status;

    /** 返回数据 */
    private Data data;

    /** 错误信息 */
    private Error error;

    public int getStatus() {
        return status;
    }

    /**
     * Null unless data was filled, so check it before reading Data.
     */
    public Data getData() {
        return data;
    }

    /**
     * Null unless an error was filled; read it together with status.
     */
    public Error getError() {
        return error;
    }

    /**
     * 返回数据.
     */
    public static class Data {

        /** 结果类型 */
        private String type;

        /** 可用认证方式 */
        private List<String> authWay;

        /** 认证因子 */
        private List<AuthFactor> factorList;

        /** 验证请求码 */
        private String requestCode;

        /** 待办校验地址 */
        private String todoCheckUrl;

        /** 跳转地址 */
        private String url;

        public String getType() {
            return type;
        }

        /**
         * Returns the list itself, not a copy; null if unfilled.
         */
        public List<String> getAuthWay() {
            return authWay;
        }

        public List<AuthFactor> getFactorList() {
            return factorList;
        }

        public String getRequestCode() {
            return requestCode;
        }

        public String getTodoCheckUrl() {
            return todoCheckUrl;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * IAM错误信息.
     */
    public static class Error {

        /** 错误码 */
        private int code;

        /** 错误描述 */
        private String message;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

}
