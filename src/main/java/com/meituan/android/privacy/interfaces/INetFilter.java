/*
 * Defines the contract for a network filter. filter runs on a worker thread against a target
 * string and returns an IFilterResult, while getTimeout may be called from any thread for the same
 * target. The result carries a status code from IStatusCode alongside isBlocked, an optional
 * redirect URL and message, a length and the elapsed time.
 */
package com.meituan.android.privacy.interfaces;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

/**
 * 网络过滤接口
 */
public interface INetFilter {
    /**
     * 执行过滤逻辑，耗时（I/O）操作需要在子线程执行。
     *
     * @param target 过滤目标
     * @return 返回过滤结果
     */
    @WorkerThread
    IFilterResult filter(@NonNull String target);

    /**
     * 获取过滤器的超时时间
     *
     * @return 超时时间
     */
    @AnyThread
    long getTimeout(@NonNull String target);

    /**
     * 过滤得到的结果
     */
    interface IFilterResult {
        /**
         * 被过滤的目标
         */
        String getTarget();

        /**
         * 匹配结果.
         *
         * @return 结果码
         * @see #isBlocked()
         * @see IStatusCode
         */
        int statusCode();

        /**
         * 是否拦截
         */
        boolean isBlocked();

        /**
         * 替换的内容
         */
        @Nullable
        String getRedirectUrl();

        /**
         * 返回内容大小
         */
        long getLength();

        /**
         * 消息(可为null)
         */
        @Nullable
        String getMessage();

        /**
         * @return 过滤执行时间
         */
        long getElapsed();
    }

    /**
     * 需要区分的隐私类型
     */
    interface IPrivacyType {
        /**
         * Each flag is a distinct single bit (bits 0 through 6), so flags can be ORed into one int
         * and tested with AND; for example 1 | 4 = 5 holds PRIVACY_FLAG_1 and PRIVACY_FLAG_4.
         */
        int PRIVACY_FLAG_1 = 1 << 0; // 1
        int PRIVACY_FLAG_2 = 1 << 1; // 2
        int PRIVACY_FLAG_4 = 1 << 2; // 4
        int PRIVACY_FLAG_8 = 1 << 3; // 8
        int PRIVACY_FLAG_16 = 1 << 4; // 16
        int PRIVACY_FLAG_32 = 1 << 5; // 32
        int PRIVACY_FLAG_64 = 1 << 6; // 64
    }

    /**
     * 过滤结果码
     */
    interface IStatusCode {
        /**
         * Codes 1 to 3 cover not run, replaced and blocked, and each negative code marks an error,
         * timeout, invalid or unsupported request, cancellation or exception; 100 lies outside
         * both groups.
         */
        int STATUS_ALLOWED = 100;

        /**
         * 过滤未执行
         */
        int STATUS_PASS = 1;
        /**
         * 过滤执行且请求被替换执行
         */
        int STATUS_REPLACED = 2;
        /**
         * 过滤执行且请求被阻止执行
         */
        int STATUS_BLOCKED = 3;

        /**
         * 过滤失败（内部错误）
         */
        int STATUS_ERROR = -1;
        /**
         * 过滤超时
         */
        int STATUS_TIMEOUT = -2;
        /**
         * 无效的请求
         */
        int STATUS_INVALID = -3;
        /**
         * 不支持的请求
         */
        int STATUS_UNSUPPORTED = -4;
        /**
         * 主动抛弃过滤请求
         */
        int STATUS_CANCELLED = -100;
        /**
         * 过滤发生异常
         */
        int STATUS_EXCEPTION = -101;

    }
}
