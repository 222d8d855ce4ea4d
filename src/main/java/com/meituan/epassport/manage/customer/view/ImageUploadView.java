/*
 * An image slot for an upload form that switches between an add prompt, a loading bar and a loaded
 * image with a delete button. Callers drive it through setState: UPLOADING shows progress, SUCCEED
 * stores the file info and loads its URL into the image, and FAILED resets to the add prompt. Taps
 * on the add area go to OnAddClickListener, and a finished image load goes to
 * OnLoadSuccessListener. The selected state is set when an image finishes loading and cleared on
 * delete.
 */
package com.meituan.epassport.manage.customer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meituan.epassport.base.utils.DensityUtil;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.customer.model.UploadFileInfo;
import com.meituan.epassport.manage.utils.imageloader.ImageLoader;
import com.meituan.epassport.manage.utils.imageloader.callback.ImageLoadCallback;

public class ImageUploadView extends FrameLayout {
    private ImageView mainImage;
    private LinearLayout addImageLayout;
    private TextView uploadText;
    private ProgressBar loadingBar;
    private ImageView deleteButton;
    private OnAddClickListener addClickListener;
    private OnLoadSuccessListener loadSuccessListener;
    /**
     * File info of the shown image; null until a SUCCEED call with file info, and null again after
     * FAILED or delete.
     */
    private UploadFileInfo.FileInfo uploadImage;

    public enum State {
        UPLOADING, SUCCEED, FAILED
    }

    public ImageUploadView(Context context) {
        this(context, null);
    }

    public ImageUploadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageUploadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
        bindClickListeners();
    }

    private void bindClickListeners() {
        addImageLayout.setOnClickListener(this::onAddClick);
        deleteButton.setOnClickListener(this::onDeleteClick);
    }

    private void initView(AttributeSet attrs) {
        // The description_text attribute becomes the label of the add prompt.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.ImageUploadView);
        String description = ta.getString(R.styleable.ImageUploadView_description_text);
        ta.recycle();

        LayoutInflater.from(getContext()).inflate(R.layout.customer_image_upload_view, this, true);
        mainImage = findViewById(R.id.main_image_info);
        loadingBar = findViewById(R.id.image_load);
        addImageLayout = findViewById(R.id.add_image_layout);
        uploadText = findViewById(R.id.image_upload_text);
        uploadText.setText(description);
        deleteButton = findViewById(R.id.delete_image_btn);
    }

    private void onAddClick(View view) {
        if (addClickListener == null) return;
        addClickListener.onAddClick();
    }

    private void onDeleteClick(View view) {
        // Delete clears the stored file and the selected state, then reuses the FAILED branch to
        // reset the views.
        uploadImage = null;
        setSelected(false);
        setState(State.FAILED, null);
    }

    public void setState(State state, UploadFileInfo.FileInfo fileInfo) {
        // UPLOADING hides both the add and the delete controls while the progress bar shows.
        if (state == State.UPLOADING) {
            loadingBar.setVisibility(View.VISIBLE);
            addImageLayout.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        } else if (state == State.SUCCEED) {
            // SUCCEED with null file info returns without changing any view. Otherwise the loading
            // bar stays as it is until an image load callback hides it.
            if (fileInfo == null) return;
            addImageLayout.setVisibility(View.GONE);
            uploadImage = fileInfo;
            // The image is scaled to fit inside the view with 5 dp rounded corners; the callbacks
            // below finish the change of views.
            ImageLoader.getInstance()
                    .load(fileInfo.getFileUrl())
                    .scaleType(ImageView.ScaleType.CENTER_INSIDE)
                    .roundCorner(DensityUtil.dp2px(getContext(), 5.0F))
                    .setLoadCallback(new ImageLoadCallback() {

                        @Override
                        public void onFailed(Object model, Exception e) {
                            // A failed image load brings back the add prompt but keeps uploadImage
                            // set.
                            loadingBar.setVisibility(View.GONE);
                            addImageLayout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onSuccess(Object model, Object resource) {
                            loadingBar.setVisibility(View.GONE);
                            deleteButton.setVisibility(View.VISIBLE);
                            // Selected marks that the slot holds a loaded image; the listener gets
                            // the URL of the stored file info.
                            setSelected(true);
                            if (loadSuccessListener != null) {
                                loadSuccessListener.onLoadSuccess(uploadImage.getFileUrl());
                            }
                        }
                    })
                    .into(mainImage);
        } else if (state == State.FAILED) {
            loadingBar.setVisibility(View.GONE);
            addImageLayout.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.GONE);
            // FAILED also clears the shown drawable and the stored file info, and leaves the
            // selected state unchanged.
            mainImage.setImageDrawable(null);
            uploadImage = null;
        }

    }

    public UploadFileInfo.FileInfo getUploadImage() {
        return uploadImage;
    }

    public void setOnAddClickListener(OnAddClickListener listener) {
        this.addClickListener = listener;
    }


    public interface OnAddClickListener {
        void onAddClick();
    }

    public void setOnLoadSuccessListener(OnLoadSuccessListener listener) {
        this.loadSuccessListener = listener;
    }

    public interface OnLoadSuccessListener {
        void onLoadSuccess(String url);
    }
}
