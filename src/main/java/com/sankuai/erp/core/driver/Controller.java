/*
 * Contract for a controller that is started, accepts and cancels control tasks, and is then
 * released.
 */
package com.sankuai.erp.core.driver;

import com.sankuai.erp.core.assistant.control.DriverControlPlugin;

public interface Controller {
  void start();
  void submitTask(DriverControlPlugin.ControlTask task);
  void cancelTask(DriverControlPlugin.ControlTask task);
  void release();
}
