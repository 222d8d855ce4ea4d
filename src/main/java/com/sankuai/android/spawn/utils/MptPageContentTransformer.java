package com.sankuai.android.spawn.utils;

import java.util.Map;

/**
 * 页面内容转换器
 */
public interface MptPageContentTransformer {

  /** 传入需要转换的{@param source}，返回转换结果
   */
  Map<String, String> transform(Map<String, String> source);
}
