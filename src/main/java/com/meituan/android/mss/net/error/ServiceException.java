/*
 * Builds a server-side error from an HTTP status and either a known code string or a raw XML error
 * body. The byte-array path pulls the fields out of the body and copies its Code element into
 * code, which getCode reports with an "unknown" fallback.
 */
package com.meituan.android.mss.net.error;

import android.text.TextUtils;

import com.meituan.android.mss.utils.MssLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ServiceException {

    private int statusCode;

    public ServiceException(int statusCode, String code) {
        this.statusCode = statusCode;
        // The string constructor starts with an empty model object, so getError is never null on
        // this path.
        error = new com.meituan.android.mss.model.Error();
        this.code = code;
    }

    /**
     * Reads the error XML with a pull parser and fills a new model object. Tags are matched by
     * name at any depth, so a repeated tag keeps its last value. Any parse failure is logged and
     * swallowed, and the stream is always closed.
     */
    private void parseErrorXml(InputStream content) {
        XmlPullParserFactory pullFactory;
        try {
            // An empty body skips parsing and leaves error unassigned, so on the byte-array path
            // getError then returns null.
            if (null != content && content.available() > 0) {
                pullFactory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = pullFactory.newPullParser();
                parser.setInput(content, "utf-8");

                String tag = null;
                int eventType = 0;
                // Taken before the first event, so the depth starts at the document level.
                int currDeep = parser.getDepth();
                error = new com.meituan.android.mss.model.Error();
                // Stops at the end of the document or at an end tag no deeper than the starting
                // depth.
                while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT
                        && (eventType != XmlPullParser.END_TAG || parser.getDepth() > currDeep)) {
                    tag = parser.getName();
                    if (eventType == XmlPullParser.START_TAG) {

                        if ("Message".equals(tag)) {
                            error.message = parser.nextText();
                        } else if ("Code".equals(tag)) {
                            error.code = parser.nextText();
                            // Keeps the parsed code in step with error.code so that getCode
                            // reports the server's own code.
                            code = error.code;
                        } else if ("Resource".equals(tag)) {
                            error.resource = parser.nextText();
                        } else if ("RequestId".equals(tag)) {
                            error.requestId = parser.nextText();
                        } else if ("HostId".equals(tag)) {
                            error.hostId = parser.nextText();
                        }
                    }
                }
                MssLog.logMessage("ServiceException", "error info:" + error);
            }
        } catch (Exception e) {
            MssLog.logMessage("parseXML", e.toString());
            e.printStackTrace();
        } finally {
            try {
                if (content != null) {
                    content.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    public ServiceException(int statusCode, byte[] content) {
        this.statusCode = statusCode;
        InputStream inputStream = new ByteArrayInputStream(content);
        parseErrorXml(inputStream);
        // Logs the whole body as text after parsing, whether or not the parse worked.
        MssLog.log("ServiceException", "error info:" + new String(content));
    }

    public int getStatusCode() {
        return statusCode;
    }

    public com.meituan.android.mss.model.Error getError() {
        return error;
    }

    private com.meituan.android.mss.model.Error error;

    private String code;

    public String getCode() {
        // Gives "unknown" both for a null code and for an empty one.
        return TextUtils.isEmpty(code) ? "unknown" : code;
    }
}
