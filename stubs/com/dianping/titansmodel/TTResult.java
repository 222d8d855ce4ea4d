// Stand-in for the web container's generic bridge result.
package com.dianping.titansmodel;

import com.dianping.titans.js.JsBridgeResult;

public class TTResult extends JsBridgeResult {
}
