/*
 * Builds a text dump of resources the IO and socket monitors see as still open, for attaching to
 * runtime reports. Sections for files, sockets and epoll entities each appear only when their list
 * is non-empty, and null entries are skipped. isDebuggable reports whether either monitor is
 * running.
 */
package com.meituan.metrics.callback;

import com.meituan.android.common.metricx.utils.XLog;
import com.meituan.metrics.RuntimeCallback;
import com.meituan.miscmonitor.IOMonitorPlugin;
import com.meituan.miscmonitor.SockMonitorPlugin;
import com.meituan.miscmonitor.protocol.EpollEntity;
import com.meituan.miscmonitor.protocol.IOMeta;
import com.meituan.miscmonitor.protocol.SockEntity;

import java.util.ArrayList;

public class MetricsRuntimeCallback extends RuntimeCallback {
    @Override
    public String getChannel() {
        // Starts empty, so with nothing open the result is "".
        StringBuilder builder = new StringBuilder("");
        ArrayList<IOMeta> metas = IOMonitorPlugin.getInstance().getLongestOpenedIO();
        if (metas != null && !metas.isEmpty()) {
            // Only this header begins with a newline. The socket and epoll headers rely on the
            // trailing newline after the previous section's last entry.
            builder.append("\nFile:\n");
            for (IOMeta io : metas) {
                if (io != null) {
                    builder.append(io.toString()).append("\n");
                }
            }
        }

        ArrayList<SockEntity> sockets = SockMonitorPlugin.getInstance().getOpenedSockets();
        if (sockets != null && !sockets.isEmpty()) {
            builder.append("Socket:\n");
            for (SockEntity socket : sockets) {
                if (socket != null) {
                    builder.append(socket.toString()).append("\n");
                }
            }
        }

        ArrayList<EpollEntity> epolls = SockMonitorPlugin.getInstance().getOpenedEpollEntities();
        if (epolls != null && !epolls.isEmpty()) {
            builder.append("Epoll:\n");
            for (EpollEntity epoll : epolls) {
                if (epoll != null) {
                    builder.append(epoll.toString()).append("\n");
                }
            }
        }

        // The same text that is returned is also written to the debug log.
        String result = builder.toString();
        XLog.logDebug("Metrics.IO", result);

        return result;
    }

    @Override
    public boolean isDebuggable() {
        // True when either monitor is running.
        return IOMonitorPlugin.getInstance().isRunning() || SockMonitorPlugin.getInstance().isRunning();
    }
}
