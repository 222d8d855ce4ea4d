/*
 * Describes one download: source URL, destination file, extra headers, a break-point flag fixed at
 * construction, and mutable network, force and business fields. Its id is derived from the URL and
 * the file's absolute path, so two requests for the same pair share an id, which DownloadTask and
 * RetrofitDownloaderImpl use as the key of the in-flight call.
 */
package com.sankuai.meituan.retrofit2.downloader;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class Request {
    private final String url;
    private final File file;
    /**
     * Insertion-ordered; adding a name again replaces its value in its first position, and names
     * differing only in case are kept as separate entries.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final int id;
    public final boolean enableBreakPoint;
    public NetworkType networkType;
    public boolean forceDownload = false;
    public String business;

    public Request(String url, File file) {
        this.url = url;
        this.file = file;
        this.id = computeId();
        this.enableBreakPoint = false;
    }

    private void checkHeader(String name, String value) {
        Objects.requireNonNull(name, "name == null");
        if (name.isEmpty()) {
            throw new IllegalArgumentException("name is empty");
        }

        // Only printable ASCII 0x20 to 0x7E passes, so a tab or any non-ASCII letter is rejected
        // with its index; an empty value is allowed, an empty name is not.
        for (int i = 0, length = name.length(); i < length; i++) {
            char c = name.charAt(i);
            if (c <= '\u001f' || c >= '\u007f') {
                throw new IllegalArgumentException(String.format(Locale.US,
                        "Unexpected char %#04x at %d in header name: %s", (int) c, i, name));
            }
        }
        Objects.requireNonNull(value, "value == null");
        for (int i = 0, length = value.length(); i < length; i++) {
            char c = value.charAt(i);
            if (c <= '\u001f' || c >= '\u007f') {
                throw new IllegalArgumentException(String.format(Locale.US,
                        "Unexpected char %#04x at %d in %s value: %s", (int) c, i, name, value));
            }
        }
    }

    public void addHeader(String name, String value) {
        checkHeader(name, value);
        headers.put(name, value);
    }

    public Request(String url, File file, boolean enableBreakPoint) {
        this.url = url;
        this.file = file;
        this.id = computeId();
        this.enableBreakPoint = enableBreakPoint;
    }

    /**
     * Plain int arithmetic that may wrap to a negative id; throws NullPointerException if url or
     * file is null, since both are dereferenced here.
     */
    private int computeId() {
        return url.hashCode() * 31 + file.getAbsolutePath().hashCode();
    }

    public File getFile() {
        return file;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }


    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "Request{" +
                "url='" + url + '\'' +
                ", file=" + file +
                ", id=" + id +
                ", headers=" + headers +
                ", enableBreakPoint=" + enableBreakPoint +
                ", networkType=" + networkType +
                ", forceDownload=" + forceDownload +
                ", business='" + business + '\'' +
                '}';
    }
}
