/*
 * Holds the five fields of an S3 error reply as public strings. No XML binding is declared here,
 * so whatever reads the reply fills them. toString prints all five, showing null ones as null.
 */
package com.meituan.android.mss.model;

/**
 * The S3 error document: &lt;Error&gt;&lt;Code/&gt;&lt;Message/&gt;&lt;Resource/&gt;&lt;RequestId/&gt;&lt;HostId/&gt;&lt;/Error&gt;.
 */
public class Error {

    public String code;

    public String message;

    public String resource;

    public String requestId;

    public String hostId;

    @Override
    public String toString() {
        return "Error{code='" + code + "', message='" + message + "', resource='" + resource
                + "', requestId='" + requestId + "', hostId='" + hostId + "'}";
    }
}
