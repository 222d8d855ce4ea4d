package com.sankuai.meituan.retrofit2.downloader.exception;

/**
 * A download that failed in the downloader itself, with its error code (-101 network type not
 * allowed, -102 no body, -103 unsuccessful response, -105 repeated request, -106 breakpoint file,
 * -108 timeout, -109 other).
 */
public class DownloadException extends Exception {

    private final int code;

    public DownloadException(int code, String message) {
        super(message);
        this.code = code;
    }

    public DownloadException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
