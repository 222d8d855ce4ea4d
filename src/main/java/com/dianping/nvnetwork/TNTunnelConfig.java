package com.dianping.nvnetwork;

import java.util.List;

/**
 * An old TN tunnel's settings: the zip type its requests are compressed with (0 none), whether
 * compression is on, and the hosts whose requests go uncompressed.
 */
public class TNTunnelConfig {
    public int compressType;
    public boolean compressEnabled;
    public List<String> noCompressHosts;
}
