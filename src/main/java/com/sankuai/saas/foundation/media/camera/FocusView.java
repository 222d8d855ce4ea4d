/*
 * Builds a focus indicator of fixed size: an 86dp square focus-rectangle image beside an exposure
 * slider, inside a 117dp wide frame. The frame height is 86 + 2 × 33 = 152dp, which equals the
 * slider's portrait height. reInitView can be called again to reset sizes and re-add both
 * children. The getters expose the children and their FrameLayout params so a caller can position
 * them, and progress calls pass through to the slider.
 */
package com.sankuai.saas.foundation.media.camera;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dianping.video.util.ViewUtils;
import com.sankuai.saas.foundation.media.R;

public class FocusView extends FrameLayout {

    private Drawable mFocusRectDrawable;

    private int mFocusRectSize;

    private int mFocusRectVerticalMargin;

    private int mFocusViewWidth;

    private int mFocusViewHeight;

    private ImageView imgRect;
    private ExposureCompensationSettingView ecsView;

    public FocusView(@NonNull Context context) {
        this(context, null);
    }

    public FocusView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FocusView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        mFocusRectSize = ViewUtils.dpToPx(getContext(), 86);
        mFocusRectVerticalMargin = ViewUtils.dpToPx(getContext(), 33);
        mFocusViewWidth = ViewUtils.dpToPx(getContext(), 117);
        // The frame height is the rectangle plus a 33dp margin above and below it.
        mFocusViewHeight = mFocusRectSize + mFocusRectVerticalMargin * 2;
        reInitView();
    }

    /**
     * Existing children are reused rather than recreated, and are removed before being added again
     * so they never appear twice. The slider is forced back to portrait and then given FrameLayout
     * params, which replace the plain params set by its own setRotation. The rectangle is added
     * last, so it draws above the slider.
     */
    public void reInitView() {
        LayoutParams layoutParams = new LayoutParams(mFocusViewWidth, mFocusViewHeight);
        setLayoutParams(layoutParams);

        if (imgRect == null) {
            imgRect = new ImageView(getContext());
            imgRect.setImageDrawable(getFocusRectDrawable());
        } else {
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
        ecsView.setRotation(0);
        ecsView.setLayoutParams(new LayoutParams(ViewUtils.dpToPx(getContext(), 23), mFocusViewHeight));
        addView(ecsView);
        addView(imgRect);
    }

    public ImageView getImgRectView() {
        return imgRect;
    }

    public ExposureCompensationSettingView getEcsView() {
        return ecsView;
    }

    /**
     * The cast holds only while the child's params are FrameLayout params, as reInitView sets
     * them.
     */
    public LayoutParams getEcsViewLayoutParams() {
        return ecsView != null ? (LayoutParams) ecsView.getLayoutParams() : null;
    }

    public LayoutParams getRectViewLayoutParams() {
        return imgRect != null ? (LayoutParams) imgRect.getLayoutParams() : null;
    }

    /**
     * Loads, sizes and tints the drawable once, then returns the cached instance on later calls.
     */
    private Drawable getFocusRectDrawable() {
        if (mFocusRectDrawable == null) {
            mFocusRectDrawable = getResources().getDrawable(R.drawable.saas_foundation_media_camer_focus);
            // 设置drawable的大小为图片
            mFocusRectDrawable.setBounds(0, 0, mFocusRectSize, mFocusRectSize);
            mFocusRectDrawable.setTint(Color.WHITE);
        }
        return mFocusRectDrawable;
    }

    /**
     * ecsView is always created in the constructor, so these calls do not see null.
     */
    public void setEcsProgress(int progress) {
        ecsView.setProgress(progress);
    }

    public int getEcsProgress() {
        return ecsView.getProgress();
    }

    public int getRectSize() {
        return mFocusRectSize;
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

}
