/*
 * Shows up to three pulsing arrow tags over the camera preview, one per decoded barcode, and lets
 * the user pick one or cancel. updateData first checks that the list holds multiple codes, then
 * routes by decoder name. "mlkit" boxes are scaled from frame to view coordinates, taking the
 * frame rotation into account. "mbar" boxes are mapped with a formula for a rotated camera. show
 * fades in the background and starts an endless scale pulse on each visible tag. hide, reached
 * from the cancel mask or a tag tap, stops those animators, resets the alpha and tells the
 * listener. Each tag carries its EBarcodeResult as its view tag, so the click handler can hand it
 * back.
 */
package com.sankuai.saas.foundation.scancode.ui.ebar;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.sankuai.saas.common.util.ui.ViewUtils;
import com.sankuai.saas.foundation.R;
import com.sankuai.saas.foundation.ebar.EBarcodeResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 展示多条码结果，供用户选择。
 */
public class EBarCodeSelectView extends FrameLayout {
    /**
     * 标签的 view，包括方向箭头。
     */
    private List<ImageView> mTagViews = new ArrayList<>();

    /**
     * One AnimatorSet per visible tag. These are added on show and cancelled and cleared on hide.
     */
    private List<AnimatorSet> mAnimators = new ArrayList<>();

    private ObjectAnimator mBackgroundShowAnimator;
    private View mBackgroundView;
    private MultiListener mListener;
    private int mTagSize;

    public interface MultiListener {
        /**
         * 结果视图隐藏时回调
         */
        void onResultViewHide();

        /**
         * 用户选择了某一个条码
         *
         * @param result 条码结果
         */
        void onSelectedResult(EBarcodeResult result);
    }

    public EBarCodeSelectView(@NonNull Context context) {
        super(context);
        inflate(context, R.layout.saas_foundation_scan_multicode_group, this);
        mBackgroundView = findViewById(R.id.tag_background);
        // The fade has no start value, so it animates from the alpha hide left, which is 0, up to
        // 1 in 300 ms.
        mBackgroundShowAnimator = ObjectAnimator.ofFloat(mBackgroundView, "alpha", 1f);
        mBackgroundShowAnimator.setDuration(300);
        findViewById(R.id.multi_mask_cancel).setOnClickListener(v -> {
            hide();
        });

        // Three fixed tags cap the number of selectable codes at three.
        mTagViews.add((ImageView) findViewById(R.id.tag_arrow_1));
        mTagViews.add((ImageView) findViewById(R.id.tag_arrow_2));
        mTagViews.add((ImageView) findViewById(R.id.tag_arrow_3));

        for (int i = 0; i < mTagViews.size(); i++) {
            ImageView tagItemView = mTagViews.get(i);
            // The view tag is only set by the update methods. A tag never filled yields a null
            // result, and that null is passed to the listener.
            tagItemView.setOnClickListener(v -> {
                // tag 中保存的是 EBarcodeResult
                EBarcodeResult result = (EBarcodeResult) tagItemView.getTag();
                onSelected(result);
            });
        }
        // Hidden and transparent from the start. No listener exists yet, so no hide callback
        // fires.
        hide();
        mTagSize = getResources().getDimensionPixelSize(R.dimen.saas_foundation_scan_multi_tag_size);
    }

    private void onSelected(EBarcodeResult result) {
        // The hide callback reaches the listener before the selected result does.
        hide();
        if (mListener != null) {
            mListener.onSelectedResult(result);
        }
    }

    /**
     * 启动动画，缩放然后恢复。
     */
    private void startTagAnimator() {
        // Tags set to GONE by an update get no animator.
        for (ImageView view : mTagViews) {
            if (view.getVisibility() != View.VISIBLE) {
                continue;
            }

            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.7f, 1f);
            // The pulse never ends by itself; only stopTagAnimator stops it.
            scaleXAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            scaleXAnimator.setRepeatMode(ObjectAnimator.RESTART);

            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.7f, 1f);
            scaleYAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            scaleYAnimator.setRepeatMode(ObjectAnimator.RESTART);

            AnimatorSet set = new AnimatorSet();
            set.setDuration(1000);
            set.playTogether(scaleXAnimator, scaleYAnimator);
            set.start();
            mAnimators.add(set);
        }
    }

    private void stopTagAnimator() {
        // Cancelling stops each endless pulse. Clearing the list stops the next show from
        // cancelling sets that are already dead.
        if (mAnimators.size() > 0) {
            for (AnimatorSet set : mAnimators) {
                set.cancel();
            }
            mAnimators.clear();
        }
    }

    public void hide() {
        stopTagAnimator();
        if (mBackgroundShowAnimator.isRunning()) {
            mBackgroundShowAnimator.cancel();
        }
        // INVISIBLE keeps the view laid out, so measured sizes remain valid for the next update,
        // and isShowing turns false.
        setVisibility(INVISIBLE);
        mBackgroundView.setAlpha(0);
        if (mListener != null) {
            mListener.onResultViewHide();
        }
    }

    public void show() {
        mBackgroundShowAnimator.start();
        setVisibility(View.VISIBLE);
        startTagAnimator();
    }

    /**
     * Uses only the image width. The vertical position is scaled against this view's measured
     * height, while the horizontal one is taken from the screen width.
     */
    private void updateDataForMBar(int imagewidth, @NonNull List<EBarcodeResult> data) {
        for (int i = 0; i < mTagViews.size(); i++) {
            ImageView view = mTagViews.get(i);
            if (data.size() > i) {
                EBarcodeResult result = data.get(i);
                view.setVisibility(VISIBLE);

                // 矩形的结构是：(x0,y0)(x1,y0)(x0,y1)(x1,y1)
                // 但竖屏下，摄像头是逆时针 90° 放置的。
                float realX1 = ViewUtils.getScreenWidth() - result.bottom + (result.bottom - result.top - mTagSize) / 2f;
                view.setX(realX1);

                // The centre of left and right is scaled by view height over image width. With
                // left 100, right 300, tag 60, height 1920 and width 960 the result is 370.
                float realY1 = (result.right + result.left) / 2f * getMeasuredHeight() / imagewidth - mTagSize / 2f;
                view.setY(realY1);

                // 缓存 EBarcodeResult，用户点击后需要
                view.setTag(result);
            } else {
                view.setVisibility(GONE);
            }
        }
    }

    /**
     * Maps each box from the analysed frame into this view's measured size and centres a tag on
     * it.
     */
    private void updateDataForMLKit(int imageHeight, int imageWidth, int rotationDegrees, @NonNull List<EBarcodeResult> data) {
        int width;
        int height;
        // At 90 or 270 degrees the frame is turned, so image height 480 and width 640 become width
        // 480 and height 640 for scaling.
        if (rotationDegrees == 90 || rotationDegrees == 270) {
            // 因为翻转，宽高需要反过来
            width = imageHeight;
            height = imageWidth;
        } else {
            width = imageWidth;
            height = imageHeight;
        }

        for (int i = 0; i < mTagViews.size(); i++) {
            ImageView view = mTagViews.get(i);
            if (data.size() > i) {
                EBarcodeResult result = data.get(i);
                view.setVisibility(VISIBLE);

                float x0, x1, y0, y1;
                // At any rotation, left and right give the horizontal span. Min and max keep the
                // code working when an edge pair arrives reversed.
                if (rotationDegrees == 90 || rotationDegrees == 270) {
                    x0 = Math.min(result.left, result.right);
                    x1 = Math.max(result.left, result.right);
                    y0 = Math.min(result.top, result.bottom);
                    y1 = Math.max(result.top, result.bottom);
                } else {
                    x0 = Math.min(result.left, result.right);
                    x1 = Math.max(result.left, result.right);
                    y0 = Math.min(result.top, result.bottom);
                    y1 = Math.max(result.top, result.bottom);
                }

                // Float division gives the scale factor. With view width 1080 and frame width 480,
                // each x is multiplied by 2.25.
                x0 *= getMeasuredWidth() / (float) width;
                x1 *= getMeasuredWidth() / (float) width;
                y0 *= getMeasuredHeight() / (float) height;
                y1 *= getMeasuredHeight() / (float) height;

                // Centres the tag on the box. With x0 100, x1 300 and tag 60, the left edge is 100
                // + (200 - 60) / 2 = 170. realY0 is likewise the box's vertical centre minus half
                // the tag.
                float realX0 = x0 + (x1 - x0 - mTagSize) / 2;
                float realY0 = (y1 + y0 - mTagSize) / 2;

                view.setX(realX0);
                view.setY(realY0);

                // 缓存 EBarcodeResult，用户点击后需要
                view.setTag(result);
            } else {
                view.setVisibility(GONE);
            }
        }
    }

    /**
     * data 为多条码。
     */
    public void updateData(String decoderName, int imageHeight, int imageWidth, int rotationDegrees, @NonNull List<EBarcodeResult> data) {
        // Without multiple codes, nothing is placed and the view is not shown.
        if (!EBarUtils.hasMultiCode(data)) {
            return;
        }

        // decoderName must be non-null and is compared case-sensitively. With any other name no
        // tag is repositioned, yet show still runs.
        if (decoderName.equals("mlkit")) {
            updateDataForMLKit(imageHeight, imageWidth, rotationDegrees, data);
        } else if (decoderName.equals("mbar")) {
            updateDataForMBar(imageWidth, data);
        }

        // Starts the fade and pulses for whatever tags are now VISIBLE.
        show();
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    public void setListener(MultiListener listener) {
        this.mListener = listener;
    }
}
