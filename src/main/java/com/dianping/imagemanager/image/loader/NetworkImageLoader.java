/*
 * A network task runs loadContent once for its session and hands the result to each entry waiting
 * at that point. loadContent keys the disk cache by the MD5 hex of the url. On a miss, HttpFetcher
 * downloads the body on the pool thread and the bytes go through DiskCache.put. The cached file is
 * then decoded by LocalImageLoader, or the bytes are decoded from memory when the file cannot be
 * read back. loadImageSync runs the same path with a throwaway session that is never put in the
 * map.
 */
package com.dianping.imagemanager.image.loader;

import com.dianping.imagemanager.base.DPImageEnvironment;
import com.dianping.imagemanager.base.IMBaseEnvironment;
import com.dianping.imagemanager.image.cache.DiskCache;
import com.dianping.imagemanager.image.cache.disklrucache.DiskLruCacheWrapper;
import com.dianping.imagemanager.image.loader.decode.DecodeHelper;
import com.dianping.imagemanager.imagedecode.ByteArrayDecodeTask;
import com.dianping.imagemanager.utils.CodeLogUtils;
import com.dianping.imagemanager.utils.ImageTypeHelper;
import com.dianping.imagemanager.utils.downloadphoto.DownloadContent;
import com.dianping.imagemanager.utils.downloadphoto.NetworkImageRequest;
import com.dianping.imagemanager.utils.downloadphoto.httpservice.BasicHttpRequest;
import com.dianping.imagemanager.utils.downloadphoto.httpservice.BasicHttpResponse;
import com.dianping.imagemanager.utils.downloadphoto.httpservice.HttpRequest;
import com.dianping.imagemanager.utils.downloadphoto.httpservice.HttpResponse;
import com.dianping.imagemanager.utils.downloadphoto.httpservice.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Iterator;

/**
 * Loads images by url: from the disk cache when the url was fetched before, else over HTTP
 * (retried and switched to backup urls by NetworkFetcher), stored in the disk cache and decoded
 * like a local file.
 */
class NetworkImageLoader extends ImageLoader<NetworkImageRequest, NetworkSession> {
    /**
     * Name and byte limit (50 MiB, 52,428,800 bytes) passed to DiskLruCacheWrapper.
     */
    static final String CACHE_NAME = "image";
    static final int DISK_CACHE_SIZE = 50 * 1024 * 1024;

    private DiskCache diskCache;

    class NetworkImageTask extends BaseTask<NetworkImageRequest, NetworkSession> {

        NetworkImageTask(NetworkSession session) {
            super(session);
        }

        @Override
        public void run() {
            // A finished session is skipped; onTaskDone still runs because it sits in execute's
            // finally block.
            if (session == null || session.isCanceled() || session.getState() == SessionState.FINISHED) {
                return;
            }
            // Runs outside the session lock, so requests can join while the download runs and are
            // served by the loop below.
            DownloadContent content = loadContent(session, false);
            synchronized (session) {
                Iterator<SessionEntry<NetworkImageRequest>> iterator = session.entryIterator();
                while (iterator.hasNext()) {
                    SessionEntry<NetworkImageRequest> entry = iterator.next();
                    // On success, processContent runs per entry, so each entry's own request goes
                    // into the memory cache; on failure, every entry gets the same content.
                    if (content.isSuccess()) {
                        entry.content = processContent(entry.request, content);
                        dispatchResult(entry.content != null && entry.content.isSuccess() ? STATE_SUCCEED : STATE_FAILED, entry);
                    } else {
                        entry.content = content;
                        dispatchResult(STATE_FAILED, entry);
                    }
                    // Each served entry is removed, so onTaskDone sees entries only if new ones
                    // joined after this block.
                    session.removeEntry(iterator);
                }
            }
        }
    }

    /**
     * Fetches the whole body of the current url on the caller's thread. A network error is tried
     * again; after that, and after an HTTP error, the backup url is tried.
     */
    static class HttpFetcher extends NetworkFetcher {
        byte[] data;
        /**
         * Stays at this code when no response had a positive status, such as after an IOException.
         */
        int errorCode = LoaderConstants.ERROR_CODE_10002;

        HttpFetcher(NetworkSession session) {
            super(session);
        }

        @Override
        public void startRequest() {
            HttpResponse response = execute(BasicHttpRequest.getWithRedirect(getRequireUrl(), true));
            // Any 2xx status with a byte body counts as success; an empty body also does, since
            // execute returns a byte array whenever a status arrived.
            if (response.statusCode() / 100 == 2 && response.result() instanceof byte[]) {
                data = (byte[]) response.result();
                return;
            }
            CodeLogUtils.logError(NetworkImageLoader.class, "fetch failed, url=" + getRequireUrl() + ", status=" + response.statusCode() + ", error=" + response.error());
            // A real HTTP status, such as 404, becomes the error code; -1 from an IOException
            // keeps the earlier one.
            if (response.statusCode() > 0) {
                errorCode = response.statusCode();
            }
            // Only a network failure (status -1) may be retried; when retry() returns true, this
            // call ends here.
            if (response.statusCode() <= 0 && retry()) {
                return;
            }
            switchToBackupUrl();
        }

        @Override
        public void onUrlChanged() {
            // Fetches again from the url getRequireUrl now returns, on the same thread, so data or
            // errorCode reflect the last url tried.
            startRequest();
        }
    }

    /**
     * Every outcome becomes a response: the status and full body on any HTTP reply, error bodies
     * for 400 and up included, or status -1 with the exception when connecting or reading fails.
     */
    static HttpResponse execute(HttpRequest request) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(request.url());
            BasicHttpRequest basic = request instanceof BasicHttpRequest ? (BasicHttpRequest) request : null;
            connection = (HttpURLConnection) (basic != null && basic.getProxy() != null
                    ? url.openConnection(basic.getProxy()) : url.openConnection());
            connection.setRequestMethod(request.method());
            connection.setConnectTimeout(request.connectTimeout());
            // The connect timeout comes from the request, the read timeout from
            // DPImageEnvironment.
            connection.setReadTimeout(DPImageEnvironment.getInstance().readTimeout);
            // Redirects are followed only when a BasicHttpRequest allows them; other requests get
            // them as 3xx statuses.
            connection.setInstanceFollowRedirects(basic != null && basic.getAllowRedirect());
            if (request.headers() != null) {
                for (NameValuePair header : request.headers()) {
                    connection.addRequestProperty(header.getName(), header.getValue());
                }
            }
            int status = connection.getResponseCode();
            // getInputStream throws for statuses of 400 and up, so the error stream is read
            // instead, and it may be null.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        body.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
            }
            return new BasicHttpResponse(status, body.toByteArray(), null, null);
        } catch (IOException e) {
            return new BasicHttpResponse(-1, null, null, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static class Holder {
        static final NetworkImageLoader INSTANCE = new NetworkImageLoader();
    }

    static NetworkImageLoader getInstance() {
        return Holder.INSTANCE;
    }

    private NetworkImageLoader() {
        // Core and maximum are both networkThreadNum, read when the instance is first built; a
        // stored value applies only if DPImageEnvironment.init ran before the first network load.
        super(DPImageEnvironment.getInstance().networkThreadNum, DPImageEnvironment.getInstance().networkThreadNum);
    }

    /**
     * Built on first use from IMBaseEnvironment's context, which DPImageEnvironment.init sets.
     */
    synchronized DiskCache getDiskCache() {
        if (diskCache == null) {
            diskCache = new DiskLruCacheWrapper(IMBaseEnvironment.getInstance().context, CACHE_NAME, DISK_CACHE_SIZE);
        }
        return diskCache;
    }

    /**
     * Gives 32 lowercase hex characters, two per MD5 byte (0x0a becomes 0a, -1 becomes ff), which
     * passes DiskLruCache's key check. If MD5 or UTF-8 is unavailable, the url's hashCode in hex
     * is used.
     */
    static String cacheKey(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return Integer.toHexString(url.hashCode());
        }
    }

    DownloadContent loadContent(NetworkSession session, boolean cacheOnly) {
        NetworkImageRequest request = session.request;
        String url = request.getImageUri().getUrl();
        // A null or empty url fails at once with 10001, before the cache or network is touched.
        if (url == null || url.isEmpty()) {
            return new DownloadContent(LoaderConstants.ERROR_CODE_10001);
        }
        String key = cacheKey(url);
        File file = getDiskCache().get(key);
        final byte[] data;
        if (file == null) {
            // A cache-only load stops at a miss and never fetches.
            if (cacheOnly) {
                return new DownloadContent(LoaderConstants.ERROR_CODE_10001).setPath(url);
            }
            HttpFetcher fetcher = new HttpFetcher(session);
            fetcher.startRequest();
            data = fetcher.data;
            if (data == null) {
                // A failed fetch returns the fetcher's code (an HTTP status or 10002) and caches
                // nothing.
                return new DownloadContent(fetcher.errorCode).setPath(url);
            }
            getDiskCache().put(key, new DiskCache.Writer() {
                @Override
                public boolean write(OutputStream os) throws IOException {
                    try {
                        // The writer closes the stream itself and returns true, so the value is
                        // kept whenever writing succeeded.
                        os.write(data);
                    } finally {
                        os.close();
                    }
                    return true;
                }
            });
            // Read back so the decode below goes through the file path; null here means the write
            // did not land.
            file = getDiskCache().get(key);
        } else {
            data = null;
        }
        DownloadContent content;
        if (file != null) {
            content = LocalImageLoader.getInstance().loadContent(request.getRequestedType(), file.getPath(), 0,
                    request.getMaxWidth(), request.getMaxHeight(), request.hasAlpha(), request.isHighQuality(), request.getSandboxId());
        } else {
            // No disk cache here: decode what came over the network.
            ImageTypeHelper.ImageType type = ImageTypeHelper.getTypeFromBytes(data);
            boolean animated = type == ImageTypeHelper.ImageType.GIF || type == ImageTypeHelper.ImageType.ANIMATED_WEBP;
            // Animated bytes are returned undecoded, tagged 1 for GIF and 2 for animated WebP,
            // unless the requested type is 0.
            if (animated && request.getRequestedType() != 0) {
                content = new DownloadContent(true, type == ImageTypeHelper.ImageType.GIF ? 1 : 2).setBuffer(data).setImageType(type);
            } else {
                content = DecodeHelper.decode(new ByteArrayDecodeTask(data), type, url, request.getMaxWidth(), request.getMaxHeight(),
                        request.hasAlpha(), request.isHighQuality());
            }
        }
        return content.setPath(url);
    }

    @Override
    public NetworkSession createSession() {
        return new NetworkSession();
    }

    @Override
    protected void startSession(NetworkSession session) {
        session.setState(SessionState.PENDING);
        execute(new NetworkImageTask(session));
    }

    @Override
    protected void finishSession(NetworkSession session) {
        session.setState(SessionState.FINISHED);
    }

    @Override
    protected DownloadContent loadImageSync(NetworkImageRequest request) {
        NetworkSession session = createSession();
        session.setRequest(request);
        DownloadContent content = loadContent(session, request.isCacheOnly());
        // Only a successful load goes through processContent and so into the memory cache.
        return content.isSuccess() ? processContent(request, content) : content;
    }
}
