/*
 * Defines the presenter and view pair shared by every preview page. The presenter holds the bound
 * image message and its file path and drives loading once start() is called. The view reports
 * loading, the loaded image and failures, and says whether its activity is still usable.
 */
package com.sankuai.xm.integration.mediapreviewer.preview.base;

import com.sankuai.xm.im.message.bean.ImageMessage;
import com.sankuai.xm.imui.base.BasePresenter;
import com.sankuai.xm.imui.base.BaseView;

public class BasePreviewContract {

	public interface View<T extends Presenter> extends BaseView<T> {

		void showLoading(boolean isShow);

		void showImage(String url);

		void showLoadFailed();

		/**
		 * True when no activity is attached or it is finishing, so a presenter can check it before
		 * updating the page.
		 */
		boolean isActivityInvalid();
	}

	public interface Presenter extends BasePresenter {

		void bindMessage(ImageMessage imageMsg);

		void start();

		ImageMessage getMessage();

		String getFilePath();
	}
}
