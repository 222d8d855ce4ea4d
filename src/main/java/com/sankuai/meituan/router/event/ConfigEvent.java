/*
 * Holds the details of one route that matched a configuration: where it started and ended, the
 * matched source and target, and any parameters. ReportEventManager fills it, gives it to a
 * ConfigEventListener, and then copies it into a LogEvent.
 */
package com.sankuai.meituan.router.event;

import java.util.Map;

/**
 * 命中路由配置时生成的配置事件
 */
public class ConfigEvent {

  public static final int FROM_LOCAL = 0;

  public static final int FROM_ONLINE = 1;

  // 根据srcUri从配置中读取到的 数据来源，0:访问本地；1：访问在线配置；
  public int dataFrom = FROM_LOCAL;

  // 框架是否执行了路由逻辑
  public int needTransfer = 1;

  // 起始页面
  public String originActivity;
  public String originUri;

  // 最终路由的目标实现页面
  public String targetFinalActivity;
  public String targetFinalUri;

  // 匹配的配置中的源
  public String srcActivity;
  public String srcUri;

  // 匹配的配置中的目标
  public String targetActivity;
  public String targetUri;

  // 传递的参数
  public Map<String, String> params;

  public ConfigEvent() {
  }

  @Override
  public String toString() {
    // Prints every field, nulls included, one per line with semicolons between them.
    return "\ndataFrom:" + dataFrom +
            ";\nneedTransfer:" + needTransfer +
            ";\noriginUri:" + originUri +
            ";\noriginActivity:" + originActivity +
            ";\ntargetFinalUri:" + targetFinalUri +
            ";\ntargetFinalActivity:" + targetFinalActivity +
            ";\nsrcUri:" + srcUri +
            ";\nsrcActivity:" + srcActivity +
            ";\ntargetUri:" + targetUri +
            ";\ntargetActivity:" + targetActivity +
            ";\nparams:" + params;
  }
}
