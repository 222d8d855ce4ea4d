// Stand-in for the web container's Share bridge result.
package com.dianping.titansmodel;

public class TTShare extends TTResult {
}
