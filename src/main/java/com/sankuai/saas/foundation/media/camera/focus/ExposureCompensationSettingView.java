/*
 * Draws a slider made of two thin white lines with a white icon between them, and moves the icon
 * along the long axis as a progress value from 0 to 100 changes. setRotation picks an upright or
 * horizontal layout: it sizes the view, builds fresh LayoutParams and re-adds the children.
 * setProgress then writes margins and lengths into those same params, so setRotation must run
 * before the first setProgress. The icon's leading edge sits at progress/100 of mLineHeight. Each
 * line fills the space between the icon (less a padding gap) and an end inset, and collapses to
 * zero when the icon reaches its end.
 */
package com.sankuai.saas.foundation.media.camera.focus;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.dianping.video.util.ViewUtils;
import com.sankuai.saas.foundation.R;

public class ExposureCompensationSettingView extends FrameLayout {


    ///////////////////////////////////////////////////////////////////////////
    // 相对于控件，控件本身的真实像素大小
    ///////////////////////////////////////////////////////////////////////////
    private int mRealWidth;
    /**
     * Long-axis length. In dp it equals mLineHeight plus mImageSize (129 + 23 = 152), so the
     * icon's leading edge can travel the whole line height and the icon still fits at the far end.
     */
    private int mRealHeight;

    ///////////////////////////////////////////////////////////////////////////
    // 相对于控件，滑动的线的高度
    ///////////////////////////////////////////////////////////////////////////
    private int mLineHeight;
    /**
     * Inset of each line from its end of the view. It is subtracted to form offset and added back
     * for the icon margin, so offset runs from -mImageOffset to mLineHeight - mImageOffset.
     */
    private int mImageOffset;
    /**
     * Gap kept between each line and the icon.
     */
    private int mPaddingOffset;
    private int mImageSize;


    ///////////////////////////////////////////////////////////////////////////
    // 横竖切换
    ///////////////////////////////////////////////////////////////////////////
    private ImageView mImageView;
    private LayoutParams mImageViewParams;
    private View mFirstLineView;
    private LayoutParams mFirstLineViewParams;
    private View mSecondLineView;
    private LayoutParams mSecondLineViewParams;
    /**
     * 0 selects the upright layout; any other value selects the horizontal one in both setRotation
     * and setProgress.
     */
    private int mCurrentRotation;

    /**
     * Stays -1 until the first setProgress, so getProgress can tell the unset state from any
     * clamped value.
     */
    private int mProgress = -1;

    public ExposureCompensationSettingView(Context context) {
        this(context, null);
    }

    public ExposureCompensationSettingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExposureCompensationSettingView(Context context, @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mRealWidth = ViewUtils.dpToPx(context,23f);
        mRealHeight = ViewUtils.dpToPx(context,152f);
        mLineHeight = ViewUtils.dpToPx(context,129f);
        mImageOffset = ViewUtils.dpToPx(context,11.5f);
        mPaddingOffset = ViewUtils.dpToPx(context,5f);
        mImageSize = ViewUtils.dpToPx(context,23f);

        initView();
    }

    private void initView() {
        mFirstLineView = new View(getContext());
        mFirstLineView.setBackgroundColor(Color.WHITE);
        mSecondLineView = new View(getContext());
        mSecondLineView.setBackgroundColor(Color.WHITE);

        mImageView = new ImageView(getContext());
        Drawable drawable = getResources().getDrawable(
                R.drawable.saas_foundation_media_camera_exposure_compensation);
        drawable.setBounds(0, 0, mImageSize, mImageSize);
        drawable.setTint(Color.WHITE);

        mImageView.setImageDrawable(drawable);
        // Placeholder only: the icon is not attached here, and setRotation replaces these params
        // before adding it.
        mImageViewParams = new LayoutParams(mImageSize, mImageSize);
    }

    public void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        } else if (progress > 100) {
            progress = 100;
        }

        mProgress = progress;

        int offset;
        if (mCurrentRotation == 0) {
            // Replaces the CENTER set by setRotation. With CENTER_HORIZONTAL the vertical gravity
            // falls back to top, so topMargin is measured from the top edge instead of shifting a
            // centred icon.
            mImageViewParams.gravity = Gravity.CENTER_HORIZONTAL;
            // Example at mRealHeight 304, mLineHeight 258, mImageOffset 23, mPaddingOffset 10 and
            // mImageSize 46 px: progress 50 gives offset 129 - 23 = 106, which falls in the middle
            // branch.
            offset = (int)(((float)progress / 100) * mLineHeight - mImageOffset);
            // Icon at the top end. Progress 0 gives offset -23: the first line collapses and the
            // icon's topMargin is 0. The second line starts at -23+23+10+46 = 56 with height
            // 304+23-23-46-10-23 = 225, so it ends at 281, the 23 px bottom inset.
            if (offset < mPaddingOffset) {
                mFirstLineViewParams.height = 0;
                mFirstLineViewParams.topMargin = 0;

                mImageViewParams.topMargin = offset + mImageOffset;

                mSecondLineViewParams.bottomMargin = mImageOffset;
                mSecondLineViewParams.height = Math.max(0,
                        mRealHeight - offset - mImageOffset - mImageSize - mPaddingOffset - mImageOffset);
                mSecondLineViewParams.topMargin =
                        offset + mImageOffset + mPaddingOffset + mImageSize;
            } else if (offset > mLineHeight - mImageSize - mPaddingOffset) {
                mSecondLineViewParams.bottomMargin = 0;
                mSecondLineViewParams.height = 0;

                mImageViewParams.topMargin = offset + mImageOffset;

                mFirstLineViewParams.topMargin = mImageOffset;
                mFirstLineViewParams.height = Math.max(0, offset - mPaddingOffset);
            } else {
                mFirstLineViewParams.topMargin = mImageOffset;
                mFirstLineViewParams.height = Math.max(0, offset - mPaddingOffset);

                mImageViewParams.topMargin = offset + mImageOffset;

                mSecondLineViewParams.bottomMargin = mImageOffset;
                mSecondLineViewParams.height = Math.max(0,
                        mRealHeight - offset - mImageOffset - mImageSize - mPaddingOffset - mImageOffset);
                mSecondLineViewParams.topMargin =
                        offset + mImageOffset + mImageSize + mPaddingOffset;
            }
        } else {
            // Same arithmetic along the width. setRotation made the width mRealHeight, so
            // mRealHeight still measures the long axis here.
            mImageViewParams.gravity = Gravity.CENTER_VERTICAL;
            offset = (int)(((float)progress / 100) * mLineHeight - mImageOffset);
            // In this layout the second line lies before the icon (left) and the first line after
            // it, the reverse of the upright layout.
            if (offset < mPaddingOffset) {
                mSecondLineViewParams.leftMargin = 0;
                mSecondLineViewParams.width = 0;

                mImageViewParams.leftMargin = offset + mImageOffset;

                mFirstLineViewParams.rightMargin = mImageOffset;
                mFirstLineViewParams.width = Math.max(0,
                        mRealHeight - offset - mImageOffset - mImageSize - mPaddingOffset - mImageOffset);
                mFirstLineViewParams.leftMargin =
                        offset + mImageOffset + mPaddingOffset + mImageSize;
            } else if (offset > mLineHeight - mImageSize - mPaddingOffset) {
                mFirstLineViewParams.rightMargin = 0;
                mFirstLineViewParams.width = 0;

                mImageViewParams.leftMargin = offset + mImageOffset;

                mSecondLineViewParams.leftMargin = mImageOffset;
                mSecondLineViewParams.width = Math.max(0, offset - mPaddingOffset);
            } else {
                mSecondLineViewParams.leftMargin = mImageOffset;
                mSecondLineViewParams.width = Math.max(0, offset - mPaddingOffset);

                mImageViewParams.leftMargin = offset + mImageOffset;

                mFirstLineViewParams.leftMargin =
                        offset + mImageOffset + mImageSize + mPaddingOffset;
                mFirstLineViewParams.width = Math.max(0,
                        mRealHeight - offset - mImageOffset - mImageSize - mPaddingOffset - mImageOffset);
                mFirstLineViewParams.rightMargin = mImageOffset;

            }
        }

        // Reassigning the params makes each child request a new layout; editing the fields alone
        // would not.
        mFirstLineView.setLayoutParams(mFirstLineViewParams);
        mImageView.setLayoutParams(mImageViewParams);
        mSecondLineView.setLayoutParams(mSecondLineViewParams);
    }

    /**
     * Overloads rather than overrides View.setRotation(float). It draws nothing rotated; it swaps
     * the view's width and height and creates zero-length line params, which stay empty until
     * setProgress sizes them.
     */
    public void setRotation(int angle) {
        mCurrentRotation = angle;

        // Fresh params drop any margins left by earlier setProgress calls.
        mImageViewParams = new FrameLayout.LayoutParams(mImageSize, mImageSize);

        if (angle == 0) {
            setLayoutParams(new ViewGroup.LayoutParams(mRealWidth, mRealHeight));

            mFirstLineViewParams = new LayoutParams(ViewUtils.dpToPx(getContext(),1f), 0);
            mSecondLineViewParams = new LayoutParams(ViewUtils.dpToPx(getContext(),1f), 0);
            mFirstLineViewParams.gravity = Gravity.CENTER_HORIZONTAL;
            mSecondLineViewParams.gravity = Gravity.CENTER_HORIZONTAL;
            mImageViewParams.gravity = Gravity.CENTER;
        } else {
            setLayoutParams(new ViewGroup.LayoutParams(mRealHeight, mRealWidth));

            mFirstLineViewParams = new LayoutParams(0,ViewUtils.dpToPx(getContext(),1f));
            mSecondLineViewParams = new LayoutParams(0, ViewUtils.dpToPx(getContext(),1f));
            mFirstLineViewParams.gravity = Gravity.CENTER_VERTICAL;
            mSecondLineViewParams.gravity = Gravity.CENTER_VERTICAL;
            mImageViewParams.gravity = Gravity.CENTER;
        }

        // Removing and re-adding attaches the new params and keeps the drawing order: both lines
        // first, then the icon last and on top.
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

    public int getProgress() {
        return mProgress;
    }
}
