package com.sankuai.saas.foundation.log;

import com.sankuai.saas.foundation.log.model.BusinessAppUserInfo;

/**
 * Messages, traces and business logs handed out here are already attached to this service; the
 * *_TASK constants are task name keys.
 */
public interface CodeLogService {
  String BUSINESS_LOG_INIT_TASK = "BUSINESS_LOG_INIT_TASK";
  String ENV_REPORT_TASK = "ENV_REPORT_TASK";
  String BABEL_INIT_TASK = "BABEL_INIT_TASK";
  String WEAVER_INIT_TASK = "WEAVER_INIT_TASK";
  String LOGAN_INIT_TASK = "LOGAN_INIT_TASK";
  String SNIFFER_INIT_TASK = "SNIFFER_INIT_TASK";
  String METRIC_X_INIT_TASK = "METRIC_X_INIT_TASK";
  String CODE_LOG_INIT_TASK = "CODE_LOG_INIT_TASK";
  String METRICS_INIT_TASK = "METRICS_INIT_TASK";
  String STATISTICS_INIT_TASK = "STATISTICS_INIT_TASK";
  String CRASH_INIT_TASK = "CRASH_INIT_TASK";

  /**
   * 创建自定义耗时事件
   *
   * @param meterTaskId 耗时事件ID
   */
  void customMeterCreate(String meterTaskId);

  /**
   * 完成自定义耗时事件
   *
   * @param meterTaskId 耗时事件ID
   */
  void customMeterDone(String meterTaskId);

  /**
   * 设置自定义耗时事件的一个步骤
   *
   * @param meterTaskId 耗时事件ID
   * @param stepKey 步骤key
   */
  void customMeterStep(String meterTaskId, String stepKey);

  /**
   * 设置自定义耗时事件上一步的耗时事件，并设置一个步骤
   *
   * @param meterTaskId 耗时事件ID
   * @param stepKey 步骤key
   * @param thresholdMillis 单位时间
   */
  void customMeterStep(String meterTaskId, String stepKey, long thresholdMillis);

  ITrace findTrace(String traceKey);

  IBusinessLog obtainBusinessLog();

  /**
   * 创建一个自定义消息
   *
   * @return 消息
   */
  IMessage obtainMessage();

  ISession obtainSession();

  /**
   * 生成一个 Trace
   *
   * @return 日志追踪器
   */
  ITrace obtainTrace();

  /**
   * The implementation acts only in the main process and treats "app_created", "splash_created"
   * and "splash_resumed" specially.
   */
  void recordLaunch(String launchStep);

  void recordLoganActionLog(String log);

  /**
   * 上报一个消息
   *
   * @param message 消息
   */
  void report(IMessage message);

  void reportBusinessAppInfo(BusinessAppUserInfo businessAppUserInfo);

  void reportBusinessLog(IBusinessLog businessLog);

  /**
   * The implementation passes the log to the manager's reportImmediately instead of report.
   */
  void reportBusinessLogImmediately(IBusinessLog businessLog);

  /**
   * 上报一个 Trace
   *
   * @param trace 追踪器
   */
  void trace(ITrace trace);

  /** 将生成的日志立即上传 */
  void upload();
}
