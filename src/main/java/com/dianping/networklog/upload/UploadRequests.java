package com.dianping.networklog.upload;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The upload's requests to the log server at the request's upload path: the day's file posted
 * whole, and, for a pushed upload, the status report before it. The request's fields go as headers.
 */
final class UploadRequests {

    private UploadRequests() {
    }

    static byte[] post(LogRequest request) {
        InputStream in;
        try {
            in = new FileInputStream(request.filePath);
        } catch (IOException e) {
            return null;
        }
        return LoganHttpClient.getInstance().doPostRequest(request.uploadUrl, in, headers(request));
    }

    static byte[] postData(LogRequest request) {
        return post(request);
    }

    /**
     * Sends the status report with no body; true (and the report marked sent) if the server
     * answered.
     */
    static boolean sendStatus(LogRequest request, boolean retry) {
        Map<String, String> headers = headers(request);
        headers.put("statusCode", String.valueOf(request.statusCode));
        headers.put("needUpload", String.valueOf(request.needUpload));
        boolean sent = LoganHttpClient.getInstance().doPostRequest(request.uploadUrl, null, headers) != null;
        request.statusReported = sent;
        return sent;
    }

    private static Map<String, String> headers(LogRequest request) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/octet-stream");
        headers.put("fileDate", request.date);
        headers.put("uploadType", String.valueOf(request.uploadType));
        if (request.tag != null) {
            headers.put("taskId", request.tag);
        }
        return headers;
    }
}
