/*
 * Declares the callbacks a response tracker receives: start, page or model, and end events for
 * native, MRN and Picasso pages, then a generic model and tech-stack start, and a final response
 * end that carries start and end times plus extras.
 */
package com.meituan.metrics.laggy.respond;

import com.meituan.metrics.laggy.respond.model.SingleRespondLaggyModel;

import java.util.Map;

abstract class ResponseListener {

  /**
   * Defaults to disabled; a subclass overrides this to expose its own state.
   */
  public boolean isEnabled() {
    return false;
  }

  public abstract void onNativeStart(int tag, long nanoTime);

  public abstract void onNativePage(String pageInfo, int tag);

  public abstract void onNativeEnd(int tag, long nanoTime);

  public abstract void onMrnStart(int tag, long nanoTime);

  public abstract void onMrnModel(int tag, SingleRespondLaggyModel model);

  public abstract void onMrnEnd(int tag, long nanoTime);

  public abstract void onPicassoStart(int tag, long nanoTime);

  public abstract void onPicassoModel(int tag, SingleRespondLaggyModel model);

  public abstract void onPicassoEnd(int tag, long nanoTime);

  public abstract void onModelStart(SingleRespondLaggyModel model);

  public abstract void onTechStackStart(String pageInfo, long nanoTime);

  public abstract void onResponseEnd(long startNanoTime, long endNanoTime, Map<String, Object> extras);
}
