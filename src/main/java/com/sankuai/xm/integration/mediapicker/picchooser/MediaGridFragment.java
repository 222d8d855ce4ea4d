/*
 * Shows a picker grid of images and videos and tracks which images the user has ticked. Items come
 * either from a MediaCursorLoader (all media or one bucket) or from lists held by the hosting
 * MediaPickActivity, and loader callbacks push them into the inner adapter. Ticking an image
 * updates selectedUris, and the preview, edit and send buttons and the count badge are refreshed
 * from it. Preview, edit and video screens are opened through the IMediaEditor proxy, and
 * onActivityResult either adopts the returned selection or finishes the activity with a result
 * intent. setType has to be called before onCreate, because the load path is chosen from it there.
 */
package com.sankuai.xm.integration.mediapicker.picchooser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meituan.android.privacy.aop.ActivityResultAOP;
import com.sankuai.xm.base.util.ActivityUtils;
import com.sankuai.xm.base.util.FileType;
import com.sankuai.xm.base.util.FileUtils;
import com.sankuai.xm.base.util.PhoneHelper;
import com.sankuai.xm.base.util.ToastUtils;
import com.sankuai.xm.integration.ProxyManager;
import com.sankuai.xm.integration.imageloader.ImageLoader;
import com.sankuai.xm.integration.mediaeditor.IMediaEditor;
import com.sankuai.xm.integration.mediapicker.R;
import com.sankuai.xm.integration.mediapicker.picchooser.utils.Constant;
import com.sankuai.xm.integration.mediapicker.picchooser.utils.StatisticsButton;

import java.util.ArrayList;
import java.util.List;

public class MediaGridFragment extends Fragment implements View.OnClickListener, MediaCursorLoader.MediaLoaderListener {

    /**
     * onCreate and onActivityCreated match type against these values; only TYPE_ALL and
     * TYPE_BUCKET create a MediaCursorLoader, while TYPE_PICKED and TYPE_SELECTED take their items
     * from MediaPickActivity.
     */
    public static final int TYPE_ALL = -2;
    //列表展示图片集合
    public static final int TYPE_BUCKET = -1;
    //多选时，预览结果
    public static final int TYPE_PICKED = 4;
    //选择结果
    public static final int TYPE_SELECTED = 5;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell
     * preview, image edit and video results apart.
     */
    private static final int REQUEST_PREVIEW = 1;
    private static final int REQUEST_EDIT = 2;
    private static final int REQUEST_VIDEO = 3;
    /**
     * Read in onCreate, so setType must run before the fragment is attached; the default 0 matches
     * no TYPE value, which leaves no loader and no items.
     */
    private int type = 0;

    public MediaGridFragment() {
    }

    public void setType(int type) {
        this.type = type;
    }

    private GridView gridView;
    private MediaGridAdapter adapter;
    private MediaCursorLoader cursorLoader;
    private MediaPickActivity pickActivity;

    private String bucketId;
    private String bucketName;

    /**
     * Read from the host activity's launch intent; when true, one tap returns that item at once
     * and the selection panel is hidden.
     */
    private boolean plainMode;

    private View panelView;
    private TextView previewView;
    private StatisticsButton pickButton;
    private StatisticsButton editButton;
    private TextView selectedNumView;
    private CheckBox originalImageBox;
    private MediaFilter mediaFilter;


    /**
     * Selection in the order it was made. Entry 0 becomes the result intent's data and the edit
     * input. Preview results replace the whole list.
     */
    private ArrayList<Uri> selectedUris = new ArrayList<>();
    /**
     * Full list that a bucket preview opens over, used to turn a tapped item's grid position into
     * its index there; filled by onImagesLoaded or, for TYPE_PICKED, from the activity.
     */
    private List<MediaGridItem> bucketItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast ties this fragment to MediaPickActivity; any other host fails here with a
        // ClassCastException.
        pickActivity = (MediaPickActivity) getActivity();
        mediaFilter = pickActivity.getFilter();
        plainMode = getActivity().getIntent().getBooleanExtra("plainMode", false);

        if (type == TYPE_ALL) { //所有图片
            cursorLoader = new MediaCursorLoader(getContext(), getLoaderManager(), mediaFilter);

        } else if (type == TYPE_BUCKET) { //一个相册的图片
            bucketId = getArguments().getString("bucketId");
            bucketName = getArguments().getString("bucketName");

            if (TextUtils.isEmpty(bucketId) || TextUtils.isEmpty(bucketName)) {
                ((MediaPickActivity) getActivity()).cancelPick();
            }
            cursorLoader = new MediaCursorLoader(getContext(), getLoaderManager(), mediaFilter);

        } else if (type == TYPE_PICKED) {  //已选择图片
            bucketName = getArguments().getString("bucketName");

        } else if (type == TYPE_SELECTED) {  //已选择图片
            bucketName = getArguments().getString("bucketName");

        }

        // Restored values take precedence over the arguments read above, so a recreated bucket
        // view reopens the same bucket.
        if (savedInstanceState != null) {
            bucketId = savedInstanceState.getString("bucketId");
            bucketName = savedInstanceState.getString("bucketName");
        }
        // Only the loader-backed types register for the onItemsLoaded and onImagesLoaded
        // callbacks.
        if (cursorLoader != null) {
            cursorLoader.setMediaListener(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.xm_sdk_chooser_fragment_image_grid, null);
        gridView = (GridView) view.findViewById(R.id.gridview);
        previewView = (TextView) view.findViewById(R.id.preview);
        pickButton = (StatisticsButton) view.findViewById(R.id.pick);
        editButton = (StatisticsButton) view.findViewById(R.id.edit);
        selectedNumView = (TextView) view.findViewById(R.id.selected_num);
        originalImageBox = (CheckBox) view.findViewById(R.id.original_image);
        panelView = view.findViewById(R.id.panel);
        LinearLayout.LayoutParams checkBoxParams = (LinearLayout.LayoutParams) originalImageBox.getLayoutParams();

        // The media editor proxy serves the preview, edit and video screens; without it the
        // preview link is hidden and the original-image box drops its 18 dp left margin to fill
        // the gap.
        if (ProxyManager.getProxy("xm_sdk_integration_media_editor") != null) {
            previewView.setVisibility(View.VISIBLE);
            checkBoxParams.leftMargin = PhoneHelper.dpToPx(getContext(), 18.0F);
        } else {
            previewView.setVisibility(View.GONE);
            checkBoxParams.leftMargin = 0;
        }
        originalImageBox.setLayoutParams(checkBoxParams);
        return view;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // TYPE_ALL takes its title from the filter; every other type uses bucketName from the
        // arguments or the saved state.
        if (type == TYPE_ALL) {
            pickActivity.setTitle(mediaFilter.getTitle());
        } else {
            pickActivity.setTitle(bucketName);
        }
        ((MediaPickActivity) getActivity()).setTitleBarVisible(true);
        // false shows the progress container until items arrive (see setProgressVisible).
        setProgressVisible(false);
        setEmptyText(R.string.xm_sdk_media_image_not_found);
        previewView.setOnClickListener(this);
        pickButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        // Recolors the original-image box only while nothing is selected, so a ticked box looks
        // active even with an empty selection; with a selection, updateButtonsState already sets
        // the enabled color.
        originalImageBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (selectedUris.size() == 0) {
                    if (isChecked) {
                        originalImageBox.setTextColor(getResources().getColor(R.color.xm_sdk_media_main_style_font_color));
                    } else {
                        originalImageBox.setTextColor(getResources().getColor(R.color.xm_sdk_media_main_style_font_color_disable));
                    }

                }
            }
        });
        // Brings the panel in line with the selection, which is empty at this point, before any
        // items load.
        updateButtonsState();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is built here, before loading starts, because the load callbacks and the
        // PICKED and SELECTED branches below write straight into it.
        adapter = new MediaGridAdapter(getActivity());
        // Plain mode stops the adapter from showing checkboxes and hides the bottom panel, so a
        // tap is the only way to pick.
        if (plainMode) {
            adapter.setCheckable(false);
            panelView.setVisibility(View.GONE);
        }
        gridView.setAdapter(adapter);

        if (cursorLoader != null && type == TYPE_ALL) {
            cursorLoader.loadMedia();
        } else if (cursorLoader != null && type == TYPE_BUCKET) {
            cursorLoader.loadBucket(bucketId);
        } else if (type == TYPE_PICKED) {
            setProgressVisible(true);
            bucketItems = ((MediaPickActivity) getActivity()).getAllItems();
            adapter.updateItems(((MediaPickActivity) getActivity()).getPreviewItems());
        } else if (type == TYPE_SELECTED) {
            setProgressVisible(true);
            adapter.updateItems(((MediaPickActivity) getActivity()).getSelectedItems());
        }
    }

    @Override
    public void onClick(View view) {
        // The preview starts at index 0 of the current selection.
        if (view.getId() == R.id.preview) {
            if (selectedUris.size() == 1) {
                openPreview(0);
            } else {
                openPreview(0);
            }
        } else if (view.getId() == R.id.pick) {
            ((MediaPickActivity) getActivity()).finishWithResult(buildResultIntent());
        } else if (view.getId() == R.id.edit) {
            // Edit is enabled only when exactly one non-GIF item is selected (see
            // updateButtonsState), so entry 0 is the only entry.
            editMedia(selectedUris.get(0));
        }
    }

    /**
     * Opens the editor on one image and passes the original-image flag along. It returns silently
     * when there is no editor proxy, and shows a failure toast if the activity is not valid or if
     * no component can handle the edit intent.
     */
    private void editMedia(Uri uri) {
        IMediaEditor mediaEditor = (IMediaEditor) ProxyManager.getProxy("xm_sdk_integration_media_editor");
        if (mediaEditor == null) {
            return;
        }
        final FragmentActivity activity = getActivity();
        if (!ActivityUtils.isValid(activity)) {
            ToastUtils.show(activity, R.string.xm_sdk_video_pre_open_fail);
            return;
        }
        final Intent intent = mediaEditor.getEditIntent(getActivity());
        intent.putExtra("input_uri", uri);
        intent.putExtra("action_name", R.string.xm_sdk_btn_send);
        intent.putExtra(Constant.originImageKey, originalImageBox.isChecked());

        //判断下当前的intent能否被resolve
        if (!ActivityUtils.canResolveIntent(activity, intent)) {
            ToastUtils.show(activity, R.string.xm_sdk_video_pre_open_fail);
            return;
        }
        startActivityForResult(intent, REQUEST_EDIT);
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Previews only the current selection (fromPreview true), starting at position, with the
     * filter's maxSelectCount as the limit.
     */
    private void openPreview(int position) {
        IMediaEditor mediaEditor = (IMediaEditor) ProxyManager.getProxy("xm_sdk_integration_media_editor");
        if (mediaEditor == null) {
            return;
        }
        final Intent intent = mediaEditor.getPreviewIntent(getActivity());
        intent.putParcelableArrayListExtra("selectUris", selectedUris);
        intent.putExtra("fromPreview", true);
        intent.putExtra(Constant.originImageKey, originalImageBox.isChecked());
        intent.putExtra("limit", mediaFilter.maxSelectCount);
        intent.putExtra("position", position);
        startActivityForResult(intent, REQUEST_PREVIEW);

    }

    /**
     * Unlike openPreview, opens over the whole bucket (fromPreview false), sending bucketId and
     * this fragment's type as currentId together with the current selection.
     */
    private void openBucketPreview(int position, String bucketId) {
        IMediaEditor mediaEditor = (IMediaEditor) ProxyManager.getProxy("xm_sdk_integration_media_editor");
        if (mediaEditor == null) {
            return;
        }
        final Intent intent = mediaEditor.getPreviewIntent(getActivity());
        intent.putParcelableArrayListExtra("selectUris", selectedUris);
        intent.putExtra("fromPreview", false);
        intent.putExtra(Constant.originImageKey, originalImageBox.isChecked());
        intent.putExtra("bucketId", bucketId);
        intent.putExtra("position", position);
        intent.putExtra("currentId", type);
        intent.putExtra("limit", mediaFilter.maxSelectCount);
        startActivityForResult(intent, REQUEST_PREVIEW);

    }

    /**
     * Hands the video's uri, path, duration and size to the editor's edit screen; a RESULT_OK that
     * carries data is passed through unchanged as the pick result.
     */
    private void openVideo(MediaGridItem item) {
        IMediaEditor mediaEditor = (IMediaEditor) ProxyManager.getProxy("xm_sdk_integration_media_editor");
        if (mediaEditor == null) {
            return;
        }
        final Intent intent = mediaEditor.getEditIntent(getActivity());
        intent.putExtra("videoUri", item.uri);
        intent.putExtra("videoPath", item.path);
        intent.putExtra("duration", item.duration);
        intent.putExtra("size", item.size);
        startActivityForResult(intent, REQUEST_VIDEO);

    }

    private Intent buildResultIntent() {
        Intent intent = new Intent();
        intent.setDataAndType(selectedUris.get(0), "image/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, selectedUris);
        intent.putExtra(Constant.originImageKey, originalImageBox.isChecked());
        return intent;
    }


    /**
     * The tap is ignored if any of the filter's three checks returns true. Otherwise plain mode
     * finishes at once with the activity's own launch intent carrying the item's uri, and normal
     * mode opens the bucket preview.
     */
    void onItemClick(View view, int position, MediaGridItem item) {
        if (mediaFilter.checkSelectCount(selectedUris.size()) || mediaFilter.rejectUnsupportedFormat(item) || mediaFilter.rejectTooLarge(item)) {
            return;
        }
        if (plainMode) {
            Intent intent = getActivity().getIntent();
            intent.setData(item.uri);
            ((MediaPickActivity) getActivity()).finishWithResult(intent);
        } else {
            // The grid position is only a fallback; if the item's uri string matches an entry in
            // bucketItems, that index is used instead. For example, an item at grid position 2 of
            // the picked list that is found at index 17 of the full list opens the preview at 17.
            int rightIndex = position;
            if (item.uri != null && bucketItems != null && bucketItems.size() > 0) {
                for (int i = 0; i < bucketItems.size(); i++) {
                    if (bucketItems.get(i).uri.toString().equals(item.uri.toString())) {
                        rightIndex = i;
                        break;
                    }
                }

            }
            openBucketPreview(rightIndex, item.bucketId);


        }
    }


    /**
     * A video opens only while no image is selected; otherwise a dialog says the two cannot be
     * combined.
     */
    void onVideoClick(MediaGridItem item) {
        //视频暂时不支持多选
        if (selectedUris.size() == 0) {
            openVideo(item);

        } else {
            new AlertDialog.Builder(getContext())
                    .setMessage(getResources().getString(R.string.xm_sdk_media_video_can_not_select))
                    .setPositiveButton(R.string.xm_sdk_btn_ok, null)
                    .show();
        }


    }

    /**
     * 选择图片回调
     */
    void onItemChecked(final ViewHolder viewHolder, CompoundButton buttonView, final int position, final
    MediaGridItem item, boolean isChecked) {
        // Runs on every checkbox change coming from the adapter. A too-large item returns here
        // without being added, and the adapter's listener then unchecks it and shows a toast.
        final Uri uri = item.uri;
        if (isChecked) {
            if (isChecked && !isSizeAllowed(uri)) {
                return;
            }
        }


        // Adds on check and removes on uncheck, skipping uris already present, so the list keeps
        // tap order and holds each uri once.
        if (selectedUris.contains(uri)) {
            if (isChecked == false) {
                selectedUris.remove(uri);
            }
        } else {
            if (isChecked) {
                selectedUris.add(uri);
            }
        }
        if (selectedUris != null) {
            // The checks run after the change, so checkSelectCount sees the new size, and a true
            // from any check undoes the tick. Unchecking fires the adapter's listener again with
            // false; that call removes the uri and refreshes the panel, so the remove below then
            // finds nothing.
            if (mediaFilter.checkSelectCount(selectedUris.size()) || mediaFilter.rejectUnsupportedFormat(item) || mediaFilter.rejectTooLarge(item)) {
                buttonView.setChecked(false);
                viewHolder.blackMask.setVisibility(View.GONE);
                selectedUris.remove(uri);
            }
        }
        // All three refreshes run after every change so that the panel matches selectedUris.
        updateOriginalText();
        updateButtonsState();
        updateSendCount();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // These two calls bracket all of the result handling, including the branches that finish
        // the activity.
        ActivityResultAOP.onActivityResultEnter();
        if (REQUEST_PREVIEW == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // An OK result with a non-empty list finishes with the preview's own intent as the
                // result. An empty or missing list only refreshes the grid.
                selectedUris = data.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                if (selectedUris == null) {
                    selectedUris = new ArrayList<>();
                }
                if (selectedUris.isEmpty()) {
                    adapter.notifyDataSetChanged();
                    updateOriginalText();
                    updateButtonsState();
                    updateSendCount();
                } else {
                    ((MediaPickActivity) getActivity()).finishWithResult(data);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancelled preview still returns its selection and original-image choice; they
                // replace the local state so the grid's ticks follow them.
                if (data != null) {
                    selectedUris = data.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                    if (selectedUris == null) {
                        selectedUris = new ArrayList<>();
                    }
                    // Falls back to the box's current state when the preview sent no flag.
                    boolean isOriginalEnable = data.getBooleanExtra(Constant.originImageKey, originalImageBox.isChecked());
                    originalImageBox.setChecked(isOriginalEnable);
                    // Rebinds every cell so checkboxes and masks follow the new selectedUris.
                    adapter.notifyDataSetChanged();
                    updateOriginalText();
                    updateButtonsState();
                    updateSendCount();
                }

            }
        } else if (REQUEST_EDIT == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // The edited image replaces the whole selection, so the result carries that
                    // one uri plus the editor's compressed flag.
                    Uri imageUri = data.getParcelableExtra("input_uri");
                    if (imageUri != null) {
                        boolean result = data.getBooleanExtra("compressed", false);
                        selectedUris.clear();
                        selectedUris.add(imageUri);
                        Intent intent = buildResultIntent();
                        intent.putExtra("compressed", result);
                        ((MediaPickActivity) getActivity()).finishWithResult(intent);
                    }
                }
            }
        } else if (REQUEST_VIDEO == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    ((MediaPickActivity) getActivity()).finishWithResult(data);
                }
            }
        }
        ActivityResultAOP.onActivityResultExit();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // onCreate reads back only the bucket id and name; the selection is not saved.
        outState.putString("bucketId", bucketId);
        outState.putString("bucketName", bucketName);
        outState.putInt("maxSelectImage Num", mediaFilter.maxSelectCount);
    }


    /**
     * Sets the text on the grid's empty view, or on a new small-styled TextView when the grid has
     * none.
     */
    public void setEmptyText(int resId) {
        TextView emptyView = (TextView) gridView.getEmptyView();
        if (emptyView == null) {
            emptyView = new TextView(getActivity());
            emptyView.setTextAppearance(getActivity(),
                    android.R.style.TextAppearance_DeviceDefault_Small);
        }
        emptyView.setText(resId);
    }

    /**
     * true hides the progress container and false shows it. Callers pass false when the view is
     * set up and true once items are in the adapter. Does nothing before the view exists.
     */
    public void setProgressVisible(boolean doShow) {
        View v = getView();
        if (v != null) {
            v.findViewById(R.id.progressContainer).setVisibility(
                    doShow ? View.GONE : View.VISIBLE);
        }
    }

    private void updateOriginalText() {
        originalImageBox.setText(R.string.xm_sdk_media_original_image);
    }

    /**
     * Edit is enabled only when exactly one item is selected and FileType does not report it as
     * gif. Preview, send and the original-image box follow whether anything is selected, and with
     * an empty selection a ticked box keeps its enabled color.
     */
    private void updateButtonsState() {
        int enableColor = R.color.xm_sdk_media_main_style_font_color;
        int disableColor = R.color.xm_sdk_media_main_style_font_color_disable;
        int selectNum = selectedUris == null ? 0 : selectedUris.size();
        if (selectNum == 1) {
            String type = FileType.getFileType(selectedUris.get(0).getPath());
            if ("gif".equalsIgnoreCase(type)) {
                editButton.setEnabled(false);  //暂不支持GIF编辑

            } else {
                editButton.setEnabled(true);
            }
        } else {
            editButton.setEnabled(false);
        }

        if (selectNum > 0) {
            pickButton.setEnabled(true);
            previewView.setEnabled(true);
            previewView.setTextColor(getResources().getColor(enableColor));
            originalImageBox.setEnabled(true);
            originalImageBox.setTextColor(getResources().getColor(enableColor));
        } else {
            pickButton.setEnabled(false);
            previewView.setEnabled(false);
            previewView.setTextColor(getResources().getColor(disableColor));
            if (!originalImageBox.isChecked()) {
                originalImageBox.setTextColor(getResources().getColor(disableColor));
            }
        }

    }

    /**
     * With a selection, the badge shows the count and the send label is formatted with it (3
     * selected puts "3" in the badge). With none, the badge is hidden and the plain send label
     * comes back.
     */
    private void updateSendCount() {
        int num = (selectedUris == null) ? 0 : selectedUris.size();
        if (num == 0) {
            pickButton.setText(R.string.xm_sdk_btn_send);
            if (selectedNumView.getVisibility() != View.GONE) {
                selectedNumView.setVisibility(View.GONE);
            }
        } else {
            if (selectedNumView.getVisibility() != View.VISIBLE) {
                selectedNumView.setVisibility(View.VISIBLE);
            }
            selectedNumView.setText(String.valueOf(num));
            pickButton.setText(String.format(getResources().getString(R.string.xm_sdk_media_image_send_num), num));
        }
    }


    /**
     * 列表加载回调
     */
    @Override
    public void onItemsLoaded(List<MediaGridItem> items) {
        // Items have arrived, so the progress container is hidden.
        setProgressVisible(true);
        adapter.updateItems(items);

    }

    @Override
    public void onImagesLoaded(List<MediaGridItem> items) {
        // Stored only and not shown; onItemClick uses it to map a tap to the preview index.
        bucketItems = items;

    }

    /**
     * Rounds milliseconds to the nearest second and prints zero-padded mm:ss. For example, 65,400
     * ms gives (65,400 + 500) / 1000 = 65 s, shown as "01:05". Minutes are not capped, so
     * 6,000,000 ms prints "100:00".
     */
    public String formatDuration(long time) {

        String strMinute = null;
        String strSecond = null;

        long totalSecond = (time + 500) / 1000;
        long minute = totalSecond / 60;
        long second = totalSecond % 60;

        strMinute = "" + minute;
        if (minute < 10) {

            strMinute = "0" + strMinute;
        }
        strMinute = strMinute + ":";
        strSecond = "" + second;
        if (second < 10) {
            strSecond = "0" + strSecond;
        }

        return strMinute + strSecond;
    }


    /**
     * 大小限制为30M
     */
    private boolean isSizeAllowed(Uri uri) {
        // A uri whose string FileUtils does not find as a file is allowed. The limit is 30 * 1024
        // * 1024 = 31,457,280 bytes, so a 40 MB file is refused and a file of exactly that size
        // passes.
        if (FileUtils.isFileExists(uri.toString())) {
            long size = FileUtils.getFileSize(uri.toString());
            if (size > 30 * 1024 * 1024) {
                return false;
            } else {
                return true;
            }

        }
        return true;
    }


    /**
     * Keeps its own copy of the items and binds one of two cell layouts by itemType: 0 for a
     * checkable image cell and 1 for a tappable video cell.
     */
    public class MediaGridAdapter extends BaseAdapter {

        private Context context;
        /**
         * Filled by updateItems, so later changes to the caller's list do not show until the next
         * update.
         */
        private ArrayList<MediaGridItem> items = new ArrayList<>();
        private boolean showCheckBox = true;

        private MediaGridAdapter(Context context) {
            this.context = context;
        }

        private void setCheckable(boolean showCheckBox) {
            this.showCheckBox = showCheckBox;
        }

        /**
         * A null list empties the grid.
         */
        public void updateItems(List<MediaGridItem> items) {
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }
            notifyDataSetChanged();
        }

        /**
         * A null entry reports -1, which getView's switch does not handle, so getView returns the
         * recycled view as it is.
         */
        @Override
        public int getItemViewType(int position) {
            if (items.get(position) == null) {
                return -1;
            } else {
                return items.get(position).itemType;
            }
        }

        /**
         * The two view types match the 0 and 1 layouts, which lets the grid keep recycled image
         * and video cells apart.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Positions double as ids, so ids change whenever updateItems replaces the list.
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            switch (getItemViewType(position)) {
                case 0: {
                    ViewHolder holder;
                    if (convertView == null) {
                        holder = new ViewHolder();
                        rowView = LayoutInflater.from(context).inflate(R.layout.xm_sdk_chooser_imagelist_griditem, null);
                        holder.typeIcon = (ImageView) rowView.findViewById(R.id.img_grid_type);
                        holder.imageView = rowView.findViewById(R.id.image);
                        holder.selectBox = (CompoundButton) rowView.findViewById(R.id.select);
                        holder.blackMask = rowView.findViewById(R.id.view_black);
                        rowView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                        rowView = convertView;
                    }
                    final MediaGridItem item = items.get(position);
                    final Uri uri = item.uri;
                    holder.imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onItemClick(view, position, item);
                        }
                    });
                    ImageLoader.load(uri).type(1).placeholder(R.drawable.xm_sdk_img_default)
                            .error(R.drawable.xm_sdk_img_default).into(holder.imageView);


                    // Only turns the box on; when showCheckBox is false, the box keeps whatever
                    // visibility the layout inflated it with.
                    if (showCheckBox) {
                        holder.selectBox.setVisibility(View.VISIBLE);
                    }

                    // The listener is cleared before the checked state is restored from
                    // selectedUris, so rebinding a recycled cell does not call onItemChecked.
                    holder.selectBox.setOnCheckedChangeListener(null);
                    holder.selectBox.setChecked(selectedUris.contains(uri));

                    holder.blackMask.setVisibility(View.GONE);
                    final ViewHolder holder1 = holder;

                    holder.selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Runs after onItemChecked, which did not add a too-large image. That
                            // image gets the toast here and is unchecked, which fires this
                            // listener again with false and hides the mask.
                            onItemChecked(holder1, buttonView, position, item, isChecked);
                            //超过30M的图片的checkbox会被取消选中，后面的逻辑就不应该继续。
                            if (buttonView.isChecked()) {
                                if (!isSizeAllowed(uri)) {
                                    ToastUtils.showText(getActivity(), getString(R.string.xm_sdk_media_image_not_satisfy_size_tips));
                                    holder1.selectBox.setChecked(false);
                                } else {
                                    holder1.blackMask.setVisibility(View.VISIBLE);
                                }
                            } else {
                                holder1.blackMask.setVisibility(View.GONE);
                            }


                        }
                    });
                    if (holder.selectBox.isChecked()) {
                        holder.blackMask.setVisibility(View.VISIBLE);
                    } else {
                        holder.blackMask.setVisibility(View.GONE);
                    }
                    // GIFs are marked by an extension-based type check on the uri string.
                    String s = FileType.getFileType(uri.toString());
                    if ("gif".equalsIgnoreCase(s)) {
                        holder.typeIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.typeIcon.setVisibility(View.GONE);

                    }

                    break;
                }
                case 1: {
                    VideoViewHolder holder;
                    if (convertView == null) {
                        holder = new VideoViewHolder();
                        rowView = LayoutInflater.from(context).inflate(R.layout.xm_sdk_chooser_videolist_griditem, null);
                        holder.thumbnail = (ImageView) rowView.findViewById(R.id.image);
                        holder.blackMask = rowView.findViewById(R.id.view_black);
                        holder.typeIcon = (ImageView) rowView.findViewById(R.id.video_grid_type);
                        holder.contentLayout = (RelativeLayout) rowView.findViewById(R.id.rl_video_content);
                        holder.lengthText = (TextView) rowView.findViewById(R.id.video_length);
                        rowView.setTag(holder);

                    } else {
                        holder = (VideoViewHolder) convertView.getTag();
                        rowView = convertView;
                    }
                    final MediaGridItem item = items.get(position);
                    final long duration = item.duration;
                    // The whole video cell is tappable; video cells have no checkbox and are never
                    // added to selectedUris.
                    rowView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            onVideoClick(item);
                        }
                    });

                    holder.contentLayout.setVisibility(View.VISIBLE);
                    holder.lengthText.setText(formatDuration(duration));
                    if (item.uri != null) {
                        ImageLoader.load(item.uri).type(1).placeholder(R.drawable.xm_sdk_img_default).error(R.drawable.xm_sdk_img_default).into(holder.thumbnail);
                    }

                    break;

                }
            }
            return rowView;
        }

    }

    /**
     * Views of an image cell, kept as the row's tag so a recycled row skips the findViewById
     * lookups.
     */
    public class ViewHolder {
        public ImageView typeIcon;
        public View imageView;
        public CompoundButton selectBox;
        public View blackMask;

        ViewHolder() {
        }

    }

    /**
     * Views of a video cell, kept as the row's tag in the same way.
     */
    public class VideoViewHolder {
        public ImageView thumbnail;
        public View blackMask;
        public ImageView typeIcon;
        public RelativeLayout contentLayout;
        public TextView lengthText;

        VideoViewHolder() {
        }

    }


}
