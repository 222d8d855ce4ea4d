package com.meituan.sankuai.com.callfactory.okhttp3;

public final class R {

  private R() {
  }

}
