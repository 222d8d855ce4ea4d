/*
 * Adds up the byte counts reported by an observed stream. When the stream closes, or a read
 * reports -1, it logs one line with the total and the URL and then resets the total. Every method
 * is synchronized, so reads, close and setUrl from different threads update the same fields one at
 * a time.
 */
package com.sankuai.meituan.retrofit2;

class InputStreamObserverImpl implements InputStreamObserver {
    /**
     * -1 means nothing has been read since the last flush, and flushLog logs nothing in that
     * state.
     */
    private int bytesRead = -1;
    private String url = null;
    private LogStringBuffer logBuffer = null;

    private void flushLog() {
        if (url != null && bytesRead >= 0) {
            if (logBuffer == null) {
                logBuffer = new LogStringBuffer();
            }

            logBuffer.append("bytesRead: " + bytesRead);
            logBuffer.append(", url: " + url);

            LogUtils.log(logBuffer.toString());
            logBuffer.setLength(0);
        }

        // The count is reset even when nothing was logged, such as when no URL was set.
        bytesRead = -1;
    }

    @Override
    public synchronized void onClose() {
        flushLog();
    }

    @Override
    public synchronized void onRead(int length) {
        // The first report starts the total at 0, so a -1 right after a flush still logs
        // "bytesRead: 0".
        if (bytesRead < 0) {
            bytesRead = 0;
        }

        if (length >= 0) {
            bytesRead += length;
        } else {
            // error
            flushLog();
        }
    }

    public synchronized void setUrl(String _url) {
        url = _url;
    }
}
