/*
 * Extends the base preview view with a thumbnail step, so static images can show a thumbnail while
 * the full image loads.
 */
package com.sankuai.xm.integration.mediapreviewer.preview.base;

public class PreviewImgContract {

	public interface View extends BasePreviewContract.View<BasePreviewContract.Presenter> {

		void showThumbnail(String thumbnailPath, boolean isOriginal);
	}
}
