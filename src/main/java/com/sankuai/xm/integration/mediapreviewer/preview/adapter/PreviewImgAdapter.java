/*
 * Builds one preview page per image message for the ViewPager. FragmentStatePagerAdapter calls
 * getItem when a page is first needed. Each call creates a new fragment and presenter pair: GIF
 * messages get PreviewGifFragment with PreviewGifPresenter, and all others get PreviewImgFragment
 * with PreviewImgPresenter. The message is bound to the presenter before the fragment is returned,
 * so it is in place when the fragment's view is created and the presenter is started.
 */
package com.sankuai.xm.integration.mediapreviewer.preview.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.base.util.ImageUtils;
import com.sankuai.xm.im.message.bean.ImageMessage;
import com.sankuai.xm.integration.mediapreviewer.preview.base.BasePreviewContract;
import com.sankuai.xm.integration.mediapreviewer.preview.base.PreviewImgContract;
import com.sankuai.xm.integration.mediapreviewer.preview.fragment.BasePreviewFragment;
import com.sankuai.xm.integration.mediapreviewer.preview.fragment.PreviewGifFragment;
import com.sankuai.xm.integration.mediapreviewer.preview.fragment.PreviewImgFragment;
import com.sankuai.xm.integration.mediapreviewer.preview.presenter.PreviewGifPresenter;
import com.sankuai.xm.integration.mediapreviewer.preview.presenter.PreviewImgPresenter;

import java.util.List;

public class PreviewImgAdapter extends FragmentStatePagerAdapter {

	public static final String TAG = "PreviewImgAdapter";

	private List<ImageMessage> images;

	public PreviewImgAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public int getCount() {
		return CollectionUtils.size(images);
	}

	@Override
	public Fragment getItem(int i) {
		BasePreviewContract.Presenter presenter;
		BasePreviewFragment<BasePreviewContract.Presenter> fragment;
		ImageMessage image = images.get(i);
		// A null entry is not skipped: it takes the plain-image branch, and the null is passed to
		// bindMessage.
		if (image != null && ImageUtils.isGif(image.getImageFormat())) {
			fragment = new PreviewGifFragment();
			presenter = new PreviewGifPresenter(fragment);
		} else {
			fragment = new PreviewImgFragment();
			// The cast holds because PreviewImgFragment implements PreviewImgContract.View.
			presenter = new PreviewImgPresenter((PreviewImgContract.View) fragment);
		}
		presenter.bindMessage(image);

		return fragment;
	}

	/**
	 * The list is stored by reference; call this after the adapter is attached to the pager so
	 * notifyDataSetChanged makes the pager recount its pages.
	 */
	public void setImages(List<ImageMessage> images) {
		this.images = images;
		notifyDataSetChanged();
	}
}
