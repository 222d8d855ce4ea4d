/*
 * A Subscriber that ignores emitted items and completion, and writes any error's stack trace to
 * Logan with the fixed argument 4 instead of letting the error go unhandled.
 */
package com.dianping.nvnetwork;

import com.dianping.networklog.Logan;

import java.io.PrintWriter;
import java.io.StringWriter;

import rx.Subscriber;

public class NvSafeSubscriber<T> extends Subscriber<T> {

    /**
     * 将异常的Stacktrace转换为字符串
     */
    private static String stackTraceToString(Throwable throwable) {
        // A null throwable yields an empty string, so onError still logs the prefix instead of
        // failing.
        if (throwable == null) {
            return "";
        }
        StringWriter mStringWriter = new StringWriter();
        PrintWriter mPrintWriter = new PrintWriter(mStringWriter);
        try {
            throwable.printStackTrace(mPrintWriter);
            mPrintWriter.flush();
            return mStringWriter.toString();
        } catch (Throwable ignored) {
            return "";
        } finally {
            // Runs on both the normal and the failure path; a failure while printing also yields
            // an empty string.
            mPrintWriter.close();
        }
    }

    @Override
    public void onCompleted() {
        // 无动作
    }

    @Override
    public void onError(Throwable e) {
        Logan.w("NvSafeSubscriber -> " + stackTraceToString(e), 4);
    }

    @Override
    public void onNext(T t) {
        // 无动作
    }
}
