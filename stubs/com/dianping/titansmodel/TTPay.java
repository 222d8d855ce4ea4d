// Stand-in for the web container's Pay bridge result.
package com.dianping.titansmodel;

public class TTPay extends TTResult {
}
