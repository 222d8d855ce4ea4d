// Stand-in for the long-connection network SDK's tunnel codecs: the bytes an encoder's last call took in and gave out.
package com.dianping.nvnetwork.tnold.zip;

public class ZipStatisticEntry {
    public int inputBytes;
    public int outputBytes;
}
