/*
 * A timed trace built on BaseMessage. Its type picks a recorder when start runs: 2 uses the
 * Metrics launch APIs and registers the trace under the launch global key, 1 uses a Metrics speed
 * meter task, and any other value sends through MetricMonitorService. step records elapsed time
 * per tag, and trace hands the trace to the service. onReport sends the recorder's data and drops
 * the global entry. A static map holds traces set as global, so findTrace can return them by key.
 */
package com.sankuai.saas.foundation.log;

import android.text.TextUtils;

import com.dianping.monitor.impl.MetricMonitorService;
import com.meituan.android.time.SntpClock;
import com.meituan.metrics.Metrics;
import com.meituan.metrics.speedmeter.MetricsSpeedMeterTask;
import com.sankuai.saas.common.util.SaContext;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ReportTrace extends BaseMessage<ReportTrace> implements Trace {

  /**
   * Shared by every trace and keyed by global key; entries are removed by abandon and onReport.
   */
  private static HashMap<String, ReportTrace> global = new HashMap<>();

  /**
   * Defaults to 0, which selects the Cat recorder. setType has an effect only if it is called
   * before start.
   */
  private int type = 0;
  /**
   * Null until start. end, step, getSteps and validate treat null as not started.
   */
  private Recorder recorder;
  private String globalKey;

  @Override
  public ITrace abandon() {
    // After this, findTrace no longer returns this trace. The shown recorders' end does nothing,
    // so abandon sends no data.
    global.remove(globalKey);
    recorder.end(this);
    return this;
  }

  @Override
  public synchronized ITrace end() {
    // None of the shown recorders overrides BaseRecorder's empty end, so end records nothing
    // itself; timing is captured in step and sent in onReport.
    if (recorder != null) {
      recorder.end(this);
    } else {
      Utils.throwErrorOnDebug("trace is not start");
    }
    return this;
  }

  @Override
  public void onReport() {
    // Removing the entry on report means a reported trace cannot be found again.
    if (globalKey != null) {
      global.remove(globalKey);
    }

    if (recorder != null) {
      recorder.onReport(this);
    }
  }

  @Override
  public ITrace setGlobal(String key) {
    // A second key is refused and the first is kept. For example, a type 2 trace that already
    // called setGlobal("x") stays under "x" when start tries the launch key.
    if (globalKey != null) {
      Utils.throwErrorOnDebug("global has already set " + key);
      return this;
    }

    globalKey = key;
    // put replaces any earlier trace under the same key, so findTrace returns the latest one.
    global.put(key, this);
    return this;
  }

  @Override
  public synchronized ITrace start() {
    // A repeated start is refused, so the recorder is created only once.
    if (recorder != null) {
      Utils.throwErrorOnDebug("trace already start");
      return this;
    }

    // type 2: launch trace, type 1: page trace, otherwise reported through Cat
    if (type == 2) {
      setGlobal(LAUNCH_TRACE_KEY);
      recorder = new MetricsLaunchRecorder();
    } else if (type == 1) {
      recorder = new MetricsPageRecorder();
    } else {
      recorder = new CatRecorder();
    }
    // BaseRecorder.start records the start time and calls the subclass hook; the launch recorder's
    // start does nothing.
    recorder.start(this);
    return this;
  }

  @Override
  public synchronized ITrace step(String tag) {
    // An empty or null tag is refused before the recorder sees it.
    if (TextUtils.isEmpty(tag)) {
      Utils.throwErrorOnDebug("tag is null");
      return this;
    }
    if (recorder != null) {
      recorder.step(tag);
    } else {
      Utils.throwErrorOnDebug("trace is not start");
    }
    return this;
  }

  @Override
  public HashMap<String, Long> getSteps() {
    // For the launch recorder this map stays empty, because its step never reaches BaseRecorder.
    if (recorder != null) {
      return recorder.getSteps();
    } else {
      return null;
    }
  }

  /**
   * Returns null for an unknown key, or after the trace was reported or abandoned.
   */
  static ITrace findTrace(String key) {
    return global.get(key);
  }

  @Override
  public int getType() {
    return type;
  }

  @Override
  public ITrace setType(int type) {
    this.type = type;
    return this;
  }

  @Override
  public ITrace trace() {
    service.trace(this);
    return this;
  }

  @Override
  public boolean validate() {
    // A trace that never started fails validation.
    return super.validate() && (recorder != null);
  }

  /**
   * Per-type strategy behind a trace, receiving its start, step, end and report calls.
   */
  private interface Recorder {

    void start(Trace trace);

    void step(String tag);

    void end(Trace trace);

    HashMap<String, Long> getSteps();

    void onReport(Trace trace);
  }

  private abstract static class BaseRecorder implements Recorder {

    /**
     * 0 means not started; set from SntpClock in start.
     */
    private long start;
    /**
     * Maps each tag to milliseconds since start; a repeated tag overwrites its earlier time.
     */
    private HashMap<String, Long> steps = new HashMap<>();


    @Override
    public void start(Trace trace) {
      if (start != 0) {
        Utils.throwErrorOnDebug("trace already start");
        return;
      }
      start = SntpClock.currentTimeMillis();
      onStart(trace);
    }

    protected void onStart(Trace trace) {

    }

    @Override
    public void step(String tag) {
      if (TextUtils.isEmpty(tag)) {
        Utils.throwErrorOnDebug("tag is null");
        return;
      }

      if (start == 0) {
        Utils.throwErrorOnDebug("trace is not start");
        return;
      }

      // For example, starting at 1000 ms and calling step("load") at 1250 ms stores load as 250.
      steps.put(tag, SntpClock.currentTimeMillis() - start);
      onStep(tag);
    }

    protected void onStep(String tag) {

    }

    @Override
    public void end(Trace trace) {

    }

    @Override
    public HashMap<String, Long> getSteps() {
      return steps;
    }
  }

  /**
   * Drives a MetricsSpeedMeterTask: created in onStart, given each step tag, and reported in
   * onReport.
   */
  private abstract class MetricRecorder extends BaseRecorder {

    private MetricsSpeedMeterTask task;

    @Override
    protected void onStart(Trace trace) {
      task = createMeterTask(trace);
    }

    @Override
    protected void onStep(String tag) {
      task.recordStep(tag);
    }

    @Override
    public void onReport(Trace trace) {
      task.report();
    }

    protected abstract MetricsSpeedMeterTask createMeterTask(Trace trace);
  }

  private class CatRecorder extends BaseRecorder {

    @Override
    public void onReport(Trace trace) {
      // A new MetricMonitorService is built for each report from the app version code and context.
      MetricMonitorService service = new MetricMonitorService(SaContext.getVersionCode(), SaContext.getContext());
      // Scene "home", module "list" and event "load" give the name "home_list_load", and a step
      // "render" then becomes the value "home_list_load_render".
      String traceName = trace.getScene() + "_" + trace.getModule() + "_" + trace.getEvent();
      for (Map.Entry<String, Object> value : trace.getkValues().entrySet()) {
        // Each stored value becomes a tag through its toString.
        service.addTags(value.getKey(), value.getValue().toString());
      }
      if (trace.getSteps() != null) {
        for (Map.Entry<String, Long> kv : trace.getSteps().entrySet()) {
          // Each step is sent as a one-element list holding its elapsed milliseconds as a float.
          service.addValues(traceName + "_" + kv.getKey(), Collections.singletonList(kv.getValue().floatValue()));
        }
      }
      service.send();
    }
  }

  private class MetricsPageRecorder extends MetricRecorder {

    @Override
    protected MetricsSpeedMeterTask createMeterTask(Trace trace) {
      // Uses the same scene_module_event name as the Cat recorder.
      return MetricsSpeedMeterTask.create(trace.getScene() + "_" + trace.getModule() + "_" + trace.getEvent());
    }
  }

  /**
   * Leaves timing to Metrics' own launch recording. Its empty start leaves the base start time at
   * 0, step goes straight to recordLaunchStep, and onReport calls reportLaunch.
   */
  private class MetricsLaunchRecorder extends BaseRecorder {

    @Override
    public void start(Trace trace) {

    }

    @Override
    public void step(String tag) {
      Metrics.getInstance().recordLaunchStep(tag);
    }

    @Override
    public void onReport(Trace trace) {
      Metrics.getInstance().reportLaunch();
    }
  }

}
