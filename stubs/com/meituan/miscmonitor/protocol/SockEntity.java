// Stand-in for the misc monitor's native record of an open socket (filled by the absent native hooks).
package com.meituan.miscmonitor.protocol;

public class SockEntity {
}
