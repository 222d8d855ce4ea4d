/*
 * Supplies optional extra JSON data plus app and union identifiers for log records.
 */
package com.dianping.codelog;

import org.json.JSONObject;

public interface IExtraLogInfo {

    JSONObject getOptionalData();

    String getAppId();
    String getUnionId();
}
