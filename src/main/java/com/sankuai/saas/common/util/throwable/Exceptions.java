/*
 * Helpers for reading exception chains. toAbstractString renders a compact text report of a
 * throwable and its causes, and findCause walks the getCause links to find the first throwable of
 * a requested type.
 */
package com.sankuai.saas.common.util.throwable;

import com.google.common.base.Throwables;
import com.sankuai.saas.common.util.log.SaLogger;

public class Exceptions {

    /**
     * 把异常用简洁的方式输出为字符串。
     *
     * @param throwable 异常
     * @return 如果参数为 null，返回空字符串
     */
    public static String toAbstractString(Throwable throwable) {
        if (throwable == null) {
            return "";
        } else {
            try {
                StringBuilder s = new StringBuilder(100);
                // 输出当前层的类和描述。
                s.append(throwable.getClass().toString()).append('\n').append(throwable.getMessage());
                // 最多输出 5 行堆栈。
                for (int i = 0, n = Math.min(5, throwable.getStackTrace().length); i < n; i++) {
                    // 输出一个堆栈。
                    StackTraceElement stackTraceElement = throwable.getStackTrace()[i];
                    // Each frame is rendered as "at: Class.method(File:line)"; a missing file name
                    // appears as "null".
                    s.append("\n at: ").append(stackTraceElement.getClassName()).append('.').append(stackTraceElement.getMethodName())
                            .append('(').append(stackTraceElement.getFileName()).append(':').append(stackTraceElement.getLineNumber()).append(')');
                }
                // Intermediate causes add only their class and message. The last link in the chain
                // gets its full stack trace through Guava's Throwables.
                for (Throwable t = throwable.getCause(); t != null; t = t.getCause()) {
                    // 中间层只输出类和描述，最底层输出完整堆栈。
                    if (t.getCause() != null) {
                        s.append("\n cause by: ").append(t.getClass().toString()).append('\n').append(t.getMessage());
                    } else {
                        s.append("\n root throwable: ").append(Throwables.getStackTraceAsString(t));
                    }
                }
                return s.toString();
            } catch (Exception e) {
                SaLogger.warnWithThrowable("Exceptions", "getStackTraceAbstract exception", e);
                // If formatting fails for any reason, this falls back to the bare message, which
                // may be null.
                return throwable.getMessage();
            }
        }
    }


    /**
     * 沿着异常的 <code>getCause</code> 方法不断深入，找到第一个满足指定类型的异常。不满足返回 null。
     *
     * @param t    异常
     * @param type 异常类型
     * @param <T>  异常类型的类型参数
     * @return type 类型对应的异常。不存在，返回 null;
     */
    public static <T extends Throwable> T findCause(Throwable t, Class<T> type) {
        // 处理异常本身就满足的特殊情况。
        if (type.isInstance(t)) {
            // The cast cannot fail once isInstance has matched.
            return (T) t;
        }
        // The loop ends when the chain runs out: a null t, or a cause that is null, returns null
        // because isInstance(null) is false. For example, an IOException wrapped in a
        // RuntimeException is returned when IOException is the requested type.
        while (true) {
            if (t == null) {
                return null;
            }
            t = t.getCause();
            if (type.isInstance(t)) {
                return (T) t;
            }
        }
    }

}
