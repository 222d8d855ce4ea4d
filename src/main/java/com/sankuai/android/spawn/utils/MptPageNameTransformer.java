package com.sankuai.android.spawn.utils;

/**
 * 页面名称转换器
 */
public interface MptPageNameTransformer {

  /** 传入需要转换名称的{@param source}，返回转换结果
   */
  String transform(String source);
}
