/*
 * Holds the fields of one Babel log report, filled through the fluent Builder and read back by
 * BabelService.report. The boxed Long, Double and Boolean fields use null to mean "not set", which
 * is how BabelService tells an unset ts or value apart from 0 or false.
 */
package com.sankuai.meituan.mapfoundation.babel;

import java.util.HashMap;
import java.util.Map;

/**
 * Babel各字段model
 */
public class BabelModel {

  public String log;
  public Map<String, Object> option;
  public String tag;
  public String reportChannel;
  public Long ts;
  public String token;
  public Double value;
  public String details;
  public String raw;
  public Boolean isLv4Local;
  public Boolean isNewLog;

  @Override
  public String toString() {
    return "BabelModel{" +
            "log='" + log + '\'' +
            ", option=" + option +
            ", tag='" + tag + '\'' +
            ", reportChannel='" + reportChannel + '\'' +
            ", ts=" + ts +
            ", token='" + token + '\'' +
            ", value=" + value +
            ", details='" + details + '\'' +
            ", raw='" + raw + '\'' +
            ", isLv4Local=" + isLv4Local +
            ", isNewLog=" + isNewLog +
            '}';
  }


  /**
   * Every setter writes straight into one shared BabelModel and returns this, so calls chain in
   * any order and a field set twice keeps its last value.
   */
  public static class Builder {

    BabelModel model;

    public Builder() {
      model = new BabelModel();
    }

    public Builder details(String details) {
      model.details = details;
      return this;
    }

    public Builder log(String log) {
      model.log = log;
      return this;
    }

    public Builder lv4LocalStatus(boolean isLv4Local) {
      model.isLv4Local = isLv4Local;
      return this;
    }

    public Builder newLogStatus(boolean isNewLog) {
      model.isNewLog = isNewLog;
      return this;
    }

    /**
     * A null map is ignored and leaves any earlier option in place; a non-null map is copied, so
     * later changes to the caller's map do not reach the model.
     */
    public Builder option(Map<String, Object> option) {
      if (option != null) {
        model.option = new HashMap<>(option);
      }
      return this;
    }


    public Builder raw(String raw) {
      model.raw = raw;
      return this;
    }

    public Builder reportChannel(String reportChannel) {
      model.reportChannel = reportChannel;
      return this;
    }

    public Builder tag(String tag) {
      model.tag = tag;
      return this;
    }

    public Builder token(String token) {
      model.token = token;
      return this;
    }

    public Builder ts(long ts) {
      model.ts = ts;
      return this;
    }

    public Builder value(double value) {
      model.value = value;
      return this;
    }


    /**
     * Returns the same instance on every call, so setters used after build still change the model
     * already handed out.
     */
    public BabelModel build() {
      return model;
    }

  }

}
