/*
 * Draws an inline image inside Android text, either a drawable found by resource name or a bitmap
 * fetched by URL. The URL constructor first looks in the image cache and, if nothing is there,
 * starts a network download. The download callbacks set loadState and ask the weakly held
 * TextUpdateListener to redraw. getSize reserves height pixels above the baseline and width pixels
 * across. getDrawable picks the bitmap or a placeholder and sizes it, and draw shifts it by
 * descentOffset and the verticalAlign rule before painting.
 */
package com.dianping.richtext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;
import android.util.Log;

import com.dianping.imagemanager.DPImageView;
import com.dianping.imagemanager.base.DPImageEnvironment;
import com.dianping.imagemanager.utils.downloadphoto.BaseImageRequest;
import com.dianping.imagemanager.utils.downloadphoto.DPImageDownloader;
import com.dianping.imagemanager.utils.downloadphoto.DownloadContent;
import com.dianping.imagemanager.utils.downloadphoto.ImageDownloadListener;
import com.dianping.imagemanager.utils.downloadphoto.NetworkImageRequest;

import java.lang.ref.WeakReference;

public class DPImageSpan extends DynamicDrawableSpan {
    public static final int TYPE_IMAGE = 1;
    public static final String RESOURCE_TYPE = "drawable";
    public static final int MODE_TOP = 0;
    public static final int MODE_CENTER = 1;
    public static final int MODE_BOTTOM = 2;

    // 0 - not loaded yet, 1 - loaded, 2 - failed
    private int loadState;
    private Bitmap bitmap;
    private int width;
    private int height;
    private int lineHeight;
    private int verticalAlign;
    private Drawable placeholderLoading;
    private Drawable placeholderError;
    private String url;
    private String resourceName;

    /**
     * Held weakly so that a span kept in text does not keep its listener alive; once the listener
     * is collected, get() returns null and notifyUpdate does nothing.
     */
    private WeakReference<TextUpdateListener> listenerRef;

    private Context context;
    /**
     * Set to 1 by the URL constructor and 0 by the resource constructor; compared against
     * TYPE_IMAGE to choose between loadState and a resource lookup.
     */
    private int fromUrl = 0;

    /**
     * Pixel shift added to the vertical draw position, proportional to height; computed by
     * updateScale in both constructors before draw can use it.
     */
    private int descentOffset;
    /**
     * These mirror MODE_TOP, MODE_CENTER and MODE_BOTTOM; draw compares verticalAlign against
     * them.
     */
    private final int alignTop = MODE_TOP;
    private final int alignCenter = MODE_CENTER;
    private final int alignBottom = MODE_BOTTOM;

    private final DPImageDownloader downloader = DPImageDownloader.getInstance();

    public DPImageSpan(Context context, String url, int width, int height, int lineHeight, int verticalAlign, TextUpdateListener listener) {
        this.context = context;
        this.fromUrl = 1;

        this.url = url;
        this.width = width;
        this.height = height;
        this.lineHeight = lineHeight;
        this.verticalAlign = verticalAlign;

        listenerRef = new WeakReference<>(listener);

        updateScale();

        placeholderLoading = this.context.getResources().getDrawable(R.drawable.placeholder_loading);
        placeholderError = this.context.getResources().getDrawable(R.drawable.placeholder_error);

        DPImageEnvironment.getInstance().init(context);

        NetworkImageRequest.Builder builder = new NetworkImageRequest.Builder(url);
        builder.setCacheType(DPImageView.CacheType.HALF_MONTH.getValue());
        builder.setRequestType(0);
        builder.setCacheOnly(true);
        // Cache-only lookup that returns what is already stored without going to the network.
        DownloadContent cache = downloader.getCachedContent(builder.build());

        // A cached Bitmap marks the span loaded at once and no download starts; any other result
        // starts a download right away.
        if ((listenerRef == null) || ((cache != null) && (cache.getImage() instanceof Bitmap))) {
             if ((cache != null)  && (cache.getImage() instanceof Bitmap)) {
                loadState = 1;
                bitmap = (Bitmap) cache.getImage();
            }
        } else {
            startDownload();
        }
    }

    /**
     * @param context
     * @param resourceName
     * @param width display width
     * @param height display height
     * @param lineHeight lineHeight
     * @param verticalAlign 0 - alignTop, 1 - alignCenter, 2 - alignBottom
     */
    public DPImageSpan(Context context, String resourceName, int width, int height, int lineHeight, int verticalAlign) {
        this.context = context;
        this.fromUrl = 0;

        this.resourceName = resourceName;
        this.width = width;
        this.height = height;
        this.lineHeight = lineHeight;
        this.verticalAlign = verticalAlign;

        updateScale();

        placeholderLoading = this.context.getResources().getDrawable(R.drawable.placeholder_loading);
        placeholderError = this.context.getResources().getDrawable(R.drawable.placeholder_error);
    }

    /**
     * Fetches url and records the outcome in loadState: 1 only when the content holds a Bitmap, 2
     * for a non-Bitmap result, a cancel or a failure. Every ending notifies the listener so the
     * text can redraw with the new drawable.
     */
    private void startDownload() {
        NetworkImageRequest r = new NetworkImageRequest.Builder(url).build();
        downloader.download(r, new ImageDownloadListener() {
            @Override
            public void onDownloadStarted(BaseImageRequest request) {

            }

            @Override
            public void onDownloadSucceed(BaseImageRequest request, DownloadContent content) {
                if ((content != null) && (content.getImage() instanceof Bitmap)) {
                    loadState = 1;
                    bitmap = (Bitmap) content.getImage();
                } else {
                    loadState = 2;
                }
                notifyUpdate(listenerRef.get());
            }

            @Override
            public void onDownloadProgress(BaseImageRequest request, int downloaded, int total) {

            }

            @Override
            public void onDownloadCanceled(BaseImageRequest request) {
                loadState = 2;
                notifyUpdate(listenerRef.get());
            }

            @Override
            public void onDownloadFailed(BaseImageRequest request, DownloadContent content) {
                loadState = 2;
                notifyUpdate(listenerRef.get());
            }
        });
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        canvas.save();
        // y is the baseline and the bounds bottom equals height, so this puts the image top height
        // pixels above the baseline, moved down by descentOffset. With lineHeight 0 no alignment
        // shift applies. Example: y 40, height 20 and descentOffset 4 give 24; with lineHeight 30,
        // center subtracts ceil(10/2)=5 for 19, and bottom subtracts 10 for 14.
        int transY = y - b.getBounds().bottom + descentOffset;
        if(lineHeight != 0) {
            if(verticalAlign == alignCenter) {
                transY -= Math.ceil((lineHeight - height)/2.0f);
            }else if (verticalAlign == alignBottom) {
                transY -= (lineHeight - height);
            }
        }
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

    /**
     * Replaces the weak listener; a URL span still in state 0 starts a download here as well.
     */
    public void setUpdateListener(TextUpdateListener listener) {
        listenerRef = new WeakReference<>(listener);
        if (fromUrl == TYPE_IMAGE && loadState == 0) {
            startDownload();
        }
    }

    @Override
    public Drawable getDrawable() {
        // URL spans map loadState to the bitmap, the loading placeholder or the error placeholder;
        // a loaded span wraps the bitmap in a new BitmapDrawable on each call.
        Drawable drawable = null;

        if (fromUrl == TYPE_IMAGE) {
            if (loadState == 1) {
                drawable = new BitmapDrawable(context.getResources(), bitmap);
            } else if (loadState == 0) {
                drawable = placeholderLoading;
            } else {
                drawable = placeholderError;
            }
        } else {
            try {
                // getIdentifier returns 0 for an unknown name and getDrawable(0) throws, so a
                // missing resource lands in the catch and shows the error placeholder.
                drawable = context.getResources().getDrawable(context.getResources().getIdentifier(resourceName, RESOURCE_TYPE, context.getPackageName()));
            }catch (Exception e) {
                drawable = placeholderError;
                Log.e("sms", "Unable to find resource: "+resourceName);
            }
        }

        if (drawable != null) {
            // Bounds are set on whichever drawable was picked, the shared placeholders included,
            // so draw can rely on the bounds bottom equalling height.
            drawable.setBounds(0, 0, width, height);
        } else {
            drawable = placeholderError;
        }

        return drawable;
    }

    /**
     * Sets ascent and top to -height and descent and bottom to 0, so the line makes room for
     * exactly height pixels above the baseline and none below; the returned advance is width.
     */
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if(fm != null) {
            fm.ascent = -height;
            fm.top = fm.ascent;
            fm.bottom = 0;
            fm.descent = 0;
        }
        return width;
    }

    private void notifyUpdate(TextUpdateListener listener) {
        if (listener != null) {
            listener.update();
        }
    }

    /**
     * Scales the reference descent by height relative to the reference height from RichTextUtils;
     * draw adds the result to the image's vertical position.
     */
    public void updateScale() {
        descentOffset = (int) (height / RichTextUtils.referenceHeight * RichTextUtils.referenceDescent);
    }
}
