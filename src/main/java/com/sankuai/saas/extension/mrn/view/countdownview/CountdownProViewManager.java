/*
 * React Native view manager that exposes CountdownView to JavaScript as MRNCountDownView. All
 * settings arrive in one viewConfig map, which setViewConfig copies into the view's setters with
 * defaults; a timer that is already running is restarted so the new values take effect. JavaScript
 * drives the timer with the start and stop commands, and the view sends back onTick, onFinish and
 * onError as bubbling events registered here.
 */
package com.sankuai.saas.extension.mrn.view.countdownview;

import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.sankuai.saas.foundation.mrn.util.SafeReadableMap;

import java.util.Map;

public class CountdownProViewManager extends SimpleViewManager<CountdownView> {

  public static final String REACT_CLASS = "MRNCountDownView";


  public static final String TAG = "MRNCountDownManager";


  private static final String PROP_TEXT_SIZE = "timeTextSize";

  // rn ViewConfig
  private static final String PROP_PREFIX_TEXT = "prefixText";

  private static final String PROP_FORMAT = "format";

  private static final String PROP_INTERVAL = "interval";

  private static final String PROP_COUNT_DOWN_MODE = "countDownMode";

  private static final String PROP_MAX_FORWARD_TIME = "maxForwardTime";

  private static final String PROP_TARGET_TIME = "targetTime";

  private static final String PROP_TEXT_ALIGN = "textAlign";

  private static final String PROP_TEXT_COLOR = "timeTextColor";

  private static final String PROP_PREFIX_SPACING = "prefixSpacing";

  private static final String PROP_PREFIX_TEXT_SIZE = "prefixTextSize";

  private static final String PROP_PREFIX_COLOR = "prefixTextColor";

  private static final String PROP_FORWARD_ROUNDING_MODE = "forwardRoundingMode";

  private static final String PROP_BACK_ROUNDING_MODE = "backRoundingMode";

    /**
     * Names JavaScript uses to dispatch commands, mapped to the ids that receiveCommand switches
     * on.
     */
    @Override
    public Map<String, Integer> getCommandsMap() {
        return MapBuilder.<String, Integer>builder()
            .put("start", Command.START)
            .put("stop", Command.STOP)
            .build();
    }

  /**
   * Registers the event names CountdownView emits through RCTEventEmitter, each bubbling under a
   * JS prop of the same name.
   */
  @Override
  public Map<String, Object> getExportedCustomBubblingEventTypeConstants() {
    return MapBuilder.<String, Object>builder()
        .put("onFinish",
            MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onFinish")))
        .put("onTick", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onTick")))
        .put("onError", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onError")))
        .build();
  }

  @ReactProp(name = "viewConfig")
  public void setViewConfig(CountdownView view, ReadableMap data) {
    if (null != data) {
      SafeReadableMap viewConfig = new SafeReadableMap(data);

      // targetTime is in epoch milliseconds and is compared with the system clock. The interval
      // below is in seconds and is scaled before truncation, so 1.5 gives 1500 ms.
      view.setTargetTime((long) viewConfig.getDouble(PROP_TARGET_TIME));

      // 毫秒
      view.setInterval((long) (viewConfig.getDouble(PROP_INTERVAL) * 1000));

      // A missing mode defaults to 0, which is BACK.
      view.setCountDownMode(
          CountDownMode.fromValue(viewConfig.getInt(PROP_COUNT_DOWN_MODE, 0)));

      // The default -1000 is negative, which turns off the forward limit in both timer modes that
      // check it.
      view.setMaxForwardTime((long) viewConfig.getDouble(PROP_MAX_FORWARD_TIME, -1000));

      // 根据配置的格式转出显示用的字符串
      view.setFormat(viewConfig.getString(PROP_FORMAT, "mm:ss"));

      // Forward (positive) times default to FLOOR and back (negative) times to CEIL, so with mm:ss
      // a countdown at 9.4 s shows 00:10 while 9.4 s elapsed shows 00:09.
      view.setForwardRoundingMode(
          CountdownRoundingMode.fromValue(
              viewConfig.getInt(PROP_FORWARD_ROUNDING_MODE,
                  CountdownRoundingMode.FLOOR.getValue())));

      view.setBackRoundingMode(
          CountdownRoundingMode.fromValue(
              viewConfig.getInt(PROP_BACK_ROUNDING_MODE, CountdownRoundingMode.CEIL.getValue())));

      // 时间部分字体颜色
      view.setTimeTextColor(safeParseColor(viewConfig.getString(PROP_TEXT_COLOR)));

      // 时间部分字体大小
      view.setTimeTextSize(viewConfig.getInt(PROP_TEXT_SIZE));

      // 前缀文案，形如倒计时时间前面的文案，非必传参数
      final String prefixText = viewConfig.getString(PROP_PREFIX_TEXT);
      // Spacing is only applied when there is prefix text. The else branch sets the spacer
      // width to zero.
      if (null != prefixText && !prefixText.equals("")) {
        view.setPrefixText(prefixText);
        view.setPrefixTextColor(safeParseColor(viewConfig.getString(PROP_PREFIX_COLOR)));
        view.setPrefixTextSize(viewConfig.getInt(PROP_PREFIX_TEXT_SIZE, 0));
        // Default spacing is 4, which CountdownView converts from dip to pixels.
        view.setPrefixSpacing(viewConfig.getInt(PROP_PREFIX_SPACING, 4));
      } else {
        view.setPrefixText("");
        view.setPrefixTextColor(safeParseColor(viewConfig.getString(PROP_PREFIX_COLOR)));
        view.setPrefixTextSize(viewConfig.getInt(PROP_PREFIX_TEXT_SIZE, 0));
        // Zero width keeps the empty prefix from leaving a gap before the time text.
        view.setPrefixSpacing(0);
      }

      // Unknown or missing alignment defaults to LEFT.
      view.setAlign(
          CountDownTextAlign.fromValue(
              viewConfig.getInt(PROP_TEXT_ALIGN, CountDownTextAlign.LEFT.getValue())));

      // Only a running timer is restarted; otherwise the new config waits for the next start
      // command or window attach.
      if (view.isTimerRunning()) {
        view.startTimer();
      }
    }
  }

  @NonNull
  @Override
  protected CountdownView createViewInstance(@NonNull final ThemedReactContext reactContext) {
    // The ThemedReactContext passed here is what lets CountdownView cast getContext() to
    // ReactContext when sending events.
    return new CountdownView(reactContext);
  }

  @Override
    public void receiveCommand(@NonNull final CountdownView view, final int commandId, @Nullable final ReadableArray args) {
    // Unknown command ids are ignored and args are not read.
    switch (commandId) {
      case Command.START: {
        view.startTimer();
        break;
      }
      case Command.STOP: {
        view.stopTimer();
        break;
      }
    }
  }

    /**
     * Any exception from Color.parseColor yields Color.WHITE, which CountdownView's color setters
     * treat as no change.
     */
    private int safeParseColor(final String colorStr) {
    try {
      return Color.parseColor(colorStr);
    } catch (Exception e) {
      return Color.WHITE;
    }
  }

  @NonNull
  @Override
  public String getName() {
    return REACT_CLASS;
  }
}
