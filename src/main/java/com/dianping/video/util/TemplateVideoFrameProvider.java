/*
 * Supplies thumbnails of a rendered template. The first cache miss submits one background job that
 * asks TemplateFrameCreator for frames from startTimeMs every frameIntervalMs. The job scales each
 * frame to targetWidth, caches it by the index the creator reports and notifies the listener on
 * mainHandler. fetchFrame never waits: it returns a cached bitmap or null, and later frames reach
 * callers through the listener. release shuts the executor down and cancels the creator, after
 * which no new job starts.
 */
package com.dianping.video.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.dianping.video.log.CodeLogProxy;
import com.dianping.video.template.model.TemplateModel;
import com.dianping.video.template.process.TemplateFrameCreator;
import com.sankuai.android.jarvis.Jarvis;

import java.util.concurrent.ExecutorService;

public class TemplateVideoFrameProvider extends VideoFrameProvider {
  private final TemplateModel model;
  /**
   * A single-thread executor, so at most one frame job runs at a time.
   */
  private ExecutorService executor = Jarvis.newSingleThreadExecutor("TemplateVideoFrameProvider");
  private final int frameIntervalMs;//定帧时间间隔
  private final int targetWidth;// 得到的帧的目标宽度
  private final int maxHeight;
  private final int startTimeMs;// 开始定帧的时间
  private String sourcePath;
  /**
   * volatile because it is assigned on the executor thread and read by release on another thread.
   */
  private volatile TemplateFrameCreator frameCreator;

  //frameIntervalMs:定帧时间间隔
  public TemplateVideoFrameProvider(TemplateModel model, int frameIntervalMs, int maxHeight, int targetWidth, int startTimeMs, String sourcePath) {
    this.model = model;
    this.frameIntervalMs = frameIntervalMs;
    this.maxHeight = maxHeight;
    this.targetWidth = targetWidth;
    this.startTimeMs = startTimeMs;
    this.sourcePath = sourcePath;
  }

  @Override
  public void release() {
    // Shuts down the executor and clears the listener; a frame creator that already exists is
    // cancelled as well.
    executor.shutdownNow();
    listener = null;
    if (frameCreator != null) {
      frameCreator.cancel();
    }
  }

  @Override
  public Bitmap fetchFrame(final int frameIndex) {
    // frameCache is written on the worker thread, so every access locks on it.
    synchronized (frameCache) {
      if (frameCache.containsKey(frameIndex)) {
        return frameCache.get(frameIndex);
      }
    }

    // This class only adds to pendingFrames and never removes from it, so only the first miss
    // starts a job. That job produces all frames, not just frameIndex.
    if (pendingFrames.isEmpty() && !executor.isShutdown()) {
      pendingFrames.add(frameIndex);
      executor.submit(new Runnable() {
        @Override
        public void run() {
          try {
            frameCreator = new TemplateFrameCreator(model);
            // Stops when release ran before the creator was assigned, because release then had no
            // creator to cancel.
            if (executor.isShutdown()) {
              return;
            }
            frameCreator.getTemplateFrames(startTimeMs, frameIntervalMs, sourcePath, new TemplateFrameCreator.OnFrameCallBack() {
              @Override
              public void onFrame(Bitmap bitmap, final int frameIndex) {
                if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                  int width = bitmap.getWidth();
                  int height = bitmap.getHeight();
                  // A uniform scale of targetWidth over the source width keeps the aspect ratio. A
                  // 1080x1920 frame with targetWidth 108 scales by 0.1 to 108x192.
                  float scale = (float) targetWidth / width;
                  Matrix sm = new Matrix();
                  sm.postScale(scale, scale);
                  final Bitmap scaleBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, sm, true);
                  synchronized (frameCache) {
                    frameCache.put(frameIndex, scaleBitmap);
                  }
                  mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                      if (listener != null) {
                        listener.onFrameFetched(frameIndex, scaleBitmap);
                      }

                      if (frameIntervalMs > 0) {
                        // Completion is estimated by integer division and fires only when the
                        // cache size equals it exactly: duration 10000, start 0 and interval 1000
                        // give 10 frames. The interval check avoids dividing by zero.
                        int estimateTotalFrameNum = (model.getDuration() - startTimeMs) / frameIntervalMs;
                        int cachedFrameNum;
                        synchronized (frameCache) {
                          cachedFrameNum = frameCache.size();
                        }
                        if (cachedFrameNum == estimateTotalFrameNum) {
                          if (listener != null) {
                            listener.onAllFramesFetched();
                          }
                        }
                      }
                    }
                  });
                } else {
                  // Like a success, failures are reported on the main handler.
                  mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                      if (listener != null) {
                        listener.onFrameFetchFailed(frameIndex);
                      }
                    }
                  });
                }
              }
            });
          } catch (Exception e) {
            CodeLogProxy.getInstance().logVerbose(TemplateVideoFrameProvider.class, CommonUtil.stackTraceToString(e));
            mainHandler.post(new Runnable() {
              @Override
              public void run() {
                if (listener != null) {
                  // An exception carries no frame index, so the failure is reported for index 0.
                  listener.onFrameFetchFailed(0);
                }
              }
            });
          }
        }
      });
    }

    return null;
  }

}
