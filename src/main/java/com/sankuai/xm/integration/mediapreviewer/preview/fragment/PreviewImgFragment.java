/*
 * Preview page for static images, built from two views: a placeholder that shows a thumbnail and a
 * zoomable ImagePreView for the full image. The presenter calls showThumbnail and showImage. When
 * the full image reports ready, the progress bar is hidden and the placeholder gets a new load
 * request. On a load error the missing-image drawable goes into the placeholder. Taps and long
 * presses on the zoom view are forwarded to the base class listeners.
 */
package com.sankuai.xm.integration.mediapreviewer.preview.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sankuai.xm.base.util.FileUtils;
import com.sankuai.xm.integration.imageloader.ImageLoader;
import com.sankuai.xm.integration.mediapreviewer.R;
import com.sankuai.xm.integration.mediapreviewer.preview.base.BasePreviewContract;
import com.sankuai.xm.integration.mediapreviewer.preview.base.PreviewImgContract;
import com.sankuai.xm.integration.mediapreviewer.preview.view.ImagePreView;
import com.sankuai.xm.integration.mediapreviewer.preview.view.ImagePreViewListener;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

public class PreviewImgFragment extends BasePreviewFragment<BasePreviewContract.Presenter>
		implements PreviewImgContract.View {

	private ImagePreView imageView;
	private View placeHolder;

	@Override
	public android.view.View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
			@Nullable Bundle savedInstanceState) {
		android.view.View view = inflater.inflate(R.layout.xm_sdk_fragment_preview_img, parent, false);
		imageView = view.findViewById(R.id.preview_img);
		placeHolder = view.findViewById(R.id.place_holder);
		progressBar = view.findViewById(R.id.progress_bar);
		// The base listeners are reached through ImagePreView's callback: a long press returns the
		// base long-press result, and a single tap closes the page through clickListener.
		imageView.setMultiTouchListener(new ImagePreViewListener() {
			@Override
			public boolean onLongClick(android.view.View v) {
				return longClickListener.onLongClick(v);
			}

			@Override
			public void onSingleTap() {
				clickListener.onClick(imageView);
			}
		});
		return view;
	}

	@Override
	public void showThumbnail(String thumbnailPath, boolean isOriginal) {
		// 1: high priority, -1: low priority
		int priority = isOriginal ? 1 : -1;
		// While the thumbnail loads, the default drawable fills the placeholder, and if loading
		// fails the missing-image drawable is shown.
		ImageLoader.load(thumbnailPath)
				.priority(priority)
				.placeholder(R.drawable.xm_sdk_img_default)
				.error(R.drawable.xm_sdk_img_no_exist)
				.into(placeHolder);
	}

	@Override
	public void showImage(String imageUrl) {
		// ImageSource.uri takes a URI string, so the image path is converted with
		// FileUtils.toUriString before the zoom view reads it.
		imageView.setImage(ImageSource.uri(FileUtils.toUriString(imageUrl)));
		imageView.setOnImageEventListener(new SubsamplingScaleImageView.DefaultOnImageEventListener() {
			@Override
			public void onReady() {
				// Runs when the full image has been decoded: the progress bar goes away, the
				// placeholder gets a new load request, and ImagePreView is told the image is
				// ready.
				showLoading(false);
				ImageLoader.load("").into(placeHolder);
				imageView.onImageReady();
			}

			@Override
			public void onImageLoadError(Exception e) {
				// The missing-image drawable goes into the placeholder, the same view that showed
				// the thumbnail.
				showLoading(false);
				showLoadFailed();
			}
		});
	}

	@Override
	public void showLoadFailed() {
		ImageLoader.loadResource(getContext(), R.drawable.xm_sdk_img_no_exist)
				.into(placeHolder);
	}
}
