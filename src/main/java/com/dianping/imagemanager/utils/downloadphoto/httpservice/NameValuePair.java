package com.dianping.imagemanager.utils.downloadphoto.httpservice;

/**
 * A header or form field.
 */
public interface NameValuePair {
    String getName();

    String getValue();
}
