// Stand-in for the misc monitor's native record of files opened under one path (filled by the absent native hooks).
package com.meituan.miscmonitor.protocol;

public class IOGroupByPath {
}
