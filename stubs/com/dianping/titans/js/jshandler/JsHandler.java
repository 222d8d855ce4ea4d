// Stand-in for the web container's bridge handler type, which its handler base implements.
package com.dianping.titans.js.jshandler;

public interface JsHandler {
}
