/*
 * Overlays the camera preview with up to three tappable arrow tags, one per decoded barcode, so
 * the user can pick one code from a multi-code scan. updateData places a tag for each of the first
 * three results, stores the result on that tag view, hides the unused tags and then calls show.
 * show fades the background in and starts a pulsing scale animation on each visible tag. A tag tap
 * or the cancel mask calls hide, which stops the animations, resets the background alpha and
 * notifies the listener; a tag tap then also reports the chosen result.
 */
package com.sankuai.saas.foundation.scancode.ui.component;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.meituan.android.edfu.mbar.camera.decode.MBarResult;
import com.sankuai.saas.common.util.ui.ViewUtils;
import com.sankuai.saas.foundation.R;
import com.sankuai.saas.foundation.scancode.ui.MBarUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 展示多条码结果，供用户选择。
 */
public class MultiCodeResultView extends FrameLayout {
    /**
     * 标签的 view，包括方向箭头。
     */
    private List<ImageView> mTagViews = new ArrayList<>();

    /**
     * Holds one running set per visible tag. startTagAnimator fills it and stopTagAnimator cancels
     * and empties it.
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
        void onSelectedResult(MBarResult result);
    }

    public MultiCodeResultView(@NonNull Context context) {
        super(context);
        inflate(context, R.layout.saas_foundation_scan_multicode_group, this);
        mBackgroundView = findViewById(R.id.tag_background);
        // Only an end value is given, so the fade runs from the current alpha up to 1 over 300 ms.
        // hide resets that alpha to 0.
        mBackgroundShowAnimator = ObjectAnimator.ofFloat(mBackgroundView, "alpha", 1f);
        mBackgroundShowAnimator.setDuration(300);
        findViewById(R.id.multi_mask_cancel).setOnClickListener(v -> {
            hide();
        });

        // The layout supplies exactly three tags, so at most three results can ever be shown.
        mTagViews.add((ImageView) findViewById(R.id.tag_arrow_1));
        mTagViews.add((ImageView) findViewById(R.id.tag_arrow_2));
        mTagViews.add((ImageView) findViewById(R.id.tag_arrow_3));

        for (int i = 0; i < mTagViews.size(); i++) {
            ImageView tagItemView = mTagViews.get(i);
            tagItemView.setOnClickListener(v -> {
                // tag 中保存的是 MBarResult
                MBarResult result = (MBarResult) tagItemView.getTag();
                onSelected(result);
            });
        }
        // Starts the view hidden with a transparent background. The listener is still null here,
        // so nothing is notified.
        hide();
        mTagSize = getResources().getDimensionPixelSize(R.dimen.saas_foundation_scan_multi_tag_size);
    }

    private void onSelected(MBarResult result) {
        // Hiding first means the listener gets onResultViewHide before onSelectedResult.
        hide();
        if (mListener != null) {
            mListener.onSelectedResult(result);
        }
    }

    /**
     * 启动动画，缩放然后恢复。
     */
    private void startTagAnimator() {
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
        // INVISIBLE keeps the view in layout, so its measured height stays available to
        // updateData. isShowing returns false from here on.
        setVisibility(INVISIBLE);
        mBackgroundView.setAlpha(0);
        // Runs on every hide, whether from the cancel mask or after a tag tap.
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
     * data 为多条码。
     */
    public void updateData(int imagewidth, @NonNull List<MBarResult> data) {
        // A list that does not hold multiple codes leaves the view untouched and does not show it.
        if (!MBarUtils.hasMultiCode(data)) {
            return;
        }

        for (int i = 0; i < mTagViews.size(); i++) {
            ImageView view = mTagViews.get(i);
            // Results past the third have no tag and are ignored. Tags past the last result are
            // set to GONE.
            if (data.size() > i) {
                MBarResult result = data.get(i);
                view.setVisibility(VISIBLE);

                // 矩形的结构是：(x0,y0)(x1,y0)(x0,y1)(x1,y1)
                // 但竖屏下，摄像头是逆时针 90° 放置的。
                float realX1 = ViewUtils.getScreenWidth() - result.y1 + (result.y1 - result.y0 - mTagSize) / 2f;
                view.setX(realX1);

                // The x span centre is scaled by view height over image width, then half the tag
                // size is subtracted. With x0 100, x1 300, tag 60, height 1920 and width 960:
                // 200 * 2 - 30 = 370. The view must already be measured.
                float realY1 = (result.x1 + result.x0) / 2f * getMeasuredHeight() / imagewidth - mTagSize / 2f;
                view.setY(realY1);

                // 缓存 MBarResult，用户点击后需要
                view.setTag(result);
            } else {
                view.setVisibility(GONE);
            }
        }
        // show only animates tags that are VISIBLE at this point.
        show();
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    public void setListener(MultiListener listener) {
        this.mListener = listener;
    }
}
