package com.sankuai.meituan.serviceloader;

public final class R {

  private R() {
  }
}
