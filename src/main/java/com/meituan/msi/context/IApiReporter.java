/*
 * Gives the report level to use for one API scope and name.
 */
package com.meituan.msi.context;

public interface IApiReporter {
    int getReportLevel(String apiScope, String apiName);
}
