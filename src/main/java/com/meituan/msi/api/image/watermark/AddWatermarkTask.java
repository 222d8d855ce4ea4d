/*
 * Turns an image at a container path into a watermarked JPEG in the cache. addWatermarkToImage
 * checks spanCount, resolves and decodes the file, calls createWatermarkBitmap, writes the result
 * and reports through MsiContext onSuccess or onError. createWatermarkBitmap scales the image to
 * the display width and places it in an inflated layout that overlays a tiled text watermark and a
 * bottom panel of icon and description rows. It then renders that layout into a new bitmap.
 * layoutWatermarkItems builds the panel and returns its height, which sets the strip of the image
 * blurred behind it.
 */
package com.meituan.msi.api.image.watermark;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.msi.R;
import com.meituan.msi.api.Error;
import com.meituan.msi.api.image.WaterMaskParam;
import com.meituan.msi.api.image.WaterMaskResponse;
import com.meituan.msi.bean.MsiContext;
import com.meituan.msi.log.ApiLog;
import com.meituan.msi.provider.ContainerFileProvider;
import com.meituan.msi.util.ColorUtil;
import com.meituan.msi.util.DisplayUtil;
import com.meituan.msi.util.ImageUtil;
import com.meituan.msi.util.file.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * 图片加水印任务
 */

public class AddWatermarkTask{


    /**
     * These levels double as the second Error code: 5 bad spanCount, 1 path not resolved, 2 decode
     * failed, 3 rendering failed, 4 saved file not found (3 and 4 are passed as literals).
     */
    public static final int LEVEL_1 = 1;
    public static final int LEVEL_2 = 2;
    public static final int LEVEL_3 = 3;
    public static final int LEVEL_4 = 4;
    public static final int LEVEL_5 = 5;

    //添加全局水印文本
    private void applyWatermarkText(View globalWaterMark, String watermarkText) {
        // Empty or null text hides the global watermark view; otherwise its background tiles the
        // text using the default config values.
        if (TextUtils.isEmpty(watermarkText)) {
            globalWaterMark.setVisibility(View.GONE);
        } else {
            WaterMarkConfig config = new WaterMarkConfig.Builder().setText(watermarkText).build();
            globalWaterMark.setBackground(new WatermarkDrawable(config));
        }
    }


    private void addViewWithBottomMargin(LinearLayout watermarkContainer, View v, int bottomMargin) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = bottomMargin;
        watermarkContainer.addView(v, params);
    }

    /**
     * Removes entries with an empty desc from the caller's list in place, then adds one row per
     * item or pair of items to watermarkContainer. Returns 0 for a null or fully emptied list,
     * which tells the caller to skip the panel background; otherwise returns the panel's natural
     * height.
     */
    private int layoutWatermarkItems(Context context, final int curWidth, LinearLayout watermarkContainer, List<WatermarkInfo> watermarkInfos, boolean isDarkTheme, int spanCount) {

        if (watermarkInfos == null) {
            return 0;
        }

        // remove watermarkInfos if no desc。
        for (Iterator<WatermarkInfo> iterator = watermarkInfos.iterator(); iterator.hasNext(); ) {
            if (TextUtils.isEmpty(iterator.next().desc)) {
                iterator.remove();
            }
        }

        if (watermarkInfos.isEmpty()) {
            return 0;
        }

        int hMargin = DisplayUtil.dpToPxTruncated(16);
        int bottomMargin = DisplayUtil.dpToPxTruncated(10);
        int horizontalMargin = DisplayUtil.dpToPxTruncated(12);
        int columnSize = hMargin * 2;
        // Half of the width left after both outer margins and the gap; e.g. if they come to 48 and
        // 36 px, a 1080 px image gives (1080 - 96 - 36) / 2 = 474 px per column.
        int itemWidth = (curWidth - columnSize - horizontalMargin) / 2;
        boolean columnLayout = spanCount == 2;
        int curPosition = 0;
        while (curPosition < watermarkInfos.size()) {
            View v = createWatermarkItemView(context, watermarkInfos.get(curPosition), isDarkTheme);
            int curItemWidth = measureWidth(v);
            // In two-column mode an item shares a row with the next one only when both fit in
            // itemWidth. Otherwise it gets a full-width row and the next item is tried again on
            // the following pass.
            if (columnLayout && curItemWidth <= itemWidth && curPosition + 1 < watermarkInfos.size()) {
                View next = createWatermarkItemView(context, watermarkInfos.get(curPosition + 1), isDarkTheme);
                int nextItemWidth = measureWidth(next);
                if (nextItemWidth <= itemWidth) {
                    LinearLayout columnContainer = new LinearLayout(context);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                    columnContainer.addView(v, params);
                    // Spacer between the two columns, horizontalMargin wide.
                    columnContainer.addView(new View(context), new LinearLayout.LayoutParams(horizontalMargin, 5));
                    columnContainer.addView(next, params);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.bottomMargin = bottomMargin;
                    watermarkContainer.addView(columnContainer, lp);
                    // Skips the partner just placed; together with the increment below, the
                    // position advances by two.
                    curPosition++;
                }  else {
                    addViewWithBottomMargin(watermarkContainer, v, bottomMargin);
                }
            } else {
                addViewWithBottomMargin(watermarkContainer, v, bottomMargin);
            }
            curPosition++;
        }

        return measureHeight(watermarkContainer);
    }

    private View createWatermarkItemView(Context context, WatermarkInfo watermarkInfo, boolean isDarkTheme) {
        View item = View.inflate(context, R.layout.watermark_item, null);
        ImageView iconView = item.findViewById(R.id.watermark_icon);
        TextView descView = item.findViewById(R.id.watermark_desc);

        // Dark style tints icons and text white, any other style black.
        int color = isDarkTheme ? 0xFFFFFFFF : 0xFF000000;

        // An icon that fails to decode is hidden, so the row shows only its text.
        Bitmap bitmap = ImageUtil.decodeBitmap(watermarkInfo.icon);
        if (bitmap != null) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageBitmap(bitmap);
            iconView.setColorFilter(color);
        } else {
            iconView.setVisibility(View.GONE);
        }

        descView.setText(watermarkInfo.desc);
        descView.setTextColor(color);
        return item;
    }

    /**
     * UNSPECIFIED in both directions lets the view report its natural size regardless of any
     * parent.
     */
    private int measureHeight(View watermarkContainer) {
        int widthMeasureSpec;
        int heightMeasureSpec = widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        watermarkContainer.measure(widthMeasureSpec, heightMeasureSpec);
        return watermarkContainer.getMeasuredHeight();
    }

    private int measureWidth(View watermarkContainer) {
        int widthMeasureSpec;
        int heightMeasureSpec = widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        watermarkContainer.measure(widthMeasureSpec, heightMeasureSpec);
        return watermarkContainer.getMeasuredWidth();
    }

    //创建水印图片bitmap
    private Bitmap createWatermarkBitmap(Context context, Bitmap imgBitmap, WaterMaskParam waterMaskParam) {
        // Text tiled over the whole image by the global watermark view.
        String objectKey = waterMaskParam.watermarkText;//水印文字
        List<WatermarkInfo> watermarkInfos = waterMaskParam.watermarkInfoArray;
        try {
            int bitmapWidth = imgBitmap.getWidth();
            int bitmapHeight = imgBitmap.getHeight();
            // Scale factor that makes the image as wide as the display, applied to both axes to
            // keep the aspect ratio; e.g. a 540x720 image on a 1080 px display scales by 2.0 to
            // 1080x1440.
            float scaleW = (float) DisplayUtil.getDisplayWidth(context) / bitmapWidth;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleW, scaleW);
            imgBitmap = Bitmap.createBitmap(imgBitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
            bitmapWidth = imgBitmap.getWidth();
            bitmapHeight = imgBitmap.getHeight();
            View container = View.inflate(context, R.layout.watermark_layout, null);
            ImageView backgroundView = container.findViewById(R.id.watermark_bg);
            backgroundView.setImageBitmap(imgBitmap);
            LinearLayout watermarkContainer = container.findViewById(R.id.watermark_container);
            View globalWaterMark = container.findViewById(R.id.global_watermark);
            boolean isDarkTheme = TextUtils.equals(waterMaskParam.style, "dark");
            // Uses the scaled width, so column widths match the rendered output.
            int watermarkHeight = layoutWatermarkItems(context, bitmapWidth, watermarkContainer, watermarkInfos, isDarkTheme, waterMaskParam.spanCount);
            // A zero height means no items, so the panel gets no background.
            if (watermarkHeight != 0) {
                int bgColor = ColorUtil.parseColorOrZero(isDarkTheme ? "#33000000" : "#E6FFFFFF");
                if (waterMaskParam.blurMode) {
                    // Blurs the bottom strip of the scaled image exactly as tall as the panel,
                    // e.g. rows 1240 to 1439 for a 200 px panel on a 1440 px image. A panel taller
                    // than the image makes createBitmap throw, which the catch turns into null.
                    Bitmap blurred = ImageUtil.blurBitmap(context, Bitmap.createBitmap(imgBitmap, 0, bitmapHeight - watermarkHeight, bitmapWidth, watermarkHeight), 6);
                    watermarkContainer.setBackground(new BlurWhiteBackgroundDrawable(blurred, bgColor));
                } else {
                    watermarkContainer.setBackground(new ColorDrawable(bgColor));
                }
            }
            //添加水印文字
            applyWatermarkText(globalWaterMark, objectKey);
            //给布局文件指定一个大小
            container.measure(View.MeasureSpec.makeMeasureSpec(bitmapWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(bitmapHeight, View.MeasureSpec.EXACTLY));
            // Measuring with EXACTLY forces the layout to the scaled bitmap's size, so the output
            // has the same dimensions.
            if (container.getMeasuredHeight() > 0 && container.getMeasuredWidth() > 0) {
                //加载布局
                container.layout(0, 0, container.getMeasuredWidth(), container.getMeasuredHeight());
                //定义一个输出bitmap,并且加载水印内容（和显示大小一致）
                Bitmap returnBitmap = Bitmap.createBitmap(container.getMeasuredWidth(), container.getMeasuredHeight(), Bitmap.Config.RGB_565);
                Canvas bitmapCanvas = new Canvas(returnBitmap);
                container.draw(bitmapCanvas);
                return returnBitmap;
            }
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * Entry point. Every failure ends in onError with a stage code, and only a readable saved file
     * ends in onSuccess.
     */
    public void addWatermarkToImage(MsiContext mMsiContext, WaterMaskParam mWaterMaskParam) {
        String result = "";
        Bitmap imgBitmap = null;

        // Only 1 (one item per row) or 2 (two columns) is accepted.
        if (mWaterMaskParam.spanCount < LEVEL_1 || mWaterMaskParam.spanCount > LEVEL_2) {
            result = "spanCount只能是1或者2";
            mMsiContext.onError(result, new Error(2, LEVEL_5));
            return;
        }
        ContainerFileProvider mFileProvider = mMsiContext.getFileProvider();
        // The resolved value is used as the local path to decode; an empty result means the src
        // could not be mapped.
        String real = mFileProvider.getFileExtension(mWaterMaskParam.src);
        if (TextUtils.isEmpty(real)) {
            result = String.format("路径转换错误: %s", mWaterMaskParam.src);
            mMsiContext.onError(result, new Error(2, LEVEL_1));
            return;
        }

        try {
            // Decode errors are only logged; the null bitmap that follows is reported as code 2.
            imgBitmap = BitmapFactory.decodeFile(real);
        } catch (Throwable e) {
            ApiLog.log(e.getMessage());
        }
        if (imgBitmap == null) {
            result = String.format("加载图片失败，路径: %s图片不存在", mWaterMaskParam.src);
            mMsiContext.onError(result, new Error(2, LEVEL_2));
            return;
        }
        // Without an Activity there is no context to inflate the layout, so this is reported as a
        // rendering failure.
        Activity activity = mMsiContext.getActivity();
        if (activity != null) {
            imgBitmap = createWatermarkBitmap(activity, imgBitmap, mWaterMaskParam);
        } else {
            imgBitmap = null;
        }
        if (imgBitmap != null) {
            //新生成的图片名称
            String newPhoneName = mFileProvider.getFilePath(UUID.randomUUID().toString() + ".jpg", 0);
            //写入绝对路径
            String savePath = new File(mFileProvider.getCachePath(), newPhoneName).getAbsolutePath();
            try {
                //获取文件输出流
                FileOutputStream stream = new FileOutputStream(savePath);
                //将bitmap输出指定路径
                imgBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                //bitmap释放
                imgBitmap.recycle();
                //强制将缓冲区的数据输出到指定路径
                stream.flush();
                // An IOException is only printed; a missing file then shows up as an empty content
                // and code 4.
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Logs the original and output sizes so the growth from re-encoding can be compared.
            ApiLog.log("加水印原图文件大小:" + FileUtil.getFileSize(real) +
                    ", 加水印后文件大小:" + FileUtil.getFileSize(savePath));
            //按照路径约定获取内容
            String content = mFileProvider.getFileContent(newPhoneName);
            if (!TextUtils.isEmpty(content)) {
                WaterMaskResponse response = new WaterMaskResponse();
                response.tempFilePath = content;
                mMsiContext.onSuccess(response);
            } else {
                result = "生成水印图片后，写入本地失败";
                mMsiContext.onError(result, new Error(2, 4));
            }
        } else {
            result = "生成图片水印失败";
            mMsiContext.onError(result, new Error(2, 3));
        }
    }
}
