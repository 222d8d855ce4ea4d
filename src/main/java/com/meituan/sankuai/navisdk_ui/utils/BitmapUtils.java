/*
 * Builds map-marker bitmap descriptors and handles the bitmaps behind them. Some descriptors come
 * straight from named images served by NaviImageLoader. Others come from layouts that are
 * inflated, filled with text or images, and turned into descriptors with fromView. There is also
 * an empty bitmap of a given size. Smaller helpers load, copy, transform and JPEG-encode bitmaps,
 * and screen out recycled ones. The only shared state is a static cache for the end-text icon.
 */
package com.meituan.sankuai.navisdk_ui.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IntDef;

import com.meituan.sankuai.navisdk.imageLoader.NaviImageLoader;
import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.meituan.sankuai.navisdk.place.ui.StrokeTextView;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptorFactory;

import java.io.ByteArrayOutputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class BitmapUtils {
    public static final int MARGIN_CENTER = 0;
    public static final int MARGIN_LEFT = 1;
    public static final int MARGIN_RIGHT = 2;
    public static final int MARGIN_TOP = 3;
    /**
     * Filled on the first successful getEndTextIcon call and returned by every later call,
     * whatever context is then passed.
     */
    private static BitmapDescriptor endTextDescriptor;

    /**
     * Limits the type argument of createTitleMarkerIcon to the four MARGIN_ constants at compile
     * time; it is kept only in source.
     */
    @IntDef({MARGIN_CENTER, MARGIN_LEFT, MARGIN_RIGHT, MARGIN_TOP})
    @Retention(RetentionPolicy.SOURCE)
    public @interface BitmapMarginType {
    }

    /**
     * A new bitmap starts fully transparent, so the descriptor takes up width by height pixels and
     * draws nothing. ARGB_4444 uses half the memory of ARGB_8888. Both sizes must be positive or
     * createBitmap throws.
     */
    public static BitmapDescriptor createBlankDescriptor(int width, int height) {
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * 终点文字图标,首次加载后缓存
     */
    public static BitmapDescriptor getEndTextIcon(Context context) {
        // Once cached, the icon is returned even when context is null; a null context only blocks
        // the first load.
        if (endTextDescriptor != null) return endTextDescriptor;
        if (context == null) return null;
        Bitmap endDrawable = NaviImageLoader.getBitmap("mtnv_navi_poi_end_text");
        endTextDescriptor = BitmapDescriptorFactory.fromBitmap(endDrawable);
        return endTextDescriptor;
    }

    /**
     * 生成纯文本地图图标
     *
     * @param context 安卓上下文
     * @param text    文本
     */
    public static BitmapDescriptor createTextMarkerIcon(Context context, String text) {
        if (context == null) return null;
        // Null or empty text yields no icon rather than an empty bubble.
        if (TextUtils.isEmpty(text)) return null;
        final View view = View.inflate(context, ResourceProxy.LayoutId.mtnv_map_text_marker_icon, null);
        final StrokeTextView tv = view.findViewById(ResourceProxy.ViewId.name);
        tv.setMaxWidth(PhoneUtils.getTextMarkerMaxWidth(context));
        // wrapText splits the label onto at most two lines, for example an eight-character name
        // becomes two lines of four.
        tv.setText(TextFormat.wrapText(text));
        return BitmapDescriptorFactory.fromView(view);
    }

    /**
     * 用fixedText做title
     */
    public static BitmapDescriptor createTitleMarkerIcon(Context context, String fixedText, int textColor,
                                                         int padding1, @BitmapMarginType int type, int padding2,
                                                         int smallMaxWidth) {
        if (context == null) {
            return null;
        }
        if (TextUtils.isEmpty(fixedText)) return null;
        final View view = View.inflate(context, ResourceProxy.LayoutId.mtnv_map_text_marker_title, null);
        final StrokeTextView tv = view.findViewById(ResourceProxy.ViewId.name);
        // Zero means keep the layout's own colour, so a fully transparent black cannot be chosen
        // here.
        if (textColor != 0)
            tv.setTextColor(textColor);
        // The cast assumes the text view's parent in this layout is a LinearLayout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tv.getLayoutParams();
        // Only MARGIN_TOP uses padding1 as a top margin. LEFT and RIGHT use padding1 as the
        // matching side margin and padding2 as the bottom margin, and also align the text to that
        // side. CENTER and unknown values ignore both paddings.
        switch (type) {
            case MARGIN_TOP:
                lp.topMargin = padding1;
                tv.setGravity(Gravity.CENTER);
                break;
            case MARGIN_LEFT:
                tv.setGravity(Gravity.LEFT);
                lp.leftMargin = padding1;
                lp.bottomMargin = padding2;
                break;
            case MARGIN_RIGHT:
                tv.setGravity(Gravity.RIGHT);
                lp.rightMargin = padding1;
                lp.bottomMargin = padding2;
                break;
            case MARGIN_CENTER:
                tv.setGravity(Gravity.CENTER);
                break;
            default:
                break;
        }
        // The edited params are set again so the margin changes take effect for the measure done
        // by fromView.
        tv.setLayoutParams(lp);
        // smallMaxWidth is in dp; for example 100 becomes 300 px at a density of 3.
        tv.setMaxWidth(PhoneUtils.dp2px(smallMaxWidth));
        tv.setText(fixedText);
        return BitmapDescriptorFactory.fromView(view);
    }

    public static BitmapDescriptor createPoiMarkerIcon(Context context, String iconName, String poiTitle, float size) {
        if (context == null) {
            return null;
        }
        final View view = View.inflate(context, ResourceProxy.LayoutId.mtnv_poi_marker_icon, null);
        final TextView tvTitle = view.findViewById(ResourceProxy.ViewId.mtnv_tv_title);
        // A size of zero or less keeps the layout's text size; otherwise it is applied in sp, the
        // TextView default unit.
        if (size > 0) {
            tvTitle.setTextSize(size);
        }
        tvTitle.setText(poiTitle);
        final ImageView bgImageView = view.findViewById(ResourceProxy.ViewId.mtnv_img_bg);
        final Bitmap bitmap = NaviImageLoader.getBitmap(iconName);
        bgImageView.setImageBitmap(bitmap);
        return BitmapDescriptorFactory.fromView(view);
    }

    /**
     * 加载资源图片为Bitmap
     */
    public static Bitmap loadResourceBitmap(Context context, int resourceId) {
        Bitmap bitmap;
        if (context == null) return null;
        // On newer API levels the drawable is drawn onto an ARGB_8888 canvas at its intrinsic
        // size, which also handles drawables that BitmapFactory cannot decode. Older levels decode
        // the resource directly.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            Drawable drawable = context.getDrawable(resourceId);
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        } else {
            //noinspection deprecation
            bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        }
        return bitmap;
    }

    public static Bitmap loadMutableBitmap(Context context, final String resName) {
        final Bitmap bitmap = loadBitmap(context, resName);
        if (bitmap == null) return null;
        // Returns a new mutable copy, so drawing on the result leaves the loader's bitmap
        // untouched.
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    public static BitmapDescriptor createDescriptor(Context context, final String resName) {
        // A null context passes a null bitmap through to the factory.
        return BitmapDescriptorFactory.fromBitmap(loadBitmap(context, resName));
    }

    public static Bitmap loadBitmap(Context context, final String resName) {
        if (context == null) return null;
        return NaviImageLoader.getBitmap(resName);
    }

    /**
     * Keeps the list's size and order: recycled or null entries become null in the same slot, so
     * indices still match the input.
     */
    public static List<Bitmap> validateBitmaps(List<Bitmap> startUp) {
        if (startUp == null) return null;
        final List<Bitmap> res = new ArrayList<>();
        for (int i = 0; i < startUp.size(); i++) {
            res.add(checkRecycled(startUp.get(i)));
        }
        return res;
    }

    public static Bitmap checkRecycled(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        if (bitmap.isRecycled()) {
            return null;
        }
        return bitmap;
    }

    public static byte[] toJpegBytes(Bitmap bitmap) {
        final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        // Quality 100 gives the least JPEG loss; JPEG has no alpha channel, so transparency is
        // lost.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteStream);
        return byteStream.toByteArray();
    }

    public static Bitmap transformBitmap(Bitmap src, Matrix matrix) {
        if (src == null) return null;
        // Applies the matrix to the whole source with filtering on; the output size is the
        // matrix-mapped bounds, for example a 90° rotation of 40×20 gives 20×40.
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }
}
