/*
 * Describes one Android notification channel as an immutable value. The value is assembled through
 * the nested Builder: setters fill builder fields, and build() checks that id and name are
 * non-empty before the private constructor copies every field across. The Builder supplies
 * defaults for anything not set: a -1000 sentinel for importance and visibility, sound and light
 * off, no sound Uri, light colour 0, no vibration pattern and the badge shown. A caller such as
 * NotificationUtils then reads the getters to create the real system channel.
 */
package com.sankuai.saas.foundation.keepalive.model;

import android.net.Uri;

import com.sankuai.saas.framework.utils.Preconditions;

/**
 * 接单通知的 Notification Channel 配置，只适用于 Android 8.0 及以上的设备
 */
public class NotificationChannelConfig {

  /**
   * A sentinel outside the platform's importance and visibility values, used by the Builder as the
   * "not set" default for both fields.
   */
  public static final int INVALID_VISIBILITY = -1000;

  // 通道 id
  private final String id;
  // 通道名称
  private final String name;
  // 通道描述
  private final String desc;
  // 所属通道组 id
  private final String group;
  // 通道重要性
  private final int importance;
  // 锁屏可见性
  private final int visibility;
  // 是否开启通知声音
  private final boolean enableSound;
  // 通知声音
  private final Uri sound;
  // 是否开启通知灯光效果
  private final boolean enableLight;
  // 通知灯光颜色
  private final int lightColor;
  // 震动策略
  private final long[] vibrationPattern;
  // 是否展示角标
  private final boolean showBadge;

  /**
   * Field-by-field copy. The vibrationPattern array reference is assigned, not cloned, so the
   * builder, this config and any caller that passed or fetched the array all share one array.
   */
  private NotificationChannelConfig(Builder builder) {
    this.id = builder.id;
    this.name = builder.name;
    this.desc = builder.desc;
    this.group = builder.group;
    this.importance = builder.importance;
    this.visibility = builder.visibility;
    this.enableSound = builder.enableSound;
    this.sound = builder.sound;
    this.enableLight = builder.enableLight;
    this.lightColor = builder.lightColor;
    this.vibrationPattern = builder.vibrationPattern;
    this.showBadge = builder.showBadge;
  }

  public boolean enableLight() {
    return enableLight;
  }

  public boolean enableSound() {
    return enableSound;
  }

  public String getDesc() {
    return desc;
  }

  public String getGroup() {
    return group;
  }

  public String getId() {
    return id;
  }

  public int getImportance() {
    return importance;
  }

  public int getLightColor() {
    return lightColor;
  }

  public String getName() {
    return name;
  }

  public Uri getSound() {
    return sound;
  }

  /**
   * Returns the stored array itself, so writing into it changes this config. The result is null
   * when the Builder never set a pattern.
   */
  public long[] getVibrationPattern() {
    return vibrationPattern;
  }

  public int getVisibility() {
    return visibility;
  }

  public boolean isShowBadge() {
    return showBadge;
  }

  public static class Builder {
    private String id;
    private String name;
    private String desc;
    private String group;
    /**
     * build() does not check this field, so an importance that was never set reaches consumers as
     * -1000.
     */
    private int importance = INVALID_VISIBILITY;
    private int visibility = INVALID_VISIBILITY;
    private boolean enableSound;
    private Uri sound = null;
    private boolean enableLight;
    private int lightColor = 0;
    private long[] vibrationPattern;
    /**
     * The badge defaults to shown, unlike sound and light, which default to off.
     */
    private boolean showBadge = true;

    public NotificationChannelConfig build() {
      // Only id and name are validated. Every other field, including the -1000 sentinels and a
      // null sound, passes through unchecked.
      Preconditions.requireNonEmpty(id);
      Preconditions.requireNonEmpty(name);

      // The builder stays usable after build(). Later setter calls do not change configs already
      // built, except through the shared vibration array.
      return new NotificationChannelConfig(this);
    }

    public Builder setDesc(String desc) {
      this.desc = desc;
      return this;
    }

    public Builder setEnableLight(boolean enableLight) {
      this.enableLight = enableLight;
      return this;
    }

    public Builder setEnableSound(boolean enableSound) {
      this.enableSound = enableSound;
      return this;
    }

    public Builder setGroup(String group) {
      this.group = group;
      return this;
    }

    public Builder setId(String id) {
      this.id = id;
      return this;
    }

    public Builder setImportance(int importance) {
      this.importance = importance;
      return this;
    }

    public Builder setLightColor(int lightColor) {
      this.lightColor = lightColor;
      return this;
    }

    public Builder setName(String name) {
      this.name = name;
      return this;
    }

    public Builder setShowBadge(boolean showBadge) {
      this.showBadge = showBadge;
      return this;
    }

    public Builder setSound(Uri sound) {
      this.sound = sound;
      return this;
    }

    public Builder setVibrationPattern(long[] vibrationPattern) {
      this.vibrationPattern = vibrationPattern;
      return this;
    }

    /**
     * @param visibility : {@link Notification#VISIBILITY_PRIVATE},
     * {@link Notification#VISIBILITY_PUBLIC}, or {@link Notification#VISIBILITY_SECRET}.
     */
    public Builder setVisibility(int visibility) {
      // Any int is stored without a range check. Leaving this unset keeps the -1000 sentinel.
      this.visibility = visibility;
      return this;
    }
  }
}
