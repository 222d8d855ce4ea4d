/*
 * Samples and reports page response durations per tech stack through one shared instance.
 * applyConfig enables reporting and sets the per-page sample rates and the timeout. Page callbacks
 * (onNativePage, onMrnModel, onPicassoModel, onModelStart) record the current stack, page name and
 * extras, and roll the sampling decision. Each start callback schedules a delayed message on
 * ResponseTimeoutHandler, and a non-native start also registers its id in pendingIds. The matching
 * end callback removes the id and the message and reports the elapsed value, while a timeout that
 * fires first reports timeoutMs. For non-native stacks, only the side that removes the id first
 * reports.
 */
package com.meituan.metrics.laggy.respond;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.meituan.android.common.babel.Babel;
import com.meituan.android.common.kitefly.Log;
import com.meituan.android.common.metricx.utils.Logger;
import com.meituan.metrics.config.MetricsRemoteConfigV2;
import com.meituan.metrics.laggy.respond.model.SingleRespondLaggyModel;
import com.meituan.metrics.util.thread.ThreadManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

/**
 * 按技术栈采样并上报页面响应耗时；在超时时间内未结束的，按超时时间上报。
 **/
public final class ResponseReporter extends ResponseListener {

  /**
   * Tag under which each duration log is sent to Babel.
   */
  private static final String TAG_RESPONSE_DURATION = "metricx.response.duration";

  /**
   * Native 页面开始时间的负值，未开始时为 {@link #NO_TIME}
   */
  private volatile long startTime = NO_TIME;
  /**
   * Start time of the latest MRN, Picasso or tech-stack start, which isWithinWindow compares
   * native starts against; Long.MAX_VALUE until the first such start.
   */
  private long lastTime = Long.MAX_VALUE;
  /**
   * 是否已启用（配置开启 && 配置含有页面采样）
   */
  private static boolean enabled;
  /**
   * Delay of every timeout message and the value reported on timeout; only a positive config value
   * replaces the 3000 ms default.
   */
  private static int timeoutMs = ResponseReporter.TIMEOUT_MS;
  /**
   * Rate for pages missing from samplePages, read from the "*" key; it is 0.0 until configured,
   * which samples nothing.
   */
  private static double defaultSampleRate;
  private static Map<String, Double> samplePages;
  /**
   * Stack of the page being measured; onResponseEnd uses it to pick the sampling flag and the page
   * name.
   */
  private static String currentTechStack;
  /**
   * Set in setPageInfo: mrnSampled covers MRN pages, and nativeSampled covers every other stack.
   */
  private static boolean nativeSampled;
  private static boolean mrnSampled;
  /**
   * Created on class load and again by a config that enables reporting; a config that disables
   * reporting clears it.
   */
  private static Random random;


  /**
   * Reported as pageName; every non-MRN stack shares nativePage.
   */
  private String nativePage = "";
  private String mrnPage = "";

  /**
   * Timeout messages run on the ThreadManager looper, not on the caller's thread.
   */
  private final ResponseTimeoutHandler timeoutHandler = new ResponseTimeoutHandler(ThreadManager.getInstance().getLooper());

  private static final ResponseReporter INSTANCE = new ResponseReporter();

  /**
   * Extras merged into every report, with values stored as strings and shared across pages.
   */
  private final Map<String, Object> extraParams = new ConcurrentHashMap<>();

  public static ResponseReporter getInstance() {
    return INSTANCE;
  }

  private ResponseReporter() {
  }

  @Override
  public boolean isEnabled() {
    return enabled;
  }

  /**
   * A config without responseConfig leaves all earlier settings unchanged.
   */
  public static void applyConfig(MetricsRemoteConfigV2 config) {
    MetricsRemoteConfigV2.ResponseConfig responseConfig = config.responseConfig;
    if (responseConfig == null) {
      return;
    }
    // Enabled only if the switch is on and at least one page rate exists, so an empty page map
    // turns reporting off.
    enabled = responseConfig.enable && responseConfig.pages != null && responseConfig.pages.size() > 0;
    if (!enabled) {
      ResponseReporter.random = null;
      return;
    }
    initRandom();
    // A zero or negative timeout keeps the previous value.
    if (responseConfig.timeout > 0) {
      timeoutMs = responseConfig.timeout;
    }
    samplePages = responseConfig.pages;
    // If "*" is absent, the previous default rate stays.
    final Double defaultRate = samplePages.get("*");
    if (defaultRate != null) {
      defaultSampleRate = defaultRate;
    }
  }

  /**
   * "mrn" fills the MRN page and flag; any other stack fills the native ones. Non-null extras join
   * the shared map as strings, where keys build up across calls and a later value replaces an
   * earlier one.
   */
  public void setPageInfo(String tech, String page, Map<String, ? extends Object> extraParams) {
    if (!enabled) {
      return;
    }
    if (TECH_STACK_MRN.equals(tech)) {
      mrnPage = page;
      mrnSampled = isSampled(page);
    } else {
      nativePage = page;
      nativeSampled = isSampled(page);
    }
    if (extraParams == null) return;
    for (Map.Entry<String, ? extends Object> entry : extraParams.entrySet()) {
      String key = entry.getKey();
      Object value = entry.getValue();
      if (key != null && value != null) {
        this.extraParams.put(entry.getKey(), value.toString());
      }
    }
  }

  /**
   * A rate of 0 or less never samples; otherwise a draw from [0, 1) decides, so 0.25 samples about
   * a quarter of pages and 1.0 or more samples all of them.
   */
  private boolean isSampled(String page) {
    final double sampleRate = getSampleRate(page);
    if (Double.compare(sampleRate, 0D) <= 0) {
      return false;
    }
    return random.nextDouble() < sampleRate;
  }

  /**
   * Reports the current uptimeMillis minus the given start, under the stack passed as page.
   */
  public void reportElapsed(long startTimeNano, String page) {
    reportIfSampled(SystemClock.uptimeMillis() - startTimeNano, page, null);
  }

  /**
   * A null or unknown stack falls back to nativeSampled.
   */
  private boolean isDisabled(String tech) {
    if (!enabled) {
      return true;
    }
    if (TECH_STACK_MRN.equals(tech)) {
      return !mrnSampled;
    }
    return !nativeSampled;
  }

  /**
   * Clears startTime whether or not anything is sent, so the next native start can begin a new
   * measurement.
   */
  private void reportNative(long timeCost) {
    if (isDisabled(TECH_STACK_NATIVE)) {
      startTime = NO_TIME;
      return;
    }
    report(timeCost, TECH_STACK_NATIVE, null);
    startTime = NO_TIME;
  }

  private void reportIfSampled(long timeCost, String techStack, Map<String, Object> extraParams) {
    if (isDisabled(techStack)) {
      return;
    }
    report(timeCost, techStack, extraParams);
  }

  private static void initRandom() {
    if (random != null) {
      return;
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      random = ThreadLocalRandom.current();
    } else {
      random = new Random();
    }
  }

  private static double getSampleRate(String page) {
    if (samplePages == null) {
      return defaultSampleRate;
    }
    final Double rate = samplePages.get(page);
    if (rate != null) {
      return rate;
    }
    return defaultSampleRate;
  }

  /**
   * Copies the caller's extras so their map is left unchanged, then adds the shared extras, then
   * techStack and pageName. Later puts overwrite earlier ones, so a caller's techStack entry is
   * replaced by tech.
   */
  private void report(long costMs, String tech, Map<String, Object> extraParams) {
    Log.Builder builder = new Log.Builder("")
        .value(costMs)
        .tag(TAG_RESPONSE_DURATION)
        .reportChannel("m0")
        .lv4LocalStatus(true);

    if (extraParams == null) {
      extraParams = new HashMap<>();
    } else {
      extraParams = new HashMap<>(extraParams);
    }
    extraParams.putAll(this.extraParams);
    extraParams.put("techStack", tech);
    extraParams.put("pageName", getPageName(tech));
    builder.optional(extraParams);
    Babel.log(builder.build());
    Logger.getLogger().debug("reportWithResponseTime", costMs);
  }

  private String getPageName(String tech) {
    if (TECH_STACK_MRN.equals(tech)) {
      return mrnPage;
    }
    return nativePage;
  }

  /**
   * Source-only tech stack ids; the TYPE_ constants below reuse these numbers as the message arg1.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface TechStackId {
    int NATIVE = 0;
    int MRN = 1;
    int MMP = 2;
    int TITANS = 4;
    int MSC = 3;
    int PICASSO = 5;
    int OTHERS = 6;
    int MSC_WEBVIEW = 7;
    int MSC_NATIVE = 8;
    int MSC_REACT_NATIVE = 9;
  }

  private static final String TECH_STACK_NATIVE = "native";
  private static final String TECH_STACK_MRN = "mrn";
  private static final String TECH_STACK_MMP = "mp-webview";
  private static final String TECH_STACK_MP_NATIVE = "mp-native";
  private static final String TECH_STACK_RN = "react-native";
  private static final String TECH_STACK_PICASSO = "picasso";
  private static final String TECH_STACK_MSC = "msc";
  private static final String TECH_STACK_OTHERS = "others";

  private static final long NO_TIME = Long.MIN_VALUE;
  private static final int TIMEOUT_MS = 3 * 1000;
  private static final int TYPE_NATIVE = 0;
  private static final int TYPE_MRN = 1;
  private static final int TYPE_MSC = 3;
  private static final int TYPE_PICASSO = 5;
  private static final int TYPE_MSC_MMP = 7;
  private static final int TYPE_MSC_NATIVE = 8;
  private static final int TYPE_MSC_RN = 9;
  /**
   * Offsets added to the masked start time to form message ids: native uses 0 alone, MRN 3,
   * Picasso 4 and tech-stack starts 5. Non-native ids are therefore at least 3 and never match the
   * native message.
   */
  private static final int TYPE_STEP_0 = 0;
  private static final int TYPE_STEP_3 = TYPE_MSC;
  private static final int TYPE_STEP_4 = 4;
  /**
   * Keeps the low 30 bits so the id plus an offset of at most 5 stays a positive int; for example,
   * start 0x40000007 masks to 7 and gives MRN id 10.
   */
  private static final int When_MASK = 0x3FFFFFFF;


  /**
   * Handles a start that got no matching end within timeoutMs by reporting timeoutMs as its
   * duration.
   */
  static class ResponseTimeoutHandler extends Handler {

    /**
     * Ids of non-native starts still waiting for an end or a timeout; callbacks and the looper
     * thread both remove ids, so the set is concurrent.
     */
    private final Set<Integer> pendingIds = new ConcurrentSkipListSet<>();

    private ResponseTimeoutHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
      // Native timeouts are not tracked in pendingIds; reportNative also clears startTime.
      if (msg.arg1 == TYPE_NATIVE) {
        getInstance().reportNative(timeoutMs);
      } else if (pendingIds.remove(msg.what)) {
        String techStack;
        switch (msg.arg1) {
          case TYPE_MRN: {
            techStack = TECH_STACK_MRN;
            break;
          }
          case TYPE_MSC: {
            techStack = TECH_STACK_MSC;
            break;
          }
          case TYPE_PICASSO: {
            techStack = TECH_STACK_PICASSO;
            break;
          }
          case TYPE_MSC_MMP: {
            techStack = TECH_STACK_MMP;
            break;
          }
          case TYPE_MSC_NATIVE: {
            techStack = TECH_STACK_MP_NATIVE;
            break;
          }
          case TYPE_MSC_RN: {
            techStack = TECH_STACK_RN;
            break;
          }
          default: {
            techStack = TECH_STACK_OTHERS;
          }
        }
        getInstance().reportIfSampled(timeoutMs, techStack, null);
      }
    }
  }

  /**
   * Makes native the current stack and records the page; the page type argument is unused.
   */
  @Override
  public void onNativePage(String pageInfo, int nativePageType) {
    currentTechStack = TECH_STACK_NATIVE;
    setPageInfo(TECH_STACK_NATIVE, pageInfo, null);
  }

  @Override
  public void onNativeStart(int nativePageType, long nanoTime) {

    if (isDisabled(TECH_STACK_NATIVE)) {
      return;
    }
    if (RespondLaggyManager.shouldSkipNative(currentTechStack)) {
      return;
    }

    // Starts a measurement only when none is active, the time is non-negative and it does not fall
    // just before a recorded non-native start. startTime keeps the negated start so that
    // onNativeEnd can add to it.
    if (startTime == NO_TIME && nanoTime >= 0 && !isWithinWindow(nanoTime)) {
      final Message message = Message.obtain(timeoutHandler);
      message.arg1 = TYPE_NATIVE;
      message.what = TYPE_STEP_0;
      timeoutHandler.sendMessageDelayed(message, timeoutMs);
      this.startTime = -nanoTime;
    }
  }

  /**
   * True when nanoTime lies less than 1000 ns before lastTime; for example, lastTime 5000 and
   * nanoTime 4500 give delta 500, so that native start is ignored.
   */
  private boolean isWithinWindow(long nanoTime) {
    long delta = lastTime - nanoTime;
    return delta > 0 && delta < TimeUnit.MICROSECONDS.toNanos(1);
  }

  @Override
  public void onNativeEnd(int nativePageType, long nanoTime) {
    if (isDisabled(TECH_STACK_NATIVE)) {
      return;
    }
    if (startTime == NO_TIME) {
      //没有这个Case, 就不要上报
      return;
    }
    // Cancels the native timeout so it cannot report a second time.
    timeoutHandler.removeMessages(TYPE_STEP_0);
    // Adds the current uptimeMillis to the negated start; a negative sum drops the measurement
    // without a report.
    this.startTime = startTime + SystemClock.uptimeMillis();
    if (this.startTime < 0) {
      this.startTime = NO_TIME;
      return;
    }
    reportNative(startTime);
  }

  @Override
  public void onMrnModel(int nativePageType, SingleRespondLaggyModel model) {
    if (!enabled) {
      return;
    }
    // Switches to MRN only from a native page; a model that arrives under any other stack is
    // ignored.
    if (!TECH_STACK_NATIVE.equals(currentTechStack)) {
      return;
    }
    currentTechStack = TECH_STACK_MRN;
    // The MRN page name is biz-entry-component, taken from the model.
    final String page = String.format("%s-%s-%s", model.getBiz(), model.getEntry(), model.getComponent());
    final Map<String, Object> extraParams = new HashMap<>();
    extraParams.put("bundleVersion", model.getBundleVersion());
    setPageInfo(TECH_STACK_MRN, page, extraParams);
  }

  @Override
  public void onMrnStart(int nativePageType, long nanoTime) {
    if (isDisabled(TECH_STACK_MRN)) {
      return;
    }
    // Recorded so that a native start stamped up to 1 µs earlier is ignored.
    this.lastTime = nanoTime;
    // onMrnEnd rebuilds this id from its own nanoTime, so both calls must pass the same value.
    final int currentWhat = (int) (nanoTime & When_MASK) + TYPE_STEP_3;
    timeoutHandler.pendingIds.add(currentWhat);
    Message message = Message.obtain(timeoutHandler);
    message.what = currentWhat;
    message.arg1 = TYPE_MRN;
    timeoutHandler.sendMessageDelayed(message, timeoutMs);
  }


  @Override
  public void onMrnEnd(int nativePageType, long nanoTime) {
    if (isDisabled(TECH_STACK_MRN)) {
      return;
    }
    final int currentWhat = (int) (nanoTime & When_MASK) + TYPE_STEP_3;
    // nanoTime serves both to rebuild the id and as the start passed to reportElapsed.
    if (timeoutHandler.pendingIds.remove(currentWhat)) {
      timeoutHandler.removeMessages(currentWhat);
      reportElapsed(nanoTime, TECH_STACK_MRN);
    }
  }

  /**
   * Picasso pages use the native page slot and sampling flag, because setPageInfo only separates
   * MRN.
   */
  @Override
  public void onPicassoModel(int nativePageType, SingleRespondLaggyModel model) {
    if (!enabled) {
      return;
    }
    currentTechStack = TECH_STACK_PICASSO;
    final Map<String, Object> extraParams = new HashMap<>();
    extraParams.put("jsVersion", model.getJsVersion());
    extraParams.put("divaVersion", model.getDivaVersion());
    setPageInfo(TECH_STACK_PICASSO, model.getPicassoPage(), extraParams);
  }

  @Override
  public void onPicassoStart(int nativePageType, long nanoTime) {
    if (isDisabled(TECH_STACK_PICASSO)) {
      return;
    }
    this.lastTime = nanoTime;
    // Offset 4 keeps Picasso ids apart from MRN ids for the same start time.
    final int currentWhat = (int) (nanoTime & When_MASK) + TYPE_STEP_4;
    timeoutHandler.pendingIds.add(currentWhat);
    final Message message = Message.obtain(timeoutHandler);
    message.what = currentWhat;
    message.arg1 = TYPE_PICASSO;
    timeoutHandler.sendMessageDelayed(message, timeoutMs);
  }

  @Override
  public void onPicassoEnd(int nativePageType, long nanoTime) {
    if (isDisabled(TECH_STACK_PICASSO)) {
      return;
    }
    final int currentWhat = (int) (nanoTime & When_MASK) + TYPE_STEP_4;
    if (timeoutHandler.pendingIds.remove(currentWhat)) {
      timeoutHandler.removeMessages(currentWhat);
      reportElapsed(nanoTime, TECH_STACK_PICASSO);
    }
  }

  /**
   * Has no enabled check of its own; setPageInfo returns early when reporting is disabled.
   */
  @Override
  public void onModelStart(SingleRespondLaggyModel model) {
    currentTechStack = model.getTechStack();
    setPageInfo(currentTechStack, model.getPageName(), model.getExtras());
  }

  /**
   * pageInfo is a stack name: it picks the sampling flag, becomes currentTechStack and sets the
   * timeout type.
   */
  @Override
  public void onTechStackStart(String pageInfo, long nanoTime) {
    if (isDisabled(pageInfo)) {
      return;
    }
    this.lastTime = nanoTime;
    final int currentWhat = (int) (nanoTime & When_MASK) + TYPE_STEP_4 + 1;
    timeoutHandler.pendingIds.add(currentWhat);
    currentTechStack = pageInfo;
    final Message message = Message.obtain(timeoutHandler);
    message.what = currentWhat;
    switch (pageInfo) {
      case TECH_STACK_MMP:
        message.arg1 = TYPE_MSC_MMP;
        break;
      case TECH_STACK_MP_NATIVE:
        message.arg1 = TYPE_MSC_NATIVE;
        break;
      case TECH_STACK_RN:
        message.arg1 = TYPE_MSC_RN;
        break;
      default:
        // 其他技术栈超时时按 msc 上报
        message.arg1 = TYPE_MSC;
    }
    timeoutHandler.sendMessageDelayed(message, timeoutMs);
  }

  @Override
  public void onResponseEnd(long startNanoTime, long endNanoTime, Map<String, Object> extras) {
    if (isDisabled(currentTechStack)) {
      return;
    }
    // Rebuilds the id from startNanoTime; nothing is reported if the timeout already fired or the
    // start was never registered.
    final int what = (int) (startNanoTime & When_MASK) + TYPE_STEP_4 + 1;
    if (timeoutHandler.pendingIds.remove(what)) {
      timeoutHandler.removeMessages(what);
      reportIfSampled(endNanoTime - startNanoTime, currentTechStack, extras);
    }
  }

  /**
   * Restores native as the current stack for the next page.
   */
  static void resetTechStack() {
    currentTechStack = TECH_STACK_NATIVE;
  }

  static {
    // Creates random on class load so sampling works before the first config arrives.
    initRandom();
  }
}
