// Stand-in for the web container's Bind bridge result.
package com.dianping.titansmodel;

public class TTBind extends TTResult {
}
