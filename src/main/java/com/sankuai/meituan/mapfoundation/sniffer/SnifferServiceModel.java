/*
 * Mutable holder for one report's fields, which SnifferService reads directly; weight is 1 unless
 * set. The nested Builder fills a single instance in place, and build returns that same instance.
 * Setters called after build therefore change the object already handed out.
 */
package com.sankuai.meituan.mapfoundation.sniffer;

import java.util.HashMap;

public class SnifferServiceModel {

  public String module;
  public String type;
  public String describe;
  public String log;
  public long weight = 1L;
  /**
   * setMap stores the caller's map by reference, so later changes to that map show up here.
   */
  public HashMap<String, String> map;

  @Override
  public String toString() {
    // weight is quoted like the string fields, and null fields print as "null".
    return "SnifferServiceModel{" +
        "module='" + module + '\'' +
        ", type='" + type + '\'' +
        ", describe='" + describe + '\'' +
        ", log='" + log + '\'' +
        ", weight='" + weight + '\'' +
        ", map='" + map + '\'' +
        '}';
  }

  public static class Builder {
    private final SnifferServiceModel model;

    public Builder() {
      model = new SnifferServiceModel();
    }

    public SnifferServiceModel build() {
      return model;
    }

    public Builder setDescribe(String describe) {
      model.describe = describe;
      return this;
    }

    public Builder setLog(String log) {
      model.log = log;
      return this;
    }

    public Builder setMap(HashMap<String, String> map) {
      model.map = map;
      return this;
    }


    public Builder setModule(String module) {
      model.module = module;
      return this;
    }

    public Builder setType(String type) {
      model.type = type;
      return this;
    }

    public Builder setWeight(long weight) {
      model.weight = weight;
      return this;
    }

  }
}
