/*
 * Hosts the media picker: reads the selection limit, MIME and media-type filters and per-kind size
 * caps from the launching intent into a MediaFilter, builds a title bar, then swaps a
 * MediaGridFragment or MediaBucketFragment into the content container. The fragments share state
 * through this activity's getters and setters: the selected, preview and full item lists, the pick
 * mode, the source type, the output Uri and a background thread pool. Each grid variant is told
 * its role by a type code and, for some, by a "limit" argument taken from the filter. The picker
 * ends through finishWithResult with RESULT_OK or through cancelPick with RESULT_CANCELED, and
 * both close with a fade.
 */
package com.sankuai.xm.integration.mediapicker.picchooser;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.sankuai.xm.base.util.PermissionUtils;
import com.sankuai.xm.base.util.ToastUtils;
import com.sankuai.xm.imui.base.BaseActivity;
import com.sankuai.xm.imui.common.view.titlebar.DefaultTitleBarAdapter;
import com.sankuai.xm.imui.theme.Theme;
import com.sankuai.xm.integration.mediapicker.R;
import com.sankuai.xm.threadpool.ThreadProxy;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

public class MediaPickActivity extends BaseActivity {
    /**
     * Cached pool named "picker", created near the end of onCreate and shut down in onDestroy; it
     * is null until then, so callers should fetch it only after the activity is created.
     */
    ExecutorService threadPool;
    protected DefaultTitleBarAdapter titleBarAdapter;

    private int pickMode;
    private int sourceType;
    private Uri outputUri;

    /**
     * The three item lists are null until a fragment sets them, and getters hand back the same
     * list object, so a change made by one fragment is visible to the others.
     */
    private ArrayList<MediaGridItem> selectedItems;
    private ArrayList<MediaGridItem> previewItems;
    private ArrayList<MediaGridItem> allItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xm_sdk_chooser_activity_fragment_frame);
        // Runs before any grid is shown so that getFilter returns the intent-configured filter
        // rather than a default one.
        parseIntentExtras();

        ViewGroup viewGroup = (ViewGroup)findViewById(R.id.fragment_toolbar);
        titleBarAdapter = new DefaultTitleBarAdapter();
        titleBarAdapter.onAttach(this);
        titleBarAdapter.createView(this, viewGroup);
        // 标题文字
        titleBarAdapter.setTitleRes(R.string.xm_sdk_image);
        // 标题左按钮
        titleBarAdapter.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always returns to the bucket list under the tag "imageBucket", which
                // onBackPressed checks to decide whether back cancels the pick.
                MediaPickActivity.this.getSupportFragmentManager().
                        beginTransaction().replace(R.id.content, new MediaBucketFragment(), "imageBucket").
                        commit();
            }
        });
        titleBarAdapter.showLeftButton(true);
        // 标题右按钮
        titleBarAdapter.setRightText(R.string.xm_sdk_media_cancel_pick_image);
        titleBarAdapter.showRightText();
        titleBarAdapter.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelPick();
            }
        });


        // Only on a fresh start: after recreation the fragment manager restores the previous
        // fragment, and adding a grid here would replace it.
        if (savedInstanceState == null) {
            if (hasStoragePermission()) {
                showDefaultView();
            } else {
                // Without storage permission no fragment is added, so the content area stays empty
                // and only the toast explains why.
                ToastUtils.show(this, R.string.xm_sdk_media_unavailable_because_storage_permission_denied);
            }
        }
        // Created after showDefaultView, which is harmless because commit() only schedules the
        // transaction and the fragment starts after onCreate returns.
        threadPool = ThreadProxy.newCachedThreadPool("picker", null);
        applyTheme();
    }
    private void parseIntentExtras() {
        Intent intent = getIntent();
        filter = new MediaFilter(this);
        // Falls back to 9 selectable items when the caller passes no "limit" extra.
        filter.maxSelectCount = intent.getIntExtra("limit", 9);
        // Intent type and "support_media_type" only override the filter when present; otherwise
        // MediaFilter keeps the values it was constructed with.
        if (intent.getType() != null) {
            filter.filterMimeType = intent.getType();
        }

        if (intent.getStringExtra("support_media_type") != null) {
            filter.filterMediaType = intent.getStringExtra("support_media_type");
        }

        // Each size cap becomes 0 when its extra is absent; how 0 is interpreted is left to
        // MediaFilter.
        filter.maxImageSize = intent.getLongExtra("max_size_normal_image", 0);
        filter.maxGifSize = intent.getLongExtra("max_size_gif", 0);
        filter.maxVideoSize = intent.getLongExtra("max_size_video", 0);
    }

    private MediaFilter filter;

    /**
     * Lazily creates a default filter if called before parseIntentExtras, so callers never get
     * null; after onCreate it returns the intent-configured instance.
     */
    public MediaFilter getFilter() {
        if (filter == null) {
            filter = new MediaFilter(this);
        }
        return this.filter;
    }

    public ExecutorService getThreadPool() {
        return this.threadPool;
    }

    public Uri getOutputUri() {
        return this.outputUri;
    }

    public void setOutputUri(Uri uri) {
        this.outputUri = uri;
    }

    public int getPickMode() {
        return this.pickMode;
    }

    public void setPickMode(int pickMode) {
        this.pickMode = pickMode;
    }

    public int getSourceType() {
        return this.sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public ArrayList<MediaGridItem> getSelectedItems() {
        return this.selectedItems;
    }

    public void setSelectedItems(ArrayList<MediaGridItem> items) {
        this.selectedItems = items;
    }


    public ArrayList<MediaGridItem> getPreviewItems() {
        return this.previewItems;
    }

    public void setPreviewItems(ArrayList<MediaGridItem> items) {
        this.previewItems = items;
    }

    public ArrayList<MediaGridItem> getAllItems() {
        return this.allItems;
    }

    public void setAllItems(ArrayList<MediaGridItem> items) {
        this.allItems = items;
    }


    private boolean hasStoragePermission() {
        return PermissionUtils.checkStoragePermission(this, false);
    }

    /**
     * Does nothing before the title bar exists.
     */
    public void setTitleBarVisible(boolean visible) {
        if (titleBarAdapter != null) {
            if (visible) {
                titleBarAdapter.show();
            } else {
                titleBarAdapter.hide();
            }
        }
    }

    /**
     * Both setTitle overloads redirect to the custom title bar instead of the window title and are
     * ignored before the adapter exists.
     */
    @Override
    public void setTitle(int resid) {
        if (titleBarAdapter != null)
            titleBarAdapter.setTitleRes(resid);
    }

    @Override
    public void setTitle(CharSequence title) {
        if (titleBarAdapter != null)
            titleBarAdapter.setTitleText(title);
    }

    /**
     * Writes "limit" into the caller's bundle, so the passed Bundle is modified, and opens the
     * grid with type code -1.
     */
    public void showMediaGrid(Bundle args) {
        MediaGridFragment fragment = new MediaGridFragment();
        args.putInt("limit", this.getFilter().maxSelectCount);
        fragment.setArguments(args);
        fragment.setType(-1);
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
    }

    /**
     * Same as showMediaGrid but with type code 5; setting the type before or after the arguments
     * makes no difference since both happen before commit.
     */
    public void showPreviewGrid(Bundle args) {
        MediaGridFragment fragment = new MediaGridFragment();
        args.putInt("limit", this.getFilter().maxSelectCount);
        fragment.setType(5);
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
    }

    /**
     * The default start screen: type code -2 with no arguments, so no "limit" is passed to this
     * grid.
     */
    public void showAllMediaGrid() {
        MediaGridFragment fragment = new MediaGridFragment();
        fragment.setType(-2);
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
    }

    /**
     * Type code 4 with the caller's arguments unchanged; unlike the other grids no "limit" is
     * added.
     */
    public void showSelectGrid(Bundle args) {
        MediaGridFragment fragment = new MediaGridFragment();
        fragment.setType(4);
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
    }

    private void showDefaultView() {
        showAllMediaGrid();
    }

    public void cancelPick() {
        setResult(RESULT_CANCELED);
        finish();
    }

    public void finishWithResult(Intent data) {
        setResult(RESULT_OK, data);
        finish();
    }


    /**
     * The transition override is applied right after super.finish so that every exit path, cancel
     * or result, fades out.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.xm_sdk_anim_alpha_in, R.anim.xm_sdk_anim_alpha_out);
    }

    /**
     * Back from any grid first returns to the bucket list; only when the bucket list is already
     * showing does back cancel the pick, since replace leaves at most one fragment in the
     * container.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().findFragmentByTag("imageBucket") == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content, new MediaBucketFragment(), "imageBucket").commit();
        } else {
            cancelPick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (threadPool != null) {
            // shutdown lets already queued tasks finish but rejects new ones, so fragments must
            // not submit work after the activity is destroyed.
            threadPool.shutdown();
        }
    }

    @Override
    public void onThemeChanged(Theme theme) {
        // No null check on the adapter, so theme changes are assumed to arrive only after onCreate
        // has built it.
        titleBarAdapter.onThemeChanged(theme);
    }
}
