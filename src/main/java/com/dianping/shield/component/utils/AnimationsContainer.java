/*
 * Plays frame-by-frame animations from a typed array resource of drawable ids into an ImageView.
 * The container keeps the resource id, frame rate and loop flag. createAnimation reads the ids
 * fresh on each call and builds a FramesSequenceAnimation. That animation re-posts one runnable on
 * a Handler every frame interval and decodes each frame into a single reused bitmap. The loop flag
 * is read from the container on every tick, so setLoop also affects animations that are already
 * running.
 */
package com.dianping.shield.component.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public class AnimationsContainer {

    private int frameRate = 58;
    private int animationResId;
    private boolean loop;
    private Context context;

    public AnimationsContainer(Context context, int resId, int frameRate) {
        this.context = context;
        setFrameConfig(resId, frameRate);
    }

    /**
     * Entries that are not resources become 0 through getResourceId's default; the typed array is
     * recycled before returning, as the obtainTypedArray API requires.
     */
    private int[] getFrameResIds(int resId) {
        TypedArray resIds = context.getResources().obtainTypedArray(resId);
        int length = resIds.length();
        int[] drawableIds = new int[resIds.length()];

        for (int i = 0; i < length; i++) {
            drawableIds[i] = resIds.getResourceId(i, 0);
        }

        resIds.recycle();

        return drawableIds;
    }

    /**
     * Takes effect only for animations created afterwards; existing animations keep the ids and
     * delay they were built with.
     */
    public void setFrameConfig(int animationResId, int frameRate) {
        this.animationResId = animationResId;
        this.frameRate = frameRate;
    }

    public FramesSequenceAnimation createAnimation(ImageView imageView) {
        return new FramesSequenceAnimation(imageView, getFrameResIds(animationResId), frameRate);
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public interface OnAnimationStoppedListener {
        void onAnimationStopped();
    }

    public class FramesSequenceAnimation {

        private int[] frameIds; // 图片的ID数组

        // 目标View组件的引用，使用软引用，以防内存不够
        private SoftReference<ImageView> imageViewRef;

        private Handler handler; // 动画控制的发送消息的句柄
        private int currentIndex; // 当前播放的图片的索引
        private boolean running; // 动画正在运行中标志
        private boolean isPosted; // 图片帧转换执行发送标志
        private OnAnimationStoppedListener stoppedListener; // 动画播放完毕后的监听引用

        private Runnable frameRunnable; // 内部帧播放任务
        // 帧时间间隔
        private int frameDelayMs;

        private Bitmap bitmapBuffer;
        private BitmapFactory.Options decodeOptions;


        /**
         * The Handler binds to the looper of the constructing thread, so this must run on a looper
         * thread. frameIds must be non-empty and the first frame must be a BitmapDrawable, or
         * construction throws. The frame delay uses integer division: 58 fps gives 17 ms, and a
         * rate of 0 throws.
         */
        public FramesSequenceAnimation(ImageView imageView, int[] frameIds, int frameRate) {
            handler = new Handler();
            this.frameIds = frameIds;
            // Starting at -1 makes the first nextFrameId call return index 0.
            this.currentIndex = -1;
            this.imageViewRef = new SoftReference<>(imageView);
            this.running = false;
            this.isPosted = false;
            this.frameDelayMs = 1000 / frameRate;

            imageView.setImageResource(this.frameIds[0]);

            Drawable drawable = imageView.getDrawable();
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            // An empty buffer matching the first frame's size and config, used as inBitmap so
            // every decoded frame reuses the same memory.
            bitmapBuffer = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());

            decodeOptions = new BitmapFactory.Options();
            decodeOptions.inBitmap = bitmapBuffer;
            decodeOptions.inMutable = true;
            decodeOptions.inSampleSize = 1;
        }

        /**
         * Advances the index and wraps past the end back to 0.
         */
        private int nextFrameId() {
            currentIndex += 1;
            if (currentIndex >= frameIds.length) {
                currentIndex = 0;
            }

            return frameIds[currentIndex];
        }

        /**
         * Sets running and posts the tick runnable. If a tick is already posted, it only sets
         * running again and keeps the existing runnable.
         */
        public synchronized void start() {
            running = true;

            // 保证已经post后再次执行无效
            if (isPosted) {
                return;
            }

            // 初始化待执行对象
            frameRunnable = new Runnable() {
                @Override
                public void run() {
                    // 检测是否回收并移除引用
                    ImageView imageView = imageViewRef.get();

                    // 运行中、未被回收，且循环播放或未到最后一帧时继续播放
                    if (running && imageView != null
                            && (loop || currentIndex != frameIds.length - 1)) {
                        isPosted = true;
                        // The next tick is posted before this frame is decoded, so frame spacing
                        // is measured from the start of each tick.
                        handler.postDelayed(this, frameDelayMs);

                        // 显示时才切换帧
                        if (imageView.isShown()) {
                            int resId = nextFrameId();
                            if (bitmapBuffer != null) {
                                Bitmap result;
                                try {
                                    result = BitmapFactory.decodeResource(imageView.getResources(), resId, decodeOptions);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    result = null;
                                }

                                if (result != null) {
                                    imageView.setImageBitmap(result);
                                } else {
                                    // When decoding into the buffer fails, this frame is set from
                                    // the resource, and the buffer is recycled and dropped, so all
                                    // later frames take the plain setImageResource path.
                                    imageView.setImageResource(resId);
                                    bitmapBuffer.recycle();
                                    bitmapBuffer = null;
                                }
                            } else {
                                imageView.setImageResource(resId);
                            }
                        }
                        return;
                    }

                    // 停止播放并重置状态
                    isPosted = false;
                    currentIndex = -1;

                    // 执行监听器
                    if (stoppedListener != null) {
                        stoppedListener.onAnimationStopped();
                    }
                }
            };

            // Post 并执行
            isPosted = true;
            handler.post(frameRunnable);
        }

        /**
         * Removing the pending runnable means a stop() call does not normally reach the listener
         * call inside the runnable.
         */
        public synchronized void stop() {
            // 停止
            running = false;
            // 清除状态
            isPosted = false;
            currentIndex = -1;

            if (handler != null && frameRunnable != null) {
                // 移除对 runnable 引用
                handler.removeCallbacks(frameRunnable);
                frameRunnable = null;
            }
        }

        public void setOnAnimationStoppedListener(OnAnimationStoppedListener listener) {
            this.stoppedListener = listener;
        }
    }
}
