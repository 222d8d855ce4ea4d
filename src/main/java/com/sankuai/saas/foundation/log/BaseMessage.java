package com.sankuai.saas.foundation.log;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.meituan.android.time.SntpClock;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.StringUtils;

import java.util.Map;
import java.util.Random;

/**
 * T is the concrete subclass, so each setter returns the caller's own type for chaining; the casts
 * to T are unchecked.
 */
class BaseMessage<T extends BaseMessage> {

  /** 日志场景 */
  private String scene;
  /** 产生日志的模块 */
  private String module;
  /** 关注点 */
  private String event;
  /** 摘要 */
  private String title;
  /** 标签 */
  private String[] tag;
  /** 上报的采样值 */
  private float reportValue = 1.0f;
  /** 自定义key/value */
  private JSONObject kValue = new JSONObject();
  /** 当前会话 */
  protected ISession session;
  /** 消息ID */
  private String hash;
  /** log service */
  CodeLogService service;

  /**
   * Custom values live under two nested objects of kValue: "env" for environment data and "detail"
   * otherwise. Each is created on first use and reused afterwards.
   */
  private JSONObject getJSONObject(boolean env) {
    if (env) {
      JSONObject environment = kValue.getJSONObject("env");
      if (environment == null) {
        environment = new JSONObject();
        kValue.put("env", environment);
      }
      return environment;
    } else {
      JSONObject detail = kValue.getJSONObject("detail");
      if (detail == null) {
        detail = new JSONObject();
        kValue.put("detail", detail);
      }
      return detail;
    }
  }

  /**
   * Computed once and then cached. It joins the UUID (empty if null), the SNTP time and a random
   * int that may be negative: "abc", 123 and -7 give "abc123-7".
   */
  public String collectHash() {
    if (hash == null) {
      hash =
          StringUtils.nullToEmpty(SaContext.getUuid())
              + SntpClock.currentTimeMillis()
              + new Random().nextInt();
    }
    return hash;
  }

  /**
   * Returns the live nested object, so changes made to it go into the message.
   */
  public JSONObject getkValues(boolean env) {
    return getJSONObject(env);
  }

  /**
   * 添加自定义 key/value 键值对
   *
   * @param key 键
   * @param value 值
   * @return this
   */
  public T putValue(@NonNull String key, @NonNull Object value) {
    return putValue(key, value, false);
  }

  /**
   * 添加自定义 key/value 键值对
   *
   * @param kValues 键值对
   * @return this
   */
  public T putValues(@NonNull Map<String, Object> kValues) {
    return putValues(kValues, false);
  }

  /**
   * Returns the whole map, with both "env" and "detail" inside it.
   */
  public JSONObject getkValues() {
    return kValue;
  }

  /**
   * 添加自定义 key/value 键值对
   *
   * @param key 键
   * @param value 值
   * @param environment 是否为环境信息
   * @return this
   */
  public T putValue(@NonNull String key, @NonNull Object value, boolean environment) {
    // A repeated key replaces the earlier value in the same section.
    getJSONObject(environment).put(key, value);
    return (T) this;
  }

  /**
   * 添加自定义 key/value 键值对
   *
   * @param kValues 键值对
   * @param environment 是否为环境信息
   * @return this
   */
  public T putValues(@NonNull Map<String, Object> kValues, boolean environment) {
    // A null map is ignored and this is still returned.
    if (kValues != null) {
      getJSONObject(environment).putAll(kValues);
    }
    return (T) this;
  }

  /**
   * Links the message to the service that handed it out; CodeLogServiceImpl's obtain methods call
   * this.
   */
  void attach(CodeLogService service) {
    this.service = service;
  }

  /**
   * 关注的事件
   *
   * @return 事件
   */
  @NonNull
  public String getEvent() {
    return event;
  }

  /**
   * 日志模块
   *
   * @return 模块
   */
  @NonNull
  public String getModule() {
    return module;
  }

  /**
   * 日志上传的采样值
   *
   * @return 采样值
   */
  public float getReportValue() {
    return reportValue;
  }

  /**
   * 记录日志场景
   *
   * @return 业务场景
   */
  @NonNull
  public String getScene() {
    return scene;
  }

  /**
   * 当前会话
   *
   * @return 会话
   */
  public ISession getSession() {
    return session;
  }

  /**
   * 日志标签
   *
   * @return 标签
   */
  public String[] getTag() {
    return tag;
  }

  /**
   * 日志摘要
   *
   * @return 摘要
   */
  public String getTitle() {
    return title;
  }

  /** 消息要上报的时候回调回来 */
  public void onReport() {}

  /**
   * 设置关注点
   *
   * @param event 关注点
   * @return this
   */
  public T setEvent(@NonNull String event) {
    this.event = event;
    return (T) this;
  }

  /**
   * 设置日志模块
   *
   * @param module 模块
   * @return this
   */
  public T setModule(@NonNull String module) {
    this.module = module;
    return (T) this;
  }

  /**
   * 设置 MessageTrace 要上报的采样率
   *
   * @param reportValue 采样值
   * @return this
   */
  public T setReportValue(float reportValue) {
    // Stored as given, with no range check; the default is 1.0f.
    this.reportValue = reportValue;
    return (T) this;
  }

  /**
   * 设置会话
   *
   * @param session 会话
   * @return this
   */
  public T setSession(ISession session) {
    this.session = session;
    return (T) this;
  }

  /**
   * 设置业务场景
   *
   * @param scene 场景
   * @return this
   */
  public T setScene(@NonNull String scene) {
    this.scene = scene;
    return (T) this;
  }

  /**
   * 设置标签
   *
   * @param tag 标签
   * @return this
   */
  public T setTag(String[] tag) {
    this.tag = tag;
    return (T) this;
  }

  /**
   * 设置摘要
   *
   * @param title 摘要
   * @return this
   */
  public T setTitle(String title) {
    this.title = title;
    return (T) this;
  }

  /**
   * Only the event is required; a null or empty event makes the service refuse the message.
   */
  public boolean validate() {
    return !TextUtils.isEmpty(event);
  }
}
