/*
 * Runs a download's HTTP call under an integer request id, lets another thread cancel it by that
 * id, and drops the id's entry once the task ends.
 */
package com.sankuai.meituan.retrofit2.downloader;

import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.ResponseBody;

import java.io.IOException;

interface IRetrofitDownloader {
    Response<ResponseBody> execute(final int requestId,
                                   final com.sankuai.meituan.retrofit2.Request request) throws IOException;

    void cancel(final int requestId);

    boolean remove(final int requestId);
}
