/*
 * Draws a pull-to-refresh header. A pull image grows with the pull distance and swaps to a release
 * image past a threshold. While a refresh runs, an animated refreshing image takes over, and a tip
 * text follows each phase. The single-letter overrides hold the state changes: a moves between
 * pulling and releasing from a scale, c switches to the refreshing look, e resets to idle pulling,
 * and h installs a custom pull image. The threshold is the pull image's measured height and is
 * recomputed whenever the default image comes back.
 */
package com.meituan.android.mrn.component.pullrefresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.views.imagehelper.ResourceDrawableIdHelper;
import com.handmark.pulltorefresh.library.internal.LoadingView;
import com.meituan.android.mrn.util.DioBundleUtil;
import com.meituan.android.privacy.interfaces.Privacy;
import com.meituan.dio.utils.IOUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class PullRefreshHeaderLoadingView extends LoadingView {

    private boolean pullImageVisible = true;

    private boolean frameImageVisible = true;

    private boolean customPullImage = false;

    private ImageView pullImageView;

    private ImageView refreshingImageView;

    private TextView tipTextView;

    //下拉过程中的最大距离
    private int pullThreshold;

    /**
     * These are the two phases a tracks; state is 0 until the constructor's call to e sets it to
     * statePulling.
     */
    private static int statePulling = 1;
    private static int stateReleasing = 2;
    private int state;
    private Drawable defaultPullDrawable;
    private Drawable releaseDrawable;
    /**
     * Height the pull image takes while the release drawable shows; updated whenever
     * releaseDrawable changes.
     */
    private int releaseDrawableHeight;
    private static final int loadingWidthDp = 21;
    private static final int loadingHeightDp = 21;

    private Drawable refreshingDrawable;

    @SuppressLint("NewApi")
    public PullRefreshHeaderLoadingView(Context context) {
        super(context);
        ViewGroup header = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.mrn_pull_refresh_header_loading_view, this);
        pullImageView = header.findViewById(R.id.pull_to_refresh_image);
        pullImageView.setImageResource(R.drawable.mrn_pull_new_image);
        defaultPullDrawable = pullImageView.getDrawable();
        measurePullImage();

        // Loaded apart from the pull image's drawable, so the release image can be replaced on its
        // own.
        releaseDrawable = getResources().getDrawable(R.drawable.mrn_pull_new_image);
        releaseDrawableHeight = releaseDrawable.getIntrinsicHeight();
        refreshingImageView = header.findViewById(R.id.refreshing_image);
        refreshingImageView.setImageResource(R.drawable.mrn_pulltorefresh_center_animation);
        refreshingDrawable = refreshingImageView.getDrawable();

        tipTextView = header.findViewById(R.id.tipTextView);

        e();
    }

    /**
     * Restores the idle pull image at a fixed size, pinned to the bottom-left of the refreshing
     * image. A default image is put back and re-measured, which resets pullThreshold; a custom
     * image keeps its drawable and only has any frame animation rewound to frame 0.
     */
    private void layoutPullImage() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getLoadingViewWidth(), getLoadingViewHeight());
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.refreshing_image);
        params.addRule(RelativeLayout.ALIGN_LEFT, R.id.refreshing_image);
        pullImageView.setLayoutParams(params);

        if (!customPullImage) {
            pullImageView.setImageDrawable(defaultPullDrawable);
            measurePullImage();
        } else {
            Drawable drawable = pullImageView.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                animationDrawable.stop();
                animationDrawable.selectDrawable(0);
            }
        }
    }

    /**
     * The width is fixed exactly and the height is left unspecified, so the image reports the
     * height it wants at that width. That height becomes the distance at which a pull turns into a
     * release.
     */
    private void measurePullImage() {
        ViewGroup.LayoutParams lp = pullImageView.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(getLoadingViewWidth(), getLoadingViewHeight());
        }

        int widthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);

        int heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.UNSPECIFIED);
        pullImageView.measure(widthSpec, heightSpec);

        pullThreshold = pullImageView.getMeasuredHeight();
    }

    /**
     * Changes only the height in the current params, keeping the width and layout rules.
     */
    private void setPullImageHeight(int height) {
        ViewGroup.LayoutParams lp = pullImageView.getLayoutParams();
        lp.height = height;
        pullImageView.setLayoutParams(lp);
    }

    private void controlAnimation(ImageView imageView, boolean isStart) {
        Drawable drawable = imageView.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
            animationDrawable.stop();
            if (isStart) {
                animationDrawable.start();
            }
        }
    }

    @Override
    public void b() {
    }

    /**
     * Example with pullThreshold 60: scale 0.5 gives height 30. Scale 1.0 gives distance 60, which
     * is not below 60, so the release image appears at its own height, its animation starts and
     * the state turns to releasing. While releasing, dropping back to 60 or less restores the idle
     * image. Nothing happens while the pull image is hidden or custom.
     */
    @Override
    public void a(float scale) {
        if (pullImageVisible && !customPullImage) {
            float distance = scale * pullThreshold;
            if (statePulling == state) {
                //下拉过程
                if (distance < pullThreshold) {
                    setPullImageHeight((int) distance);
                    tipTextView.setText("下拉刷新");
                } else {
                    //松开刷新
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(getLoadingViewWidth(), releaseDrawableHeight);
                    pullImageView.setLayoutParams(lp);
                    pullImageView.setImageDrawable(releaseDrawable);
                    controlAnimation(pullImageView, true);
                    state = stateReleasing;
                    tipTextView.setText("松手刷新");
                }
            } else if (stateReleasing == state) {
                if (distance <= pullThreshold) {
                    layoutPullImage();
                    state = statePulling;
                    tipTextView.setText("下拉刷新");
                }
            }
        }
    }

    @Override
    public void d() {
    }

    /**
     * Each image is touched only when its visibility flag allows it, so a hidden frame image stays
     * hidden.
     */
    @Override
    public void c() {
        if (pullImageVisible) {
            pullImageView.setVisibility(View.INVISIBLE);
            controlAnimation(pullImageView, false);
        }
        if (frameImageVisible) {
            refreshingImageView.setVisibility(View.VISIBLE);
            controlAnimation(refreshingImageView, true);
        }
        tipTextView.setText("正在刷新…");
    }

    /**
     * Resetting to pulling lets the next call to a begin in the growing phase; when the pull image
     * is visible, layoutPullImage also puts back the idle image in place of a release image.
     */
    @Override
    public void e() {
        this.state = statePulling;
        controlAnimation(pullImageView, false);
        if (pullImageVisible) {
            layoutPullImage();
            pullImageView.setVisibility(View.VISIBLE);
        } else {
            pullImageView.setVisibility(View.INVISIBLE);
        }
        controlAnimation(refreshingImageView, false);
        refreshingImageView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void h(Drawable pullDrawable, boolean isLottie) {
        if (null != pullDrawable) {
            pullImageView.setImageDrawable(pullDrawable);
        }
        // Set from isLottie even when pullDrawable is null, so passing true still stops a from
        // resizing the current image.
        customPullImage = isLottie;
    }

    /**
     * Resolves a string by scheme: no scheme means a drawable resource name, asset reads app
     * assets, a URI accepted by DioBundleUtil reads through it, and file opens through a content
     * resolver made for sceneToken. Other schemes, an empty string and caught open failures give
     * null.
     */
    public Drawable loadDrawable(String str, String sceneToken) {
        Drawable drawable = null;
        if (TextUtils.isEmpty(str)) {
            return null;
        }

        Uri uri = Uri.parse(str);
        if (uri == null) {
            return null;
        }

        if (TextUtils.isEmpty(uri.getScheme())) {
            int resID = ResourceDrawableIdHelper.getInstance().getResourceDrawableId(getContext(), uri.toString());
            if (resID > 0) {
                drawable = getResources().getDrawable(resID);
            }
        } else if (TextUtils.equals(uri.getScheme(), "asset")) {
            String path = null;
            // The path is the text after the first seven characters, e.g. asset:/img/a.png gives
            // img/a.png; seven characters or fewer give no path and null.
            if (str.length() > 7) {
                path = str.substring(7);
            }
            if (TextUtils.isEmpty(path)) {
                return null;
            }
            InputStream is = null;
            try {
                is = getResources().getAssets().open(path);
                drawable = Drawable.createFromStream(is, uri.toString());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IOUtil.closeQuietly(is);
            }
        } else if (DioBundleUtil.isDioUri(uri)) {
            InputStream inputStream = null;
            try {
                inputStream = DioBundleUtil.getDioFile(uri).getInputStream();
                drawable = Drawable.createFromStream(inputStream, uri.toString());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IOUtil.closeQuietly(inputStream);
            }
        } else if (TextUtils.equals(uri.getScheme(), "file")) {
            InputStream is = null;
            try {
                is = Privacy.createContentResolver(getContext(), sceneToken).openInputStream(uri);
                drawable = Drawable.createFromStream(is, uri.toString());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return drawable;
    }

    /**
     * A failed load keeps the old release image. A new one shows at once only while releasing;
     * otherwise a shows it on the next switch to releasing.
     */
    public void setReleaseImage(String str, String sceneToken) {
        Drawable drawable = loadDrawable(str, sceneToken);
        if (drawable != null) {
            releaseDrawable = drawable;
            releaseDrawableHeight = releaseDrawable.getIntrinsicHeight();
            if (state == stateReleasing) {
                pullImageView.setImageDrawable(releaseDrawable);
                setPullImageHeight(releaseDrawableHeight);
            }
        }
    }

    public void setRefreshingImage(String str, String sceneToken) {
        Drawable drawable = loadDrawable(str, sceneToken);
        if (drawable != null) {
            refreshingDrawable = drawable;
            refreshingImageView.setImageDrawable(drawable);
        }
    }

    /**
     * One drawable replaces both the idle and the release image. While releasing it shows at its
     * intrinsic height; otherwise it is shown and re-measured, which also moves pullThreshold.
     */
    public void setIdleImage(String str, String sceneToken) {
        Drawable drawable = loadDrawable(str, sceneToken);
        if (drawable != null) {
            defaultPullDrawable = drawable;
            releaseDrawable = drawable;
            releaseDrawableHeight = releaseDrawable.getIntrinsicHeight();
            if (state == stateReleasing) {
                pullImageView.setImageDrawable(releaseDrawable);
                setPullImageHeight(releaseDrawableHeight);
            } else {
                pullImageView.setImageDrawable(drawable);
                measurePullImage();
            }
        }
    }

    @Override
    public void setFrameImageBackground(Drawable background) {
        refreshingImageView.setImageDrawable(background);
    }

    @Override
    public void setFrameImageVisibility(int visibility) {
        // Any value other than VISIBLE, GONE included, clears the flag c checks before showing the
        // refreshing image.
        if (View.VISIBLE == visibility) {
            frameImageVisible = true;
        } else {
            frameImageVisible = false;
        }
        refreshingImageView.setVisibility(visibility);
    }

    @Override
    public void setPullImageDrawable(Drawable drawable) {
        if (null != drawable) {
            customPullImage = true;
            pullImageView.setImageDrawable(drawable);
        }
    }

    @Override
    public void setPullImageVisibility(int visibility) {
        // Any value other than VISIBLE clears the flag that a, c and e check before touching the
        // pull image.
        if (View.VISIBLE == visibility) {
            pullImageVisible = true;
        } else {
            pullImageVisible = false;
        }
        pullImageView.setVisibility(visibility);
    }

    public void setTipVisible(boolean visible) {
        if (visible) {
            tipTextView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the tip's space in the layout.
            tipTextView.setVisibility(View.INVISIBLE);
        }
    }

    private int getLoadingViewHeight() {
        return (int) PixelUtil.l(loadingHeightDp);
    }

    private int getLoadingViewWidth() {
        return (int) PixelUtil.l(loadingWidthDp);
    }
}
