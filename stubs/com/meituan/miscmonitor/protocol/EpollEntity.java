// Stand-in for the misc monitor's native record of an open epoll descriptor (filled by the absent native hooks).
package com.meituan.miscmonitor.protocol;

public class EpollEntity {
}
