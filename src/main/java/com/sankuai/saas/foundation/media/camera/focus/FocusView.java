/*
 * Builds a fixed-size focus indicator: a square white focus-rectangle image and an upright
 * exposure compensation slider, both inside one FrameLayout 117dp wide. reInitView sizes the frame
 * and both children and adds the slider before the rectangle. Neither child gets a gravity or
 * margin here, so both start at the top-left corner. The getters hand out the children and the
 * LayoutParams they hold, and the progress calls pass straight through to the slider.
 */
package com.sankuai.saas.foundation.media.camera.focus;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dianping.video.util.ViewUtils;
import com.sankuai.saas.foundation.R;

public class FocusView extends FrameLayout {

    private int mFocusViewWidth;
    //ecs和focus整体高度
    private int mFocusViewHeight;

    //focusView大小
    private int mFocusRectSize;
    //focusView距离ecs的顶部/底部的高度
    private int mFocusRectVerticalMargin;
    //曝光补偿调节控件
    private ExposureCompensationSettingView ecsView;
    //focusView
    private ImageView imgRect;

    /**
     * Created on first use and reused by later reInitView calls. Its bounds read mFocusRectSize,
     * so that size must be set before the first call.
     */
    private Drawable mFocusRectDrawable;

    private Drawable getFocusRectDrawable() {
        if (mFocusRectDrawable == null) {
            mFocusRectDrawable = getResources().getDrawable(
                    R.drawable.saas_foundation_media_camer_focus);
            mFocusRectDrawable.setBounds(0, 0, mFocusRectSize, mFocusRectSize);
            mFocusRectDrawable.setTint(Color.WHITE);
        }
        return mFocusRectDrawable;
    }

    public FocusView(@NonNull Context context) {
        this(context, null);
    }

    public FocusView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FocusView(@NonNull Context context, @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        mFocusRectSize = ViewUtils.dpToPx(getContext(), 86f);
        mFocusRectVerticalMargin = ViewUtils.dpToPx(getContext(), 33f);

        mFocusViewWidth = ViewUtils.dpToPx(getContext(), 117f);
        mFocusViewHeight = mFocusRectSize + mFocusRectVerticalMargin * 2;

        // Every size is set above before reInitView reads them through its LayoutParams and
        // getFocusRectDrawable.
        reInitView();
    }

    public FrameLayout.LayoutParams getEcsViewLayoutParams() {
        return ecsView != null ? (LayoutParams) ecsView.getLayoutParams() : null;
    }

    public LayoutParams getRectViewLayoutParams() {
        return imgRect != null ? (LayoutParams) imgRect.getLayoutParams() : null;
    }

    public void reInitView() {
        setLayoutParams(new FrameLayout.LayoutParams(mFocusViewWidth, mFocusViewHeight));

        if (imgRect == null) {
            imgRect = new ImageView(getContext());
            imgRect.setImageDrawable(getFocusRectDrawable());
        } else {
            // On repeat calls the existing children are detached and re-added with new params
            // instead of being recreated.
            if (indexOfChild(imgRect) >= 0) {
                removeView(imgRect);
            }
        }
        imgRect.setLayoutParams(new LayoutParams(mFocusRectSize, mFocusRectSize));

        if (ecsView == null) {
            ecsView = new ExposureCompensationSettingView(getContext());
        } else {
            if (indexOfChild(ecsView) >= 0) {
                removeView(ecsView);
            }
        }
        // Must precede any setEcsProgress, since it builds the slider's internal params. It keeps
        // the slider's stored progress but resets its lines to zero length until the next
        // setProgress. The slider's own size set here is replaced on the next line.
        ecsView.setRotation(0);
        ecsView.setLayoutParams(
                new LayoutParams(ViewUtils.dpToPx(getContext(), 23f), mFocusViewHeight));

        // The rectangle is added last, so it draws over the slider where they overlap.
        addView(ecsView);
        addView(imgRect);
    }

    public ImageView getImgRectView() {
        return imgRect;
    }

    public int getFocusViewWidth() {
        return mFocusViewWidth;
    }

    public int getFocusViewHeight() {
        return mFocusViewHeight;
    }

    public int getFocusRectVerticalMargin() {
        return mFocusRectVerticalMargin;
    }

    public int getRectSize() {
        return mFocusRectSize;
    }

    /**
     * The slider clamps the value to 0..100; getEcsProgress returns -1 until this has been called.
     */
    public void setEcsProgress(int progress) {
        ecsView.setProgress(progress);
    }

    public int getEcsProgress() {
        return ecsView.getProgress();
    }

    public ExposureCompensationSettingView getEcsView() {
        return ecsView;
    }
}
