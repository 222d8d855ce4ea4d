package com.meituan.sankuai.navisdk_ui.skin;

/**
 * Callback for a day/night switch; only the resulting night state is passed.
 */
public interface IDayAndNightChangeListener {

    /**
     * 日夜切换
     * @param isNight 是否夜间
     */
    void onDayNightChanged(boolean isNight);

}
