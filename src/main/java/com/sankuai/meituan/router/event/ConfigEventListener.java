/*
 * Callback that receives each ConfigEvent built when a route matches a configuration.
 */
package com.sankuai.meituan.router.event;

public interface ConfigEventListener {

  void onConfigEvent(ConfigEvent event);
}
