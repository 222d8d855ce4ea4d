/*
 * Groups small stateless checks: whether an executor or thread pool has not been shut down,
 * whether a socket is open in both directions, null-safe emptiness and equality tests, a
 * driver-to-job status mapping and a sleep that swallows its exception. No state is shared beyond
 * the logger used by quietSleep.
 */
package com.sankuai.erp.core.utils;

import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.JobStatus;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.net.Socket;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Some common utils for some kind of condition check routine works.
 */
public class CommonUtils {

    private static final Logger LOG = LoggerFactory.getLogger("CommonUtils");

    /**
     * 判断ExecutorService服务是否可用
     *
     * @param service 待判断参数
     * @return 是否可用
     */
    public static boolean isServiceActive(ExecutorService service) {
        return service != null && !service.isShutdown() && !service.isTerminated();
    }

    /**
     * 判断ThreadPoolExecutor服务是否可用
     *
     * @param service 待判断参数
     * @return 是否可用
     */
    public static boolean isThreadPoolActive(ThreadPoolExecutor service) {
        // Unlike isServiceActive, this also rejects a pool that is in the middle of terminating.
        return service != null && !service.isShutdown() && !service.isTerminating() && !service.isTerminated();
    }

    /**
     * 将DriverStatus转为JobStatus
     */
    public static JobStatus toJobStatus(DriverStatus driverStatus) {
        // Switching on a null driverStatus throws NullPointerException; only OPEN_BOX, MISS_PAPER
        // and CUT_ERROR keep their meaning, and every other status, OK and OFFLINE included,
        // becomes FAULT.
        switch (driverStatus) {
            case OPEN_BOX:
                return JobStatus.OPEN_BOX;
            case MISS_PAPER:
                return JobStatus.MISS_PAPER;
            case CUT_ERROR:
                return JobStatus.CUT_ERROR;
            default:
                return JobStatus.FAULT;
        }
    }

    /**
     * 任一集合为null或为空时返回true
     */
    @Deprecated
    public static boolean isAnyEmpty(Collection collection, Collection... collections) {
        if (collection == null || collection.isEmpty()) {
            return true;
        }

        // The varargs array may be empty, in which case only the first collection decides the
        // result.
        for (Collection col : collections) {
            if (col == null || col.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断{@link Socket} 当前是否可用
     *
     * @param socket              待判断的Socket
     * @return 是否可用
     */
    public static boolean isSocketUsable(Socket socket) {
        // Any one of the four checks failing makes the socket unusable, so a half-closed socket
        // with only its input or output shut down counts as unusable.
        if (socket == null) {
            return false;
        }
        if (socket.isClosed()) {
            return false;
        }
        if (socket.isInputShutdown()) {
            return false;
        }
        if (socket.isOutputShutdown()) {
            return false;
        }
        return true;
    }

    /**
     * 静默等待，若等待过程中失败，则忽略异常数据
     *
     * @param millis 等待时间
     */
    public static void quietSleep(long millis) {
        if (millis <= 0) {
            return;
        }
        try {
            // An InterruptedException cuts the wait short and is only logged, so callers cannot
            // tell a full sleep from an interrupted one.
            Thread.sleep(millis);
        } catch (Exception e) {
            LOG.warn("quietSleep() -> exception");
        }
    }

    /**
     * 判断Map是否为空
     */
    public static boolean isMapEmpty(Map map) {
        return map == null || map.isEmpty();
    }

    /**
     * 判断当前是否为Mac OS操作系统
     *
     * @return 判断结果（true：是，false：否）
     */
    public static boolean isMacOs() {
        // The empty default makes a missing property read as not Mac.
        String osName = System.getProperty("os.name", "");
        return osName.toLowerCase().contains("mac");
    }

    /**
     * 判断两个值是否相同，任何值都可以传null
     *
     * @param o1 对象1
     * @param o2 对象2
     * @return true：相同  false：不同
     */
    public static boolean isEqualNullSafe(Object o1, Object o2) {
        if (o1 == null) {
            return o2 == null;
        }
        // The result follows o1's equals, so an asymmetric equals can answer differently when the
        // arguments are swapped.
        return o1.equals(o2);
    }

    /**
     * 判断两个值是否不同，任何值都可以传null
     *
     * @param o1 对象1
     * @param o2 对象2
     * @return true：不同  false：相同
     */
    public static boolean isNotEqualNullSafe(Object o1, Object o2) {
        return !isEqualNullSafe(o1, o2);
    }
}
