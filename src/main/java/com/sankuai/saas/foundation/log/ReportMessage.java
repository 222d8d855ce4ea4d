/*
 * Concrete message built on BaseMessage: it adds type, level and throwable to the inherited
 * fields, and report sends it through the inherited service. A new message is error type at debug
 * level until setType or setLevel changes it.
 */
package com.sankuai.saas.foundation.log;

import androidx.annotation.Nullable;

class ReportMessage extends BaseMessage<ReportMessage> implements Message {

  /**
   * Defaults to REPORT_TYPE_ERROR, so plain messages must call setType(REPORT_TYPE_NORMAL)
   * explicitly.
   */
  private int type = ReportType.REPORT_TYPE_ERROR;
  private Throwable throwable;

  private int level = ReportLevel.REPORT_DEBUG;

  @Override
  public int getLevel() {
    return level;
  }

  @Override
  public Throwable getThrowable() {
    return throwable;
  }

  @Override
  public int getType() {
    return type;
  }

  @Override
  public IMessage report() {
    // service comes from BaseMessage. Returning this keeps the fluent chain going after reporting.
    service.report(this);
    return this;
  }

  @Override
  public IMessage setLevel(@ReportLevel int level) {
    this.level = level;
    return this;
  }

  @Override
  public IMessage setThrowable(@Nullable Throwable tr) {
    this.throwable = tr;
    return this;
  }

  @Override
  public IMessage setType(@ReportType int type) {
    this.type = type;
    return this;
  }
}
