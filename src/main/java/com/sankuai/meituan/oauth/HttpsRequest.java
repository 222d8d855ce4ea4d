/*
 * Runs one HTTPS request on a Jarvis executor thread and sends the outcome back through a Handler.
 * onStart runs on the caller's thread before the task is queued. The worker then posts either a
 * success message carrying the response body or an error message carrying the exception, always
 * followed by a finish message. The Handler passes these to onSuccess, onError and onFinish,
 * holding the request only weakly so callbacks are dropped once the request has been collected.
 * The static helpers read a whole stream into a String.
 */
package com.sankuai.meituan.oauth;

import android.os.Handler;
import android.os.Message;

import com.sankuai.android.jarvis.Jarvis;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public abstract class HttpsRequest {
    protected void onStart() {
    }

    protected void onSuccess(String data) throws Exception {
    }

    protected void onError(Exception e) {
    }

    protected void onFinish() {
    }

    /**
     * Values for Message.what, telling handleMessage which callback to call.
     */
    private static final int MSG_SUCCESS = 1;
    private static final int MSG_ERROR = 2;
    private static final int MSG_FINISH = 3;

    /**
     * Size in chars of the read buffer used by copyCount (4096).
     */
    private static final int BUFFER_SIZE = 4 * 1024;

    private String url;

    private String[] params;

    private Handler handler;
    private HttpsURLConnection connection;
    private InputStream inputStream;

    /**
     * Static nested class with a weak reference, so queued messages do not keep the request object
     * alive.
     */
    private static class HandlerWrapper extends Handler {
        WeakReference<HttpsRequest> requestRef;

        public HandlerWrapper(HttpsRequest request) {
            requestRef = new WeakReference<>(request);
        }

        @Override
        public void handleMessage(Message msg) {
            HttpsRequest request = requestRef.get();
            // The request has already been collected, so the message is dropped without any
            // callback.
            if (request == null)
                return;
            switch (msg.what) {
                case MSG_SUCCESS:
                    // If onSuccess throws, for example while parsing the body, the exception goes
                    // to onError; onFinish still arrives later as its own message.
                    try {
                        request.onSuccess((String) msg.obj);
                    } catch (Exception e) {
                        request.onError(e);
                    }
                    break;
                case MSG_ERROR:
                    request.onError((Exception) msg.obj);
                    break;
                case MSG_FINISH:
                    request.onFinish();
                    break;
            }
        }
    }

    public HttpsRequest() {
        this(null, null);
    }

    public HttpsRequest(String url) {
        this(url, null);
    }

    /**
     * @param params 参数按键、值交替排列；不为空时使用POST方式，否则使用GET方式
     */
    public HttpsRequest(String url, String[] params) {
        this.url = url;
        this.params = params;
        // The no-argument Handler constructor binds to the current thread's Looper, so the request
        // must be built on a thread that has one, usually the main thread; callbacks then run
        // there.
        this.handler = new HandlerWrapper(this);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setParams( String[] params) {
        this.params = params;
    }

    public void execute2() {
        try {
            onStart();

            // Everything inside run executes on the executor thread; only the callbacks come back
            // through the handler.
            Jarvis.obtainExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // Obtained before the try so that both the success path and the catch can send
                    // it; finally obtains a separate message for finish.
                    Message msg = handler.obtainMessage();
                    try {
                        URL urlObj = new URL(url);
                        connection = (HttpsURLConnection) urlObj.openConnection();
                        if (params == null || params.length == 0) {
                            connection.setRequestMethod("GET");
                        } else {
                            connection.setRequestMethod("POST");
                            connection.addRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                            connection.setDoInput(true);
                            connection.setDoOutput(true);
                            StringBuffer buffer = new StringBuffer();
                            // Pairs are read in order, and with an odd length the last key is
                            // ignored, e.g. {"a","1","b"} sends "a=1". Keys and values are
                            // appended as given, with no URL encoding.
                            for (int i = 0, size = params.length / 2; i < size; ++i) {
                                if (i != 0) {
                                    buffer.append("&");
                                }
                                buffer.append(params[2 * i]);
                                buffer.append("=");
                                buffer.append(params[2 * i + 1]);
                            }

                            OutputStream out = connection.getOutputStream();
                            // getBytes uses the platform default charset.
                            out.write(buffer.toString().getBytes());
                        }
                        // Only exactly 200 counts as success; any other code becomes an exception
                        // whose message is the error body, or the numeric code when there is no
                        // error stream.
                        boolean true_ = 200 == connection.getResponseCode();
                        if (!true_) {
                            InputStream errorStream = connection.getErrorStream();
                            String errorMsg = errorStream == null
                                    ? String.valueOf(connection.getResponseCode())
                                    : readToString(errorStream);
                            throw new Exception(errorMsg);
                        } else {
                            inputStream = connection.getInputStream();
                            msg.obj = readToString(inputStream);
                            msg.what = MSG_SUCCESS;
                            msg.sendToTarget();
                            inputStream.close();
                        }
                    } catch (Exception e) {
                        msg.what = MSG_ERROR;
                        msg.obj = e;
                        msg.sendToTarget();
                    } finally {
                        // Finish is posted after either outcome. Both messages come from this one
                        // thread and the handler processes them in order, so onFinish runs after
                        // onSuccess or onError.
                        msg = handler.obtainMessage();
                        msg.what = MSG_FINISH;
                        msg.sendToTarget();

                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Reached only for failures before the task is queued, such as in onStart or the
            // executor, and runs on the caller's thread.
            onError(e);
        }
    }

    /**
     * Decodes with the platform default charset and reads to end of stream; the input is not
     * closed here.
     */
    public static String readToString(
            final InputStream input) {
        final StringWriter sw = new StringWriter();
        copy(new InputStreamReader(input), sw);
        return sw.toString();
    }

    /**
     * Returns the number of chars copied, or -1 when that exceeds Integer.MAX_VALUE; the copy
     * itself still completes in that case.
     */
    public static int copy(final Reader input, final Writer output) {
        final long count = copyCount(input, output);
        if (count > Integer.MAX_VALUE) {
            return -1;
        }
        return (int) count;
    }

    /**
     * Copies in 4096-char chunks until read returns -1. An IOException is rethrown unchecked, and
     * inside execute2 it lands in the catch and becomes an error message. Neither stream is
     * closed.
     */
    public static long copyCount(final Reader input, final Writer output) throws RuntimeException {
        try {
            char[] buffer = new char[BUFFER_SIZE];
            long count = 0;
            int read;
            while (-1 != (read = input.read(buffer))) {
                output.write(buffer, 0, read);
                count += read;
            }
            return count;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
