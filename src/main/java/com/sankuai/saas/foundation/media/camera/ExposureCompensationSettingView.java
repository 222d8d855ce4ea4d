/*
 * Lays out a vertical or horizontal exposure slider made of an icon and two 1dp white lines, with
 * the icon moved along the track by a progress value from 0 to 100. setRotation picks the
 * orientation, sizes the view, builds fresh layout params for the three children and re-adds them.
 * setProgress then turns the progress into an icon offset and resizes the two lines so each stops
 * a padding gap short of the icon. setRotation must run before setProgress, because the line
 * params it reads are first created there.
 */
package com.sankuai.saas.foundation.media.camera;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dianping.video.util.ViewUtils;
import com.sankuai.saas.foundation.media.R;

public class ExposureCompensationSettingView extends FrameLayout {
    /**
     * In portrait this line sits above the icon; in landscape it sits to the right of the icon.
     */
    private View mFirstLineView;
    /**
     * In portrait this line sits below the icon; in landscape it sits to the left of the icon.
     */
    private View mSecondLineView;
    private ImageView mImageView;

    // 屏幕方向的改变
    private int mCurrentRotation;

    // 进度值
    private int mProgress = -1;

    /**
     * These three params objects are replaced on every setRotation call and mutated in place by
     * setProgress.
     */
    private FrameLayout.LayoutParams mImageViewParams;

    private FrameLayout.LayoutParams mFirstLineViewParams;

    private FrameLayout.LayoutParams mSecondLineViewParams;

    // 整个View的宽度
    private int mRealWidth;

    // 整个View的长度
    private int mRealHeight;

    // 线的长度，进度按这个长度换算成图标的偏移
    private int mLineHeight;

    // 图标一半的长度
    private int mImageOffset;

    // 中间线条到图标的间距
    private int mPaddingOffset;

    // 图标的大小
    private int mImageSize;

    public ExposureCompensationSettingView(Context context) {
        this(context, null);
    }

    public ExposureCompensationSettingView(Context context, @Nullable final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExposureCompensationSettingView(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRealWidth = ViewUtils.dpToPx(context, 23);
        mRealHeight = ViewUtils.dpToPx(context, 152);
        mLineHeight = ViewUtils.dpToPx(context, 129);
        mImageOffset = ViewUtils.dpToPx(context, 11.5f);
        mPaddingOffset = ViewUtils.dpToPx(context, 5);
        mImageSize = ViewUtils.dpToPx(context, 23);
        // initView only creates the children; they are not added to the layout until setRotation
        // is called.
        initView();
    }

    private void initView() {
        mFirstLineView = new View(getContext());
        mFirstLineView.setBackgroundColor(Color.WHITE);

        mSecondLineView = new View(getContext());
        mSecondLineView.setBackgroundColor(Color.WHITE);

        mImageView = new ImageView(getContext());
        Drawable drawable = getResources().getDrawable(R.drawable.saas_foundation_media_camera_exposure_compensation);
        // 设置drawable的大小为图片
        drawable.setBounds(0, 0, mImageSize, mImageSize);
        drawable.setTint(Color.WHITE);
        mImageView.setImageDrawable(drawable);
        mImageViewParams = new LayoutParams(mImageSize, mImageSize);
    }

    /**
     * Example at density 2 (track 258px, half icon 23, padding 10, icon 46, height 304) with
     * progress 50: topOffset is 129 - 23 = 106, so the middle branch runs. The first line gets
     * topMargin 23 and height 96, the icon gets topMargin 129, and the second line gets height 96
     * and topMargin 185. Progress is clamped to 0..100 before use.
     */
    public void setProgress(int progress) {
        progress = (progress < 0 ? 0 : progress);
        progress = (progress > 100 ? 100 : progress);
        mProgress = progress;
        // 纵向
        if (mCurrentRotation == 0) {
            mImageViewParams.gravity = Gravity.CENTER_HORIZONTAL;
            int topOffset = (int) (mProgress / 100.0f * mLineHeight - mImageOffset);
            // Near the start of the track there is no room for the first line, so it is collapsed
            // to zero. At progress 0 and density 2, topOffset is -23, the icon topMargin is 0 and
            // the second line starts at 56.
            if (topOffset < mPaddingOffset) {
                mFirstLineViewParams.height = 0;
                mFirstLineViewParams.topMargin = 0;
                mImageViewParams.topMargin = topOffset + mImageOffset;
                mSecondLineViewParams.bottomMargin = mImageOffset;
                mSecondLineViewParams.height = Math.max(0, mRealHeight - topOffset - mImageOffset - mImageSize - mPaddingOffset - mImageOffset);
                mSecondLineViewParams.topMargin = topOffset + mImageOffset + mPaddingOffset + mImageSize;
            } else if (topOffset > mLineHeight - mImageSize - mPaddingOffset) {
                mSecondLineViewParams.height = 0;
                mSecondLineViewParams.bottomMargin = 0;

                mImageViewParams.topMargin = topOffset + mImageOffset;
                mFirstLineViewParams.topMargin = mImageOffset;
                mFirstLineViewParams.height = Math.max(0, topOffset - mPaddingOffset);
            } else {
                mFirstLineViewParams.topMargin = mImageOffset;
                mFirstLineViewParams.height = Math.max(0, topOffset - mPaddingOffset);

                mImageViewParams.topMargin = topOffset + mImageOffset;
                mSecondLineViewParams.bottomMargin = mImageOffset;
                mSecondLineViewParams.height = Math.max(0, mRealHeight - topOffset - mImageOffset - mImageSize - mPaddingOffset - mImageOffset);
                mSecondLineViewParams.topMargin = topOffset + mImageOffset + mImageSize + mPaddingOffset;
            }
        } else {
            // 横向
            mImageViewParams.gravity = Gravity.CENTER_VERTICAL;
            // The horizontal layout reuses the same track length and total length as the vertical
            // one, with the lines' widths and left margins in place of heights and top margins.
            int leftOffset = (int) (mProgress / 100.0f * mLineHeight - mImageOffset);
            if (leftOffset < mPaddingOffset) {
                mSecondLineViewParams.leftMargin = 0;
                mSecondLineViewParams.width = 0;
                mImageViewParams.leftMargin = leftOffset + mImageOffset;
                mFirstLineViewParams.rightMargin = mImageOffset;
                mFirstLineViewParams.width = Math.max(0, mRealHeight - leftOffset - mImageOffset - mImageSize - mPaddingOffset - mImageOffset);
                mFirstLineViewParams.leftMargin = leftOffset + mImageOffset + mPaddingOffset + mImageSize;
            } else if (leftOffset > mLineHeight - mImageSize - mPaddingOffset) {
                mFirstLineViewParams.width = 0;
                mFirstLineViewParams.rightMargin = 0;

                mImageViewParams.leftMargin = leftOffset + mImageOffset;
                mSecondLineViewParams.leftMargin = mImageOffset;
                mSecondLineViewParams.width = Math.max(0, leftOffset - mPaddingOffset);
            } else {
                mSecondLineViewParams.leftMargin = mImageOffset;
                mSecondLineViewParams.width = Math.max(0, leftOffset - mPaddingOffset);

                mImageViewParams.leftMargin = leftOffset + mImageOffset;
                mFirstLineViewParams.leftMargin = leftOffset + mImageOffset + mImageSize + mPaddingOffset;
                mFirstLineViewParams.width = Math.max(0, mRealHeight - leftOffset - mImageOffset - mImageSize - mPaddingOffset - mImageOffset);
                mFirstLineViewParams.rightMargin = mImageOffset;
            }
        }
        // The params are set again so that the in-place changes to margins and sizes trigger a new
        // layout.
        mFirstLineView.setLayoutParams(mFirstLineViewParams);
        mImageView.setLayoutParams(mImageViewParams);
        mSecondLineView.setLayoutParams(mSecondLineViewParams);
    }

    public int getProgress() {
        return mProgress;
    }

    /**
     * Sets this view's own size, creating plain ViewGroup.LayoutParams when no parent has assigned
     * any yet.
     */
    private void applySize(int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        setLayoutParams(params);
    }

    /**
     * 竖屏 0
     */
    public void setRotation(int rotation) {
        this.mCurrentRotation = rotation;
        mImageViewParams = new LayoutParams(mImageSize, mImageSize);
        if (rotation == 0) {
            // Portrait uses 23dp by 152dp; the other orientation swaps the two values.
            applySize(mRealWidth, mRealHeight);
            // 竖屏
            mFirstLineViewParams = new LayoutParams(ViewUtils.dpToPx(getContext(), 1), 0);
            mSecondLineViewParams = new LayoutParams(ViewUtils.dpToPx(getContext(), 1), 0);
            mFirstLineViewParams.gravity = Gravity.CENTER_HORIZONTAL;

            mSecondLineViewParams.gravity = Gravity.CENTER_HORIZONTAL;

            mImageViewParams.gravity = Gravity.CENTER;
        } else {
            applySize(mRealHeight, mRealWidth);
            // 横屏
            mFirstLineViewParams = new LayoutParams(0, ViewUtils.dpToPx(getContext(), 1));
            mSecondLineViewParams = new LayoutParams(0, ViewUtils.dpToPx(getContext(), 1));
            mFirstLineViewParams.gravity = Gravity.CENTER_VERTICAL;
            mSecondLineViewParams.gravity = Gravity.CENTER_VERTICAL;
            mImageViewParams.gravity = Gravity.CENTER;
        }

        // Each child is removed first so that repeated setRotation calls never add a view twice.
        // The add order places the icon above both lines. The lines have zero length until
        // setProgress is called.
        if (indexOfChild(mFirstLineView) >= 0) {
            removeView(mFirstLineView);
        }
        addView(mFirstLineView, mFirstLineViewParams);

        if (indexOfChild(mSecondLineView) >= 0) {
            removeView(mSecondLineView);
        }
        addView(mSecondLineView, mSecondLineViewParams);

        if (indexOfChild(mImageView) >= 0) {
            removeView(mImageView);
        }
        addView(mImageView, mImageViewParams);
    }
}
