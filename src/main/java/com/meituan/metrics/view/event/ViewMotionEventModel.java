/*
 * Records which views a touch reached in an activity and turns them into JSON for metrics. For
 * each event, onActivityTouch follows the ViewGroup touch-target chain, read by reflection, from
 * the decor view down to the innermost target. In response mode it refills eventQueue with the up
 * point, each scrollable group on the path and the final non-scrollable target, which
 * buildResponseJson renders. In scroll-hit mode it keeps per-gesture entries in currentEvents,
 * keyed by a fixed touch key or by view hash code. cacheCurrentEvents moves that map into the
 * bounded historyQueue, and getCachedEvents renders the history.
 */
package com.meituan.metrics.view.event;

import android.app.Activity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.metrics.config.MetricsRemoteConfigManager;
import com.meituan.metrics.util.ViewUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewMotionEventModel {
  /**
   * These are the mode strings onActivityTouch accepts; it compares against the same literals.
   */
  public static final String RESPONSE_VIEW_EVENT_TYPE = "response_view_event";
  
  public static final String SCROLL_HIT_VIEW_EVENT_TYPE = "scroll_hit_view_event";
  
  /**
   * Both reflective fields stay null if reflection fails, and findTouchTarget then returns null
   * for every group.
   */
  private static Field childField;
  
  private static Field firstTouchTargetField;
  
  /**
   * Read once when the class initializes, so later remote config changes do not resize the cache.
   */
  private static final int maxCacheSize = MetricsRemoteConfigManager.getInstance().getViewEventCacheSize();
  
  /**
   * Entries of the gesture in progress: key 1001 holds the window down and up points, and other
   * keys are hash codes of scrollable views.
   */
  private Map<Integer, ViewEvent> currentEvents;
  
  private Queue<ViewEvent> eventQueue;
  
  /**
   * Completed gesture snapshots, oldest first, trimmed by cacheCurrentEvents.
   */
  private Queue<Map<Integer, ViewEvent>> historyQueue;
  
  /**
   * Fixed key under which recordScrollHit stores the window-level down and up entry.
   */
  private static final int touchKey = 1001;
  
  // Reflective access to ViewGroup's first touch target and the child view it points to.
  private void initReflection() {
    try {
      firstTouchTargetField = Class.forName("android.view.ViewGroup").getDeclaredField("mFirstTouchTarget");
      firstTouchTargetField.setAccessible(true);
      // The declared type of mFirstTouchTarget is the touch-target class, whose child field holds
      // the target view.
      childField = firstTouchTargetField.getType().getDeclaredField("child");
      childField.setAccessible(true);
    } catch (Exception e) {
      // The failure is only printed; whichever fields remain null disable the touch-target walk.
      e.printStackTrace();
    } 
  }
  
  /**
   * Renders one history snapshot. Scrollable entries go into scrollViewInfos with both offsets and
   * the frame, and a non-scrollable entry contributes its down and up window points. Returns null
   * for an empty map or on a JSON failure.
   */
  private JSONObject buildEventsJson(Map<Integer, ViewEvent> eventMap) {
    if (eventMap.isEmpty())
      return null; 
    JSONObject eventJson = new JSONObject();
    JSONArray scrollViewJson = new JSONArray();
    try {
      List<ViewEvent> viewEvents = new ArrayList<ViewEvent>(eventMap.values());
      for (ViewEvent event : viewEvents) {
        if (event == null)
          continue; 
        if (event.scrollable) {
          JSONObject scrollViewInfo = new JSONObject();
          putCommonFields(event, scrollViewInfo);
          int startScrollX = (event.getTouchDownOffset()).x;
          int startScrollY = (event.getTouchDownOffset()).y;
          JSONObject scrollOffsetStart = new JSONObject();
          scrollOffsetStart.put("scrollX", startScrollX);
          scrollOffsetStart.put("scrollY", startScrollY);
          scrollViewInfo.put("touchDownOffset", scrollOffsetStart);
          int endScrollX = (event.getTouchUpOffset()).x;
          int endScrollY = (event.getTouchUpOffset()).y;
          JSONObject scrollOffsetEnd = new JSONObject();
          scrollOffsetEnd.put("scrollX", endScrollX);
          scrollOffsetEnd.put("scrollY", endScrollY);
          scrollViewInfo.put("touchUpOffset", scrollOffsetEnd);
          int frameX = (event.getScrollViewFrame()).x;
          int frameY = (event.getScrollViewFrame()).y;
          JSONObject scrollViewFrame = new JSONObject();
          scrollViewFrame.put("x", frameX);
          scrollViewFrame.put("y", frameY);
          scrollViewFrame.put("w", event.getWidth());
          scrollViewFrame.put("h", event.getHeight());
          scrollViewInfo.put("scrollViewFrame", scrollViewFrame);
          scrollViewJson.put(scrollViewInfo);
          continue;
        } 
        // Non-scrollable entries write touchDownInWindow and touchUpInWindow straight onto the
        // top-level object, so if several exist, the last one iterated wins.
        float motionDownX = (event.getTouchDownInWindow()).x;
        float motionDownY = (event.getTouchDownInWindow()).y;
        JSONObject motionDown = new JSONObject();
        motionDown.put("x", motionDownX);
        motionDown.put("y", motionDownY);
        eventJson.put("touchDownInWindow", motionDown);
        float motionUpX = (event.getTouchUpInWindow()).x;
        float motionUpY = (event.getTouchUpInWindow()).y;
        JSONObject motionUp = new JSONObject();
        motionUp.put("x", motionUpX);
        motionUp.put("y", motionUpY);
        eventJson.put("touchUpInWindow", motionUp);
      } 
      // Here scrollViewInfos is always present, possibly as an empty array, unlike in
      // buildResponseJson.
      eventJson.put("scrollViewInfos", scrollViewJson);
      return eventJson;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    } 
  }
  
  /**
   * Returns the child of the group's first touch target, or null when reflection is unavailable,
   * the group has no current target, or the read fails.
   */
  private View findTouchTarget(ViewGroup viewGroup) {
    if (firstTouchTargetField == null || childField == null)
      return null; 
    try {
      Object touchTarget = firstTouchTargetField.get(viewGroup);
      if (touchTarget != null) {
        Object child = childField.get(touchTarget);
        if (child != null && child instanceof View)
          return (View)child; 
      } 
    } catch (Exception e) {
      e.printStackTrace();
    } 
    return null;
  }
  
  private void recordResponseEvent(MotionEvent event) {
    // Only the lift point is stored, as a non-scrollable event.
    if (event.getAction() == MotionEvent.ACTION_UP) {
      ViewEvent viewEvent = new ViewEvent();
      viewEvent.setTouchUpInWindow(ViewUtils.getRawPoint(event));
      this.eventQueue.offer(viewEvent);
    } 
  }
  
  /**
   * Snapshots a view as it is now: scroll offset as touchUpOffset, id and description, screen
   * location, position, class and size. scrollHitView marks the entry scrollable, so
   * buildResponseJson puts it in scrollViewInfos.
   */
  private void recordView(View view, boolean scrollHitView) {
    if (view == null)
      return; 
    ViewEvent viewEvent = new ViewEvent();
    viewEvent.setTouchUpOffset(ViewUtils.getScrollOffset(view));
    fillViewInfo(view, viewEvent);
    viewEvent.setHitViewFrame(ViewUtils.getScreenLocation(view));
    viewEvent.setScrollViewFrame(ViewUtils.getViewPosition(view));
    viewEvent.setClassName(view.getClass().getCanonicalName());
    viewEvent.setSize(view.getWidth(), view.getHeight());
    if (scrollHitView)
      viewEvent.setScrollable(true); 
    this.eventQueue.offer(viewEvent);
  }
  
  /**
   * Down creates a fresh window entry under the fixed key, replacing the previous one; up fills
   * touchUpInWindow only if a down entry exists. Other actions change nothing.
   */
  private void recordScrollHit(MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      ViewEvent viewEvent = new ViewEvent();
      viewEvent.setTouchDownInWindow(ViewUtils.getRawPoint(event));
      this.currentEvents.put(Integer.valueOf(touchKey), viewEvent);
    } else if (event.getAction() == MotionEvent.ACTION_UP) {
      ViewEvent viewEvent = this.currentEvents.get(Integer.valueOf(touchKey));
      if (viewEvent != null) {
        viewEvent.setTouchUpInWindow(ViewUtils.getRawPoint(event));
        this.currentEvents.put(Integer.valueOf(touchKey), viewEvent);
      } 
    } 
  }
  
  /**
   * Keeps one scrollable entry per view per gesture. The first down on a view creates it with its
   * down scroll offset and details, and a later up sets its touchUpOffset. A non-down event on an
   * unseen view creates nothing.
   */
  private void recordScrollHitView(View view, MotionEvent event) {
    if (view == null)
      return; 
    int viewHashCode = view.hashCode();
    if (this.currentEvents.containsKey(Integer.valueOf(viewHashCode))) {
      ViewEvent viewEvent = this.currentEvents.get(Integer.valueOf(viewHashCode));
      if (viewEvent != null && event.getAction() == MotionEvent.ACTION_UP)
        viewEvent.setTouchUpOffset(ViewUtils.getScrollOffset(view)); 
    } else {
      ViewEvent viewEvent = new ViewEvent();
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        viewEvent.setTouchDownOffset(ViewUtils.getScrollOffset(view));
        fillViewInfo(view, viewEvent);
        viewEvent.setClassName(view.getClass().getCanonicalName());
        viewEvent.setSize(view.getWidth(), view.getHeight());
        viewEvent.setScrollable(true);
        this.currentEvents.put(Integer.valueOf(viewHashCode), viewEvent);
      } 
    } 
  }
  
  /**
   * Writes viewTouchID, descriptionID and class only when each is non-empty; TextUtils.isEmpty
   * also treats null as empty, so missing values add no keys.
   */
  private static void putCommonFields(ViewEvent viewEvent, JSONObject json) throws JSONException {
    String viewId = viewEvent.getViewId();
    if (!TextUtils.isEmpty(viewId))
      json.put("viewTouchID", viewId); 
    String descriptionId = viewEvent.getDescriptionId();
    if (!TextUtils.isEmpty(descriptionId))
      json.put("descriptionID", descriptionId); 
    String className = viewEvent.getClassName();
    if (!TextUtils.isEmpty(className))
      json.put("class", className); 
  }
  
  /**
   * Uses the resource entry name of the view id, skipping -1 (View.NO_ID) and 0. A lookup failure
   * is swallowed, so the content description is still read.
   */
  private static void fillViewInfo(View view, ViewEvent viewEvent) {
    if (view == null || viewEvent == null)
      return; 
    int viewId = view.getId();
    if (viewId != -1 && viewId != 0) {
      try {
        String viewName = view.getContext().getResources().getResourceName(viewId);
        if (!TextUtils.isEmpty(viewName))
          viewEvent.setViewId(viewName); 
      } catch (Exception exception) {}
    } 
    CharSequence contentDescription = view.getContentDescription();
    if (!TextUtils.isEmpty(contentDescription))
      viewEvent.setDescriptionId(contentDescription.toString()); 
  }
  
  /**
   * The cache grows to maxCacheSize + 1 entries. With a size of 5, calls add snapshots until there
   * are 6. Each later call drops the oldest and stores the current gesture.
   */
  public void cacheCurrentEvents() {
    if (this.historyQueue.size() > maxCacheSize) {
      this.historyQueue.poll();
    } 
    // The snapshot is a copy, and currentEvents then starts empty for the next gesture.
    Map<Integer, ViewEvent> events = new ConcurrentHashMap<Integer, ViewEvent>(this.currentEvents);
    this.historyQueue.offer(events);
    this.currentEvents = new ConcurrentHashMap<Integer, ViewEvent>();
  }
  
  /**
   * Leaves eventQueue untouched; only the next response-mode touch clears it.
   */
  public void clearAll() {
    this.historyQueue.clear();
    this.currentEvents.clear();
  }
  
  /**
   * Renders eventQueue. Scrollable entries become scrollViewInfos items, with the up offset as
   * scrollX and scrollY plus their frame. Non-scrollable entries write ids, touchInWindow and
   * hitViewInWindow onto the top level. Returns null when the queue is empty or JSON building
   * fails.
   */
  public JSONObject buildResponseJson() {
    if (this.eventQueue == null || this.eventQueue.size() == 0)
      return null; 
    JSONObject eventJson = new JSONObject();
    JSONArray scrollViewJson = new JSONArray();
    try {
      for (ViewEvent event : this.eventQueue) {
        if (event == null)
          continue; 
        if (event.scrollable) {
          JSONObject scrollViewInfo = new JSONObject();
          putCommonFields(event, scrollViewInfo);
          int endScrollX = (event.getTouchUpOffset()).x;
          int endScrollY = (event.getTouchUpOffset()).y;
          scrollViewInfo.put("scrollX", endScrollX);
          scrollViewInfo.put("scrollY", endScrollY);
          int frameX = (event.getScrollViewFrame()).x;
          int frameY = (event.getScrollViewFrame()).y;
          JSONObject scrollViewFrame = new JSONObject();
          scrollViewFrame.put("x", frameX);
          scrollViewFrame.put("y", frameY);
          scrollViewFrame.put("w", event.getWidth());
          scrollViewFrame.put("h", event.getHeight());
          scrollViewInfo.put("scrollViewFrame", scrollViewFrame);
          scrollViewJson.put(scrollViewInfo);
          continue;
        } 
        putCommonFields(event, eventJson);
        float motionX = (event.getTouchUpInWindow()).x;
        float motionY = (event.getTouchUpInWindow()).y;
        // An up point of exactly (0, 0) counts as not recorded, which covers entries from
        // recordView that never set it.
        if (motionX != 0.0F || motionY != 0.0F) {
          JSONObject motionUp = new JSONObject();
          motionUp.put("x", motionX);
          motionUp.put("y", motionY);
          eventJson.put("touchInWindow", motionUp);
        } 
        float viewX = (event.getHitViewFrame()).x;
        float viewY = (event.getHitViewFrame()).y;
        // A zero hit frame is skipped. The entry from recordResponseEvent never sets one, so it
        // contributes only touchInWindow.
        if (viewX == 0.0F && viewY == 0.0F)
          continue; 
        JSONObject hitViewFrame = new JSONObject();
        hitViewFrame.put("x", viewX);
        hitViewFrame.put("y", viewY);
        hitViewFrame.put("w", event.getWidth());
        hitViewFrame.put("h", event.getHeight());
        eventJson.put("hitViewInWindow", hitViewFrame);
      } 
      if (scrollViewJson.length() > 0)
        eventJson.put("scrollViewInfos", scrollViewJson); 
      return eventJson;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    } 
  }
  
  /**
   * Builds one JSON object per non-empty snapshot, oldest first, and skips any whose rendering is
   * null or empty. buildEventsJson runs twice for each kept snapshot, and the second result is the
   * one stored.
   */
  public JSONArray getCachedEvents() {
    JSONArray cachedView = new JSONArray();
    for (Map<Integer, ViewEvent> map : this.historyQueue) {
      if (map != null && map.size() > 0) {
        JSONObject json = buildEventsJson(map);
        if (json != null && json.length() > 0)
          cachedView.put(buildEventsJson(map)); 
      } 
    } 
    return cachedView;
  }
  
  /**
   * type selects the mode; any other value still walks the chain but records nothing.
   */
  public void onActivityTouch(Activity activity, MotionEvent motionEvent, String type) {
    if (activity == null || activity.getWindow() == null)
      return; 
    if (TextUtils.equals("response_view_event", type)) {
      // Cleared on every response-mode event, not just on up, so the queue reflects only the
      // latest call. The up point is added only for ACTION_UP, while views on the target chain are
      // added for any action.
      this.eventQueue.clear();
      recordResponseEvent(motionEvent);
    } else if (TextUtils.equals("scroll_hit_view_event", type)) {
      recordScrollHit(motionEvent);
    } 
    View activityView = activity.getWindow().getDecorView();
    View touchTarget = null;
    if (activityView instanceof ViewGroup) {
      // Walk down the chain of touch targets to the innermost touched view.
      touchTarget = findTouchTarget((ViewGroup)activityView);
      // Each pass records the current target if it is a scrollable group, then descends to its own
      // touch target. The loop ends at a non-ViewGroup or at a group with no target, leaving
      // touchTarget on the deepest view found. For example, with decor, A and B, where only A is
      // scrollable and B is not a group, A is recorded in the loop and B after it.
      while (true) {
        View view;
        if (touchTarget instanceof ViewGroup) {
          view = findTouchTarget((ViewGroup)touchTarget);
          if (ViewUtils.isScrollable(touchTarget)) {
            if (TextUtils.equals("scroll_hit_view_event", type)) {
              recordScrollHitView(touchTarget, motionEvent);
            } else if (TextUtils.equals("response_view_event", type)) {
              recordView(touchTarget, true);
            } 
          } 
        } else {
          view = null;
        } 
        if (view == null)
          break; 
        touchTarget = view;
      } 
    } 
    // The deepest target is recorded as the hit view only in response mode and only if it is not
    // scrollable; scrollable groups on the path were recorded inside the loop instead.
    if (touchTarget != null && !ViewUtils.isScrollable(touchTarget) && TextUtils.equals("response_view_event", type))
      recordView(touchTarget, false); 
  }
  
  /**
   * Reflection is set up here, once, since the holder class creates the only instance.
   */
  private ViewMotionEventModel() {
    this.eventQueue = new ConcurrentLinkedQueue<ViewEvent>();
    this.historyQueue = new ConcurrentLinkedQueue<Map<Integer, ViewEvent>>();
    this.currentEvents = new ConcurrentHashMap<Integer, ViewEvent>();
    initReflection();
  }
  
  public static ViewMotionEventModel getInstance() {
    return ViewEventModelHolder.INSTANCE;
  }
  
  public void clearCurrentEvents() {
    this.currentEvents.clear();
  }
  
  /**
   * Holder idiom: the instance is created when getInstance first touches this class, and class
   * initialization makes that creation thread-safe.
   */
  private static class ViewEventModelHolder {
    private static final ViewMotionEventModel INSTANCE = new ViewMotionEventModel();
  }
}
