// Stand-in for the long-connection network SDK's tunnel codecs: a request's body encoder.
package com.dianping.nvnetwork.tnold.zip;

import com.dianping.nvnetwork.TNRequest;

public interface BodyEncoder {
    byte[] encode(TNRequest request, boolean statistic) throws Exception;

    ZipStatisticEntry getStatistic();
}
