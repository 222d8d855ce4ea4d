// Stand-in for the long-connection network SDK's debug snapshot of one shark connection.
package com.dianping.nvnetwork.debug;

public class NVDebugSharkConnInfo {
    public String tunnelId;
    public String ip;
    public int state;
    public int recvCount;
    public int sentCount;
    public int errorCount;
    public double score;
    public int index;
}
