/*
 * Loads a remote image through a pluggable loader, but only once a non-empty URL, a loader and a
 * positive size are all known. Setting the URL or the loader tries immediately. onMeasure records
 * the size offered by the parent and starts the first load if nothing has started yet.
 */
package com.meituan.android.base.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 图片View
 */
public class MtNetImageView extends AppCompatImageView {

    private String imageUrl;
    private int measuredWidth = 0;
    private int measuredHeight = 0;
    /**
     * Set after any load; once true, onMeasure never starts another load, while the setters still
     * can.
     */
    private boolean loadStarted = false;
    private IImageLoader imageLoader = null;

    public MtNetImageView(Context context) {
        super(context);
    }

    public MtNetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MtNetImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImageSrcUrl(String imgUrl) {
        imageUrl = imgUrl;
        loadImage();
    }

    public void setImageLoader(IImageLoader loader) {
        imageLoader = loader;
        loadImage();
    }

    /**
     * Does not check loadStarted, so changing the URL or loader after measurement reloads at the
     * last measured size.
     */
    private void loadImage() {
        if (!TextUtils.isEmpty(imageUrl) && imageLoader != null && measuredWidth > 0 && measuredHeight > 0) {
            imageLoader.load(imageUrl, this, measuredWidth, measuredHeight);
            loadStarted = true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measurewidth = 0;
        int measureheight = 0;
        int measuredWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        int measuredHeightHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // UNSPECIFIED leaves the dimension at 0.
        switch (measuredWidthMode) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY:
                measurewidth = Math.max(width, 0);
                break;
            default:
                break;
        }

        switch (measuredHeightHeightMode) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY:
                measureheight = Math.max(height, 0);
                break;
            default:
                break;
        }

        // A missing dimension copies the other, giving a square request, e.g. width EXACTLY 300
        // with height UNSPECIFIED gives 300x300. When both are 0 the previous size is kept.
        if (measurewidth != 0 || measureheight != 0) {
            this.measuredWidth = measurewidth != 0 ? measurewidth : measureheight;
            this.measuredHeight = measureheight != 0 ? measureheight : measurewidth;
        }

        if (!TextUtils.isEmpty(imageUrl) && imageLoader != null && !loadStarted && measuredWidth > 0 && measuredHeight > 0) {
            imageLoader.load(imageUrl, this, measuredWidth, measuredHeight);
            loadStarted = true;
        }
    }

    public interface IImageLoader {
        void load(String url, ImageView imageView, int width, int height);
    }
}
