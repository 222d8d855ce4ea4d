// Stand-in for the long-connection network SDK's tunnel codecs: a request's head encoder.
package com.dianping.nvnetwork.tnold.zip;

import com.dianping.nvnetwork.TNRequest;

public interface HeaderEncoder {
    /**
     * The request's head (its url), encoded; with statistic, the bytes are counted.
     */
    byte[] encode(TNRequest request, boolean statistic) throws Exception;

    ZipStatisticEntry getStatistic();
}
