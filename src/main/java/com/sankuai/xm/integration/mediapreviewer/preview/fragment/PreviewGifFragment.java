/*
 * Preview page for GIF messages. It inflates one GIF view and a progress bar, attaches the base
 * tap and long-press listeners to the GIF view, and lets the presenter call showImage or
 * showLoadFailed. showImage sizes the view from the message's image dimensions scaled to the
 * screen width, then loads the given path as an auto-playing GIF.
 */
package com.sankuai.xm.integration.mediapreviewer.preview.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sankuai.xm.base.util.ImageUtils;
import com.sankuai.xm.integration.imageloader.ImageLoader;
import com.sankuai.xm.integration.mediapreviewer.R;
import com.sankuai.xm.integration.mediapreviewer.preview.base.BasePreviewContract;

public class PreviewGifFragment extends BasePreviewFragment<BasePreviewContract.Presenter>
		implements BasePreviewContract.View<BasePreviewContract.Presenter> {

	private View gifView;


	@Override
	public android.view.View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
			@Nullable Bundle savedInstanceState) {
		android.view.View view = inflater.inflate(R.layout.xm_sdk_fragment_preview_gif, parent, false);
		gifView = view.findViewById(R.id.preview_gif);
		progressBar = view.findViewById(R.id.progress_bar);
		gifView.setOnClickListener(clickListener);
		gifView.setOnLongClickListener(longClickListener);
		return view;
	}

	@Override
	public void showImage(String thumbnailPath) {
		// The size is measured from the message's image URL, not from the argument; the argument
		// is what gets loaded below.
		String path = presenter.getMessage().getImageUrl();
		// fit the gif to the screen width
		int[] wh = ImageUtils.scaleSize(ImageUtils.getWidth(path), ImageUtils.getHeight(path),
				Resources.getSystem().getDisplayMetrics().widthPixels, 0);
		ViewGroup.LayoutParams lp = gifView.getLayoutParams();
		lp.width = wh[0];
		lp.height = wh[1];
		// The default drawable shows while loading, and the missing-image drawable shows if the
		// load fails.
		ImageLoader.load(thumbnailPath).placeholder(R.drawable.xm_sdk_img_default).error(R.drawable.xm_sdk_img_no_exist)
				.asGif()
				.setAutoPlay(true)
				.into(gifView);
	}

	@Override
	public void showLoadFailed() {
		// Puts the missing-image drawable into the GIF view in place of the animation.
		ImageLoader.loadResource(getContext(), R.drawable.xm_sdk_img_no_exist)
				.into(gifView);
	}
}
