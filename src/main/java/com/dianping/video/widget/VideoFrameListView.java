/*
 * Shows a video's duration as a horizontal strip of thumbnails in a RecyclerView and reports which
 * time offset the user has scrolled to. A load call picks a local-file or template frame provider,
 * and loadFrames builds a fresh adapter around it. The adapter shows a placeholder bitmap until
 * the provider reports a fetched frame, then rebinds that item. Scroll distance in pixels is
 * turned into a time offset using frameDuration per frameWidth pixels. Frame size, fill width and
 * placeholder bitmap are read when the adapter is built, so set them before calling a load method.
 */
package com.dianping.video.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.dianping.peacock.video.R;
import com.dianping.video.template.model.TemplateModel;
import com.dianping.video.template.utils.TemplateRenderUtils;
import com.dianping.video.util.BitmapUtil;
import com.dianping.video.util.LocalVideoFrameProvider;
import com.dianping.video.util.TemplateVideoFrameProvider;
import com.dianping.video.util.VideoFrameProvider;
import com.dianping.video.util.VideoUtils;
import com.dianping.video.util.ViewUtils;

public class VideoFrameListView extends RelativeLayout {
    public static final int STYLE_DEFAULT = 1;
    public static final int STYLE_SELECT_FRAME = 2;
    public static final int STYLE_SELECT_SEGMENT = 3;

    private static final int SOURCE_LOCAL = 1;
    private static final int SOURCE_TEMPLATE = 2;
    private NoFlingRecyclerView recyclerView;
    private FrameLinearLayoutManager layoutManager;
    private FrameListAdapter adapter;
    /**
     * -1 means no source yet; loadFrames then builds no adapter but still installs the scroll and
     * touch listeners.
     */
    private int sourceType = -1;
    private String videoPath;
    private TemplateModel templateModel;
    /**
     * Time covered by one thumbnail, in the same units as the durations and offsets passed to the
     * load methods. loadTemplateAuto keeps whatever value is already here.
     */
    private int frameDuration = 1000;
    private Bitmap holderBitmap;
    private int frameHeight;
    private int frameWidth;
    /**
     * Current time position under the start edge of the content, clamped to 0 .. videoDuration +
     * videoStartOffset in the scroll listener.
     */
    private int scrollOffset = 0;
    /**
     * Width of the transparent filler item at each end of the strip, so the first and last frames
     * can scroll up to the inner edges.
     */
    private int thumbFillWidth = 0;
    private int style = STYLE_DEFAULT;
    private OnScrollListener scrollListener;
    private OnFrameFetchListener frameFetchListener;

    public VideoFrameListView(Context context) {
        this(context, null, 0);
    }

    public VideoFrameListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoFrameListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {

        LayoutInflater.from(getContext()).inflate(R.layout.video_frame_list_view, this);

        recyclerView = (NoFlingRecyclerView) findViewById(R.id.ugc_select_frame_thumb_list);
        layoutManager = new FrameLinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // Default thumbnail size 40x55 dp; setFrameSize overrides it but only affects adapters
        // built afterwards.
        frameWidth = ViewUtils.dpToPx(getContext(), 40);
        frameHeight = ViewUtils.dpToPx(getContext(), 55);
        //固定选择器高度
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
        layoutParams.height = frameHeight;
        recyclerView.setLayoutParams(layoutParams);
        //关闭列表项动画
        recyclerView.getItemAnimator().setAddDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(0);
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * Shared by both load paths: releases the old provider, installs a new adapter, then scrolls
     * so that initOffset sits at the inner edge of the left filler.
     */
    private void loadFrames(final int initOffset, final int videoStartOffset, final int videoDuration, String token) {
        if (sourceType == SOURCE_LOCAL) {
            // Integer division drops a partial last frame: 10500 / 1000 gives 10 thumbnails, while
            // the template branch rounds the same input to 11.
            int frameCount = videoDuration / frameDuration;

            LocalVideoFrameProvider frameProvider = new LocalVideoFrameProvider(getContext(), videoPath, frameDuration, frameHeight, frameWidth, videoStartOffset, frameCount);
            // The old adapter's provider is released before being replaced, so its frame fetching
            // does not continue alongside the new one.
            if (adapter != null) {
                adapter.release();
            }
            adapter = new FrameListAdapter(frameProvider, frameCount, frameWidth, frameHeight, thumbFillWidth);
            // A recycled bitmap cannot be drawn, so in that case the adapter keeps a null
            // placeholder.
            if (holderBitmap != null && !holderBitmap.isRecycled()) {
                adapter.setHolderBitmap(holderBitmap);
            }
            recyclerView.setAdapter(adapter);
            frameProvider.setOnFetchFrameCompleteListener(new VideoFrameProvider.OnFetchFrameCompleteListener() {
                @Override
                public void onAllFramesFetched() {
                    if (frameFetchListener != null) {
                        frameFetchListener.onFetchComplete();
                    }
                }

                @Override
                public void onFrameFetchFailed(int code) {
                    if (frameFetchListener != null) {
                        frameFetchListener.onFetchError(code);
                    }
                }

                @Override
                public void onFrameFetched(final int index, Bitmap bitmap) {
                    // Posting runs the notify on the view's UI thread whichever thread delivers
                    // the callback. The runnable reads the adapter field when it runs, so it
                    // notifies whichever adapter is current at that moment.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyFrameChanged(index);
                        }
                    });
                }
            });
        } else if (sourceType == SOURCE_TEMPLATE) {
            // Template rendering is initialised before the template provider is created.
            TemplateRenderUtils.init(getContext());
            // The start offset passed here is always 0; videoStartOffset only affects the scroll
            // clamp.
            TemplateVideoFrameProvider frameProvider = new TemplateVideoFrameProvider(templateModel, frameDuration, frameHeight, frameWidth, 0, token);

            if (adapter != null) {
                adapter.release();
            }
            // Rounds to the nearest frame count: 10500 / 1000 = 10.5 gives 11.
            adapter = new FrameListAdapter(frameProvider, Math.round(videoDuration * 1.0f / frameDuration), frameWidth, frameHeight, thumbFillWidth);
            if (holderBitmap != null && !holderBitmap.isRecycled()) {
                adapter.setHolderBitmap(holderBitmap);
            }
            recyclerView.setAdapter(adapter);
            frameProvider.setOnFetchFrameCompleteListener(new VideoFrameProvider.OnFetchFrameCompleteListener() {
                @Override
                public void onAllFramesFetched() {
                    if (frameFetchListener != null) {
                        frameFetchListener.onFetchComplete();
                    }
                }

                @Override
                public void onFrameFetchFailed(int code) {
                    if (frameFetchListener != null) {
                        frameFetchListener.onFetchError(code);
                    }
                }

                @Override
                public void onFrameFetched(final int index, Bitmap bitmap) {
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyFrameChanged(index);
                        }
                    });
                }
            });

        }
        // Time per pixel: with frameDuration 1000 and frameWidth 100, each pixel scrolled is 10
        // time units.
        final double ratio = frameDuration * 1.0 / frameWidth;

        //监听滚动
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The compound assignment truncates the sum to int: at ratio 10, dx = 3 adds 30,
                // and dx = -5 subtracts 50.
                scrollOffset += dx * ratio;
                scrollOffset = scrollOffset < 0 ? 0 : scrollOffset;
                scrollOffset = scrollOffset > videoDuration + videoStartOffset ? videoDuration + videoStartOffset : scrollOffset;
                if (scrollListener != null) {
                    scrollListener.onScroll(scrollOffset);
                }
            }
        });
        //手指触摸监听
        recyclerView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (scrollListener != null) {
                        scrollListener.onScrollStart();
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (scrollListener != null) {
                        scrollListener.onScrollEnd();
                    }
                }
                return false;
            }
        });

        // Set directly because the initial jump is not counted through onScrolled deltas.
        scrollOffset = initOffset;
        // Example with ratio 10, frameWidth 100: initOffset 2500 gives distance 250 px, position
        // 250/100 + 1 = 3 (the +1 skips the left filler), and offset thumbFillWidth - 50. Frame
        // index 2 then starts 50 px left of the filler edge, so exactly 250 px of content lies
        // before that edge.
        int distance = (int) (initOffset / ratio);
        int position = distance / frameWidth + 1;
        int offset = thumbFillWidth - distance % frameWidth;
        layoutManager.scrollToPositionWithOffset(position, offset);
    }

    /**
     * Decodes a placeholder at the current frame size, so call it after any setFrameSize. If the
     * decode throws, holderBitmap keeps its old value and the privacy token is not set.
     */
    public void loadHolderBitmap(String videoPath, String token) {
        try {
            holderBitmap = BitmapUtil.decodeVideoThumbnail(videoPath, frameWidth, frameHeight, getContext(), token);
            TemplateRenderUtils.setPrivacyToken(token);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the provider's work when the view leaves the window; the adapter itself stays
        // installed.
        if (adapter != null) {
            adapter.release();
        }
    }

    /**
     * Parameters are height then width. Only the list height changes now; the new thumbnail size
     * applies from the next load.
     */
    public void setFrameSize(int height, int width) {
        this.frameHeight = height;
        this.frameWidth = width;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
        layoutParams.height = frameHeight;
        recyclerView.setLayoutParams(layoutParams);
    }

    /**
     * Same as setFrameSize, but also fixes the list's layout width.
     */
    public void setFrameSizeWithWidth(int height, int width, int layoutWidth) {
        this.frameHeight = height;
        this.frameWidth = width;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
        layoutParams.height = frameHeight;
        layoutParams.width = layoutWidth;
        recyclerView.setLayoutParams(layoutParams);
    }

    /**
     * Used only by adapters built after this call; an adapter already on screen keeps its
     * placeholder.
     */
    public void setHolderImageBitmap(Bitmap imageBitmap) {
        this.holderBitmap = imageBitmap;
    }

    /**
     * @param model          解析后的模板model
     * @param initOffset     默认显示点
     * @param videoStart     视频开始时间
     * @param videoDuration  视频时长
     * @param frameInterval  帧间距
     * @param token          token
     */
    public void loadTemplate(TemplateModel model, int initOffset, int videoStart, int videoDuration, int frameInterval, String token) {
        // The given frameInterval replaces frameDuration before frames are loaded.
        this.templateModel = model;
        this.sourceType = SOURCE_TEMPLATE;
        frameDuration = frameInterval;
        loadFrames(initOffset, videoStart, videoDuration, token);
    }

    /**
     * @param model      解析后的模板model
     * @param initOffset 默认显示点
     * @param token      token
     */
    public void loadTemplateAuto(TemplateModel model, int initOffset, String token) {
        // Uses the model's full duration with start 0 and keeps the current frameDuration.
        this.templateModel = model;
        this.sourceType = SOURCE_TEMPLATE;
        loadFrames(initOffset, 0, templateModel.getDuration(), token);
    }

    public void setOverlayView(@LayoutRes int layoutId) {
        // Inflating a ViewStub replaces it in the hierarchy, so a second lookup of this id finds
        // nothing. Inflate one overlay per view, including the call made by setStyle.
        ViewStub overlayViewStub = (ViewStub) findViewById(R.id.ugc_select_frame_overlay);
        overlayViewStub.setLayoutResource(layoutId);
        overlayViewStub.inflate();
    }

    public void setRadius(final int radius) {
        // A non-positive radius leaves any existing outline and clipping as it is.
        if (radius > 0) {
            recyclerView.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // The size is read each time the outline is queried, so the corners follow
                    // later layout changes.
                    outline.setRoundRect(0, 0, recyclerView.getWidth(), recyclerView.getHeight(), radius);
                }
            });
            recyclerView.setClipToOutline(true);
        }
    }

    /**
     * Any value other than the two selection styles only stores the style; no overlay is added.
     */
    public void setStyle(int style) {
        this.style = style;
        switch (style) {
            case STYLE_SELECT_FRAME:
                applySelectFrameStyle();
                break;
            case STYLE_SELECT_SEGMENT:
                applySegmentStyle();
                break;
            default:
                break;
        }
    }

    private void applySelectFrameStyle() {
        setOverlayView(R.layout.video_frame_list_select_frame);
        //2、调整View位置
        setTopMargin(ViewUtils.dpToPx(getContext(), 5));
    }

    private void applySegmentStyle() {
        // The masks, bars and lines start 2 dp inside the filler edge, so they overlap the first
        // and last frames slightly.
        int mask = ViewUtils.dpToPx(getContext(), 2);

        setOverlayView(R.layout.video_frame_list_select_segment);

        //2、调整View位置
        setTopMargin(ViewUtils.dpToPx(getContext(), 5));
        //2.1、调整View高度
        View selectHighLight = findViewById(R.id.video_select_segment_overlay);
        ViewGroup.LayoutParams highLightLayoutParams = selectHighLight.getLayoutParams();
        // The highlight is 10 dp taller than a thumbnail; with the 5 dp top margin set above, this
        // leaves 5 dp above and below.
        highLightLayoutParams.height = frameHeight + ViewUtils.dpToPx(getContext(), 10);
        selectHighLight.setLayoutParams(highLightLayoutParams);

        //2.2、调整MaskView宽度
        View leftMask = findViewById(R.id.video_select_left_margin);
        RelativeLayout.LayoutParams leftLayoutParams = (RelativeLayout.LayoutParams) leftMask.getLayoutParams();
        // Widths come from thumbFillWidth, so setThumbFillWidth must be called before setStyle.
        leftLayoutParams.width = thumbFillWidth - mask;
        leftMask.setLayoutParams(leftLayoutParams);
        View rightMask = findViewById(R.id.video_select_right_margin);
        RelativeLayout.LayoutParams rightLayoutParams = (RelativeLayout.LayoutParams) rightMask.getLayoutParams();
        rightLayoutParams.width = thumbFillWidth - mask;
        rightMask.setLayoutParams(rightLayoutParams);

        //2.3、调整游标距两侧间距
        View selectSegmentLeft = findViewById(R.id.video_segment_left);
        RelativeLayout.LayoutParams leftBarLayoutParams = (RelativeLayout.LayoutParams) selectSegmentLeft.getLayoutParams();
        leftBarLayoutParams.leftMargin = thumbFillWidth - mask;
        selectSegmentLeft.setLayoutParams(leftBarLayoutParams);

        View selectSegmentRight = findViewById(R.id.video_segment_right);
        RelativeLayout.LayoutParams rightBarLayoutParams = (RelativeLayout.LayoutParams) selectSegmentRight.getLayoutParams();
        rightBarLayoutParams.rightMargin = thumbFillWidth - mask;
        selectSegmentRight.setLayoutParams(rightBarLayoutParams);

        //2.3、调整边线距离
        View topLine = findViewById(R.id.video_select_top_line);
        RelativeLayout.LayoutParams topLineLayoutParams = (RelativeLayout.LayoutParams) topLine.getLayoutParams();
        topLineLayoutParams.leftMargin = thumbFillWidth - mask;
        topLineLayoutParams.rightMargin = thumbFillWidth - mask;
        topLine.setLayoutParams(topLineLayoutParams);

        View bottomLine = findViewById(R.id.video_select_bottom_line);
        RelativeLayout.LayoutParams bottomLineLayoutParams = (RelativeLayout.LayoutParams) bottomLine.getLayoutParams();
        bottomLineLayoutParams.leftMargin = thumbFillWidth - mask;
        bottomLineLayoutParams.rightMargin = thumbFillWidth - mask;
        bottomLine.setLayoutParams(bottomLineLayoutParams);
    }

    public void setTopMargin(int margin) {
        RelativeLayout.LayoutParams recyclerViewParams = (LayoutParams) recyclerView.getLayoutParams();
        recyclerViewParams.topMargin = margin;
        recyclerView.setLayoutParams(recyclerViewParams);
    }

    /**
     * @param filePath       视频路径
     * @param initOffset     默认显示点
     * @param videoStart     视频开始时间
     * @param videoDuration  视频时长
     * @param frameInterval  帧间距
     * @param token          token
     */
    public void loadLocalVideo(String filePath, int initOffset, int videoStart, int videoDuration, int frameInterval, String token) {
        // An unreadable path returns without touching the current source, adapter or listeners.
        if (!VideoUtils.canReadPath(getContext(), filePath, token)) {
            return;
        }
        videoPath = filePath;
        sourceType = SOURCE_LOCAL;
        frameDuration = frameInterval;
        loadFrames(initOffset, videoStart, videoDuration, token);
    }

    /**
     * Builds an adapter with no provider, so every content item shows the placeholder. It installs
     * no scroll listener and does no initial scroll, so only scroll start and end are reported.
     */
    public void showPlaceholders(int videoDuration, int frameInterval) {
        frameDuration = frameInterval;
        // Integer division, as in the local branch: 10500 / 1000 gives 10 placeholders.
        int frameCount = videoDuration / frameDuration;

        adapter = new FrameListAdapter(null, frameCount, frameWidth, frameHeight, thumbFillWidth);
        if (holderBitmap != null && !holderBitmap.isRecycled()) {
            adapter.setHolderBitmap(holderBitmap);
        }
        recyclerView.setAdapter(adapter);
        //手指触摸监听
        recyclerView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (scrollListener != null) {
                        scrollListener.onScrollStart();
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (scrollListener != null) {
                        scrollListener.onScrollEnd();
                    }
                }
                return false;
            }
        });
    }


    public void setOnScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }

    public void setThumbFillWidth(int thumbFillWidth) {
        this.thumbFillWidth = thumbFillWidth;
    }

    public void setFrameFetchListener(OnFrameFetchListener frameFetchListener) {
        this.frameFetchListener = frameFetchListener;
    }

    /**
     * Works through canScrollHorizontally in the layout manager, so both drags and programmatic
     * scroll-by calls are blocked.
     */
    public void disableScroll() {
        layoutManager.setScrollEnabled(false);
    }

    public void enableScroll() {
        layoutManager.setScrollEnabled(true);
    }

    public interface OnScrollListener {
        public void onScrollStart();

        public void onScroll(int offset);

        public void onScrollEnd();
    }

    public interface OnFrameFetchListener {
        public void onFetchComplete();

        public void onFetchError(int code);
    }

    /**
     * Item layout: position 0 and frameCount + 1 are fillers, positions 1..frameCount are
     * thumbnails for frame indices 0..frameCount - 1.
     */
    private static class FrameListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        static final int TYPE_FILLER = 0;
        static final int TYPE_CONTENT = 1;
        private final int frameHeight;
        private final int frameWidth;
        private final int frameCount;
        private VideoFrameProvider frameProvider;
        private Bitmap holderBitmap;
        private int fillerWidth;


        FrameListAdapter(VideoFrameProvider frameProvider, int frameCount, int width, int height, int fillWidth) {
            this.frameCount = frameCount;
            frameWidth = width;
            frameHeight = height;
            this.frameProvider = frameProvider;
            fillerWidth = fillWidth;
        }

        void release() {
            if (frameProvider != null) {
                frameProvider.release();
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // A frame that is not ready yet binds the placeholder; when the provider later reports
            // it, notifyFrameChanged rebinds this position.
            if (holder instanceof ContentViewHolder) {
                if (frameProvider != null) {
                    // Position minus one turns the adapter position into a frame index, skipping
                    // the left filler.
                    Bitmap bitmap = frameProvider.fetchFrame(position - 1);
                    if (bitmap != null) {
                        ((ContentViewHolder) holder).imageView.setImageBitmap(bitmap);
                        return;
                    }
                }
                ((ContentViewHolder) holder).imageView.setImageBitmap(holderBitmap);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_CONTENT) {
                ImageView imageView = new ImageView(parent.getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The placeholder set here is only initial; onBindViewHolder sets the real image.
                imageView.setImageBitmap(holderBitmap);
                imageView.setLayoutParams(new RecyclerView.LayoutParams(frameWidth, frameHeight));
                ContentViewHolder holder = new ContentViewHolder(imageView);
                holder.imageView = imageView;
                return holder;
            } else {
                View fillerView = new View(parent.getContext());
                // Fillers are as tall as a frame and fillerWidth wide, and stay transparent so the
                // overlay edges show through.
                fillerView.setLayoutParams(new RecyclerView.LayoutParams(fillerWidth, frameHeight));
                fillerView.setBackgroundColor(Color.TRANSPARENT);
                return new FillerViewHolder(fillerView);
            }
        }

        void notifyFrameChanged(int index) {
            // Frame index to adapter position: frame 0 is item 1 because of the left filler.
            notifyItemChanged(index + 1);
        }

        void setHolderBitmap(Bitmap bitmap) {
            holderBitmap = bitmap;
        }

        @Override
        public int getItemCount() {
            // Two fillers around the frames: 10 frames give 12 items.
            return frameCount + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position >= 1 && position < frameCount + 1) {
                return TYPE_CONTENT;
            } else {
                return TYPE_FILLER;
            }
        }
    }

    private class FrameLinearLayoutManager extends LinearLayoutManager {
        private boolean scrollEnabled = true;

        public FrameLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public boolean canScrollHorizontally() {
            // Both the flag and the base orientation check must allow horizontal scrolling.
            return scrollEnabled && super.canScrollHorizontally();
        }

        public void setScrollEnabled(boolean flag) {
            this.scrollEnabled = flag;
        }

        @Override
        public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
            // Passes through to the base class and returns the distance actually scrolled.
            int scrollRange = super.scrollHorizontallyBy(dx, recycler, state);
            return scrollRange;
        }
    }

    private static class ContentViewHolder extends RecyclerView.ViewHolder {

        /**
         * Assigned in onCreateViewHolder right after construction.
         */
        ImageView imageView;

        ContentViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class FillerViewHolder extends RecyclerView.ViewHolder {

        FillerViewHolder(View itemView) {
            super(itemView);
        }
    }

}
