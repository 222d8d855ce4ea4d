/*
 * Turns one image string into a resolved source by classifying it once, during construction
 * through create. Scheme-less names become drawable resources, data URIs become decoded bytes,
 * strings KnbCompatUtils accepts become converted URIs, file URIs become URIs or fall back to a
 * drawable of the same base name, and any other scheme becomes a URI. After that the source type
 * and its matching field never change; the remaining fields are display options read and written
 * through IImageSource.
 */
package com.sankuai.saas.foundation.media.model;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.sankuai.saas.common.util.drawable.DrawableIdHelper;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.media.enumeration.ImageDiskCacheStrategy;
import com.sankuai.saas.foundation.media.enumeration.ImageSourceType;
import com.sankuai.saas.foundation.media.utils.KnbCompatUtils;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageSource implements IImageSource {
    private byte[] sourceBytes;
    private Drawable errorDrawable;
    private Drawable placeholderDrawable;
    /**
     * Stays UNKNOWN when init finds no match, in which case sourceUri, sourceBytes and sourceResId
     * all keep their defaults.
     */
    private int sourceType = ImageSourceType.UNKNOWN;
    private int diskCacheStrategy;
    private int errorResId = 0;
    private int placeholderResId = 0;
    private int sourceResId = 0;
    private double height = 0.0;
    private double width = 0.0;
    private boolean skipMemoryCache;
    private boolean useFade = false;
    private final String originalSource;
    private Uri sourceUri;

    /**
     * 匹配 data:image/xxx;base64,xxx 形式的内联图片，分组1为base64数据
     */
    private static final Pattern BASE64_PATTERN = Pattern.compile("data:image/[\\*a-z]+;base64,([a-zA-Z0-9\\+/=]+)");

    private ImageSource(String originalSource) {
        // 默认启动缓存
        this.diskCacheStrategy = ImageDiskCacheStrategy.SOURCE;
        // Assigned before init runs, because every branch of init reads originalSource.
        this.originalSource = originalSource;
        init();
    }

    private void init() {
        // 1. 是否是Uri
        Uri uri = parseToUri(originalSource);
        // A string without a scheme, such as ic_logo, or one whose parsing failed, is looked up as
        // a drawable name; a zero id leaves the type UNKNOWN.
        if (uri == null || TextUtils.isEmpty(uri.getScheme())) {
            // 2. Drawable
            int resId = DrawableIdHelper.getInstance().getDrawableId(originalSource);
            if (resId != 0) {
                this.sourceType = ImageSourceType.RESOURCE;
                this.sourceResId = resId;
            }
            // Needed because uri may be null here, and every check below calls uri.getScheme().
            return;
        }
        // 3. Base64
        if (TextUtils.equals(uri.getScheme(), "data")) {
            // matches() needs the whole string to fit: data:image/jpeg;base64,... passes, while
            // data:image/svg+xml;base64,..., an uppercase subtype or trailing whitespace leave the
            // type UNKNOWN.
            Matcher matcher = BASE64_PATTERN.matcher(originalSource);
            if (matcher.matches()) {
                String base64Data = matcher.group(1);
                if (!TextUtils.isEmpty(base64Data)) {
                    this.sourceType = ImageSourceType.BYTES;
                    // An IllegalArgumentException from Base64.decode on bad padding is not caught
                    // here and propagates out of create.
                    this.sourceBytes = Base64.decode(base64Data, Base64.DEFAULT);
                }
            }
            // Every data URI stops here, matched or not, so it never reaches the generic URI
            // branch.
            return;
        }
        // 4. KNB
        if (KnbCompatUtils.isValid(originalSource)) {
            Uri knbUri = KnbCompatUtils.makeKnbMediaToUri(originalSource);
            if (knbUri != null) {
                this.sourceType = ImageSourceType.URI;
                this.sourceUri = knbUri;
            }
            return;
        }

        // 5. local image
        if (TextUtils.equals(uri.getScheme(), "file")) {
            String filePath = originalSource.length() > 7 ? originalSource.substring(7) : null;
            File file = TextUtils.isEmpty(filePath) ? null : new File(filePath);
            boolean noSuchFile = file != null && !file.exists();
            if (noSuchFile) {
                String fileName = file.getName();
                int lastDotIndex = fileName.lastIndexOf(".");
                if (lastDotIndex != -1) {
                    fileName = fileName.substring(0, lastDotIndex);
                }
                int resId = DrawableIdHelper.getInstance().getDrawableId(fileName);
                if (resId != 0) {
                    this.sourceType = ImageSourceType.RESOURCE;
                    this.sourceResId = resId;
                }
            } else {
                this.sourceType = ImageSourceType.URI;
                this.sourceUri = uri;
            }
        } else {
            // 6. http / https / content
            this.sourceType = ImageSourceType.URI;
            this.sourceUri = uri;
        }
    }

    /**
     * Any exception from Uri.parse is logged and turned into null, which init treats like a string
     * without a scheme.
     */
    private static Uri parseToUri(String text) {
        Uri uri = null;
        try {
            uri = Uri.parse(text);
        } catch (Exception e) {
            SaLogger.errorWithThrowable("ImageSource", "parseToUri exception", e);
        }
        return uri;
    }

    /**
     * 创建图片对象
     *
     */
    public static ImageSource create(String originalSource) {
        return new ImageSource(originalSource);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getDiskCacheStrategy() {
        return diskCacheStrategy;
    }

    /**
     * {@inheritDoc}
     */
    @Nullable
    @Override
    public Drawable getErrorDrawable() {
        return errorDrawable;
    }

    /**
     * {@inheritDoc}
     */
    @DrawableRes
    @Override
    public int getErrorResId() {
        return errorResId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double getHeight() {
        return height;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getOriginalSource() {
        return originalSource;
    }

    /**
     * {@inheritDoc}
     */
    @Nullable
    @Override
    public Drawable getPlaceholderDrawable() {
        return placeholderDrawable;
    }

    /**
     * {@inheritDoc}
     */
    @DrawableRes
    @Override
    public int getPlaceholderResId() {
        return placeholderResId;
    }

    /**
     * {@inheritDoc}
     */
    @Nullable
    @Override
    public byte[] getSourceBytes() {
        // Returns the decoded array itself, not a copy, so a caller's changes show through this
        // source.
        return sourceBytes;
    }

    /**
     * {@inheritDoc}
     */
    @DrawableRes
    @Override
    public int getSourceResId() {
        return sourceResId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getSourceType() {
        return sourceType;
    }

    /**
     * {@inheritDoc}
     */
    @Nullable
    @Override
    public Uri getSourceUri() {
        return sourceUri;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double getWidth() {
        return width;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isSkipMemoryCache() {
        return skipMemoryCache;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isUseFade() {
        return this.useFade;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDiskCacheStrategy(int diskCacheStrategy) {
        // The value is not checked against the ImageDiskCacheStrategy codes; it replaces the
        // SOURCE default set by the constructor.
        this.diskCacheStrategy = diskCacheStrategy;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setErrorDrawable(Drawable errorDrawable) {
        this.errorDrawable = errorDrawable;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setErrorResId(@DrawableRes int errorResId) {
        this.errorResId = errorResId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setHeight(double height) {
        this.height = height;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setPlaceholderDrawable(Drawable placeholderDrawable) {
        this.placeholderDrawable = placeholderDrawable;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setPlaceholderResId(@DrawableRes int placeholderResId) {
        this.placeholderResId = placeholderResId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setSkipMemoryCache(boolean skipMemoryCache) {
        this.skipMemoryCache = skipMemoryCache;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setUseFade(boolean useFade) {
        this.useFade = useFade;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setWidth(double width) {
        this.width = width;
    }

}
