/*
 * Opens the image preview screen for one message by putting the message UUID and the chat activity
 * id into an intent; PreviewActivity uses the chat id to fetch the image list and the UUID to pick
 * the first page.
 */
package com.sankuai.xm.integration.mediapreviewer;

import android.content.Context;
import android.content.Intent;

import com.sankuai.xm.base.util.ActivityUtils;
import com.sankuai.xm.integration.mediapreviewer.preview.PreviewActivity;

import java.util.List;

public class MediaPreviewer implements IMediaPreviewer {

	/**
	 * The intent is built with this string as its action, so it has to match the action the
	 * preview activity is registered for.
	 */
	private final String activityClassName = "com.sankuai.xm.integration.mediapreviewer.preview.PreviewActivity";

	@Override
	public void startPreview(Context context, PreviewParams params, List<MediaInfo> mediaInfos) {
		Intent intent = new Intent(activityClassName);
		intent.putExtra(PreviewActivity.EXTRA_UUID, params.msgUuid);
		intent.putExtra(PreviewActivity.EXTRA_CHAT_ACTIVITY_ID, params.chatActivityId);
		ActivityUtils.startActivity(context, intent, -1);
	}
}
