// Stand-in for the GA statistics SDK's marker for an application that takes part in GA statistics.
package com.dianping.judas.interfaces;

public interface GAApplicationInfo {
}
