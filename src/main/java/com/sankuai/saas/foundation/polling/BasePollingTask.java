/*
 * Base for a named polling job. A subclass fixes its name, its interval in milliseconds and its
 * immediate-start flag in the constructor, and supplies execute(). WrapPollTask reads these values
 * through the final getters.
 */
package com.sankuai.saas.foundation.polling;

/**
 * 抽象出来的Poling基类 请继承这个类去定义你的定时轮询逻辑
 */
public abstract class BasePollingTask {

  public BasePollingTask(String name, long interval, boolean isImmediateExecute) {
    this.name = name;
    this.interval = interval;
    this.isImmediateExecute = isImmediateExecute;
  }


  private final String name;


  /**
   * 执行时间间隔
   */
  private final long interval;

  /**
   * Volatile so that polling ticks on io threads see a pause that was set from another thread.
   */
  private volatile boolean isPause;

  /**
   * 是否立即执行
   */
  private final boolean isImmediateExecute;

  /**
   * 设置暂停
   *
   * @param pause 是否暂停
   */
  public final synchronized void setPause(boolean pause) {
    isPause = pause;
  }

  /**
   * 这个方法是你真正的轮询逻辑,会在异步线程调用
   */
  protected abstract void execute();

  public final long getInterval() {
    return interval;
  }

  public final String getName() {
    return name;
  }

  public final boolean isImmediateExecute() {
    return isImmediateExecute;
  }

  public final boolean isPause() {
    return isPause;
  }
}
