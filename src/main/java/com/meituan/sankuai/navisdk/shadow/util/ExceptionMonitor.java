/*
 * Acts as a process-wide hub for uncaught exceptions. The singleton installs itself as the default
 * handler and remembers the previous default. For each uncaught throwable it runs at most one
 * keyword-matched rule, then passes the throwable on to the remembered handlers. It tags each
 * throwable's message through reflection, so a throwable that comes back through it a second time
 * is dropped. Rules come from initialize; setEnabled and stopMonitoring only switch rule matching
 * off, while the handler stays installed and keeps forwarding.
 */
package com.meituan.sankuai.navisdk.shadow.util;

import androidx.annotation.Keep;

import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Keep
public class ExceptionMonitor implements Thread.UncaughtExceptionHandler {
    private static final String HANDLED_EXCEPTION_FLAG = "HandledByExceptionMonitor";
    private static final String TAG = "ExceptionMonitor";
    private static ExceptionMonitor instance;
    /**
     * Previous default handlers to chain to; each startMonitoring call adds at most one, and never
     * this instance or a duplicate.
     */
    private final List<Thread.UncaughtExceptionHandler> handlers = new java.util.ArrayList<>();
    private List<RuleHandler> ruleHandlers;
    private boolean isMonitoring = false;

    private boolean isEnabled = true;

    private ExceptionMonitor() {

    }

    public static synchronized ExceptionMonitor getInstance() {
        if (instance == null) {
            instance = new ExceptionMonitor();
        }
        return instance;
    }

    // 标记异常为已由ExceptionMonitor处理
    private void markAsHandledByExceptionMonitor(Throwable ex) {
        // Example: a message "timeout" becomes "timeout | HandledByExceptionMonitor", and a null
        // message becomes the flag text alone.
        String originalMessage = ex.getMessage();
        String newMessage = originalMessage != null ?
                originalMessage + " | " + "HandledByExceptionMonitor" :
                "HandledByExceptionMonitor";

        try {
            // Writes Throwable's private detailMessage field directly. If the field is missing or
            // inaccessible, the message stays untouched and the same throwable is not recognised
            // as handled on a later pass.
            Field messageField = Throwable.class.getDeclaredField("detailMessage");
            messageField.setAccessible(true);
            messageField.set(ex, newMessage);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // 如果反射失败，忽略错误
        }
    }

    /**
     * 开始监控，保存原有处理器并替换
     */
    public void startMonitoring() {
        if (!isMonitoring) {
            Thread.UncaughtExceptionHandler originalHandler = Thread.getDefaultUncaughtExceptionHandler();
            // Null and this instance are skipped so that the chain cannot call back into this
            // monitor and loop.
            if (originalHandler != null && originalHandler != this && !handlers.contains(originalHandler)) {
                handlers.add(originalHandler);
            }
            Thread.setDefaultUncaughtExceptionHandler(this);
            isMonitoring = true;
        }
    }

    /**
     * 停止监控
     */
    public void stopMonitoring() {
        if (isMonitoring) {
            isMonitoring = false;
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable ex) {
        if (isHandledByExceptionMonitor(ex)) {
            // 这个异常实际上已经被这个异常处理器处理过，不再传递给下一个异常处理器
            return;
        } else {
            // 标记为已经由本ExceptionMonitor处理
            markAsHandledByExceptionMonitor(ex);
        }

        // Matching runs after the tag is added, so ex.getMessage() now ends with the flag text.
        if (isEnabled && isMonitoring && ruleHandlers != null && !ruleHandlers.isEmpty()) {
            boolean hasHandled = false;
            // 遍历规则handler
            for (RuleHandler ruleHandler : ruleHandlers) {
                // The first match wins. A rule matches if its keyword occurs in the message or in
                // the string form of the stack-trace list, so a package-name keyword matches any
                // frame from that package.
                if ((ex.getMessage() != null && ex.getMessage().contains(ruleHandler.getKeyword())) ||
                        Arrays.asList(ex.getStackTrace()).toString().contains(ruleHandler.getKeyword())) {
                    ruleHandler.getHandler().handleException(ex);
                    hasHandled = true;
                    break;
                }
            }
            if (!hasHandled) {
                LoganProxy.w("Shadow-MtNavi-ExceptionMonitor" + "skip uncaughtException: " + ex, 3);
            }
        }
        // 传递给所有处理器
        for (Thread.UncaughtExceptionHandler handler : handlers) {
            try {
                handler.uncaughtException(t, ex);
            } catch (Throwable e) {
                // 防止单个处理器失败影响其他处理器
                // 可记录日志但不重新抛出
                System.err.println("Error in handler: " + e);
            }
        }
    }

    // 用于知道一个异常是否已被处理过
    private boolean isHandledByExceptionMonitor(Throwable ex) {
        String message = ex.getMessage();
        // 检查异常消息中是否包含标记
        if (message != null && message.contains("HandledByExceptionMonitor")) {
            return true;
        }
        return false;
    }

    // 自定义异常处理器接口
    public interface ExceptionHandler {
        void handleException(Throwable ex);
    }


    // 初始化规则
    public void initialize(List<RuleHandler> ruleHandlers) {
        // Stores the list as given; a null or empty list turns off rule matching in
        // uncaughtException.
        this.ruleHandlers = ruleHandlers;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public static class RuleHandler {
        private final String keyword;
        private final ExceptionHandler handler;

        public RuleHandler(String keyword, ExceptionHandler handler) {
            this.keyword = keyword;
            this.handler = handler;
        }

        public ExceptionHandler getHandler() {
            return handler;
        }

        public String getKeyword() {
            return keyword;
        }
    }

    public static class CustomExceptionHandler implements com.meituan.sankuai.navisdk.shadow.util.ExceptionMonitor.ExceptionHandler {
        private final String prefix;

        public CustomExceptionHandler(String s) {
            this.prefix = s;
        }

        @Override
        public void handleException(Throwable ex) {
            LoganProxy.w("Shadow-MtNavi-ExceptionMonitor " + prefix + ": " + ex, 3);
        }
    }
}
