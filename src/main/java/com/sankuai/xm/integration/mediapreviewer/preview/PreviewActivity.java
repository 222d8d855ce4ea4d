/*
 * Shows a swipeable, full-screen pager of a chat's images, opened on the image whose message UUID
 * came in the intent. The image list is read from PreviewRepo by chat id and handed to
 * PreviewImgAdapter, which creates one page fragment per image. An indicator text with the current
 * page and total appears while swiping. A delayed task on one shared Handler hides it again. That
 * task is cancelled before every repost, and all pending callbacks are dropped in onDestroy.
 */
package com.sankuai.xm.integration.mediapreviewer.preview;

import android.os.Bundle;
import android.os.Handler;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.im.message.bean.ImageMessage;
import com.sankuai.xm.imui.base.BaseActivity;
import com.sankuai.xm.imui.common.util.PreviewRepo;
import com.sankuai.xm.imui.theme.Theme;
import com.sankuai.xm.imui.theme.ThemeManager;
import com.sankuai.xm.integration.mediapreviewer.R;
import com.sankuai.xm.integration.mediapreviewer.preview.adapter.PreviewImgAdapter;

import java.util.List;

public class PreviewActivity extends BaseActivity {

	public static final String EXTRA_UUID = "UUID";
	public static final String EXTRA_CHAT_ACTIVITY_ID = "CHAT_ACTIVITY_ID";

	private static final float INDICATOR_ALPHA_THRESHOLD = 0.5f;
	private static final int HIDE_DELAY_MS = 1500;

	private Handler handler = new Handler();
	private TextView indicatorView;
	/**
	 * Posted only through scheduleHideIndicator; the Handler is created with the activity, so the
	 * task runs on the main thread where touching indicatorView is allowed.
	 */
	private Runnable hideIndicatorTask = new Runnable() {
		@Override
		public void run() {
			indicatorView.setVisibility(View.INVISIBLE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xm_sdk_activity_preview_img);
		String uuid = getIntent().getStringExtra(EXTRA_UUID);
		String chatId = getIntent().getStringExtra(EXTRA_CHAT_ACTIVITY_ID);
		List<ImageMessage> images = PreviewRepo.getInstance().getImages(chatId);
		// With no images for this chat there is nothing to page through, so the screen closes
		// before any view is bound and no hide task is posted.
		if (CollectionUtils.isEmpty(images)) {
			finish();
			return;
		}

		ViewPager viewPager = findViewById(R.id.img_pre_pager);
		indicatorView = findViewById(R.id.img_pre_indicator);
		PreviewImgAdapter adapter = new PreviewImgAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		// Images are set after the adapter is attached; notifyDataSetChanged makes the pager see
		// the real count before setCurrentItem runs, otherwise the target page would not exist
		// yet.
		adapter.setImages(images);

		int count = images.size();
		int position = 0;
		// The search does not stop at the first match, so if several messages share the UUID the
		// last one wins; with no match the pager stays on page 0.
		for (int i = 0; i < count; i++) {
			if (TextUtils.equals(uuid, images.get(i).getMsgUuid())) {
				position = i;
			}
		}
		// Passing false jumps to the page without a scroll animation; the hide timer started right
		// after hides the indicator 1500 ms later even if no swipe happens.
		viewPager.setCurrentItem(position, false);
        scheduleHideIndicator();

		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				indicatorView.setVisibility(View.VISIBLE);
				// The position given here is the page on the left, so the text follows it only
				// while less than half of the next page has scrolled in. For example, with 5
				// images, page index 2 and offset 0.3, the text is formatted from 3 and 5; at
				// offset 0.7 it is left unchanged until the next page becomes position.
				if (positionOffset < INDICATOR_ALPHA_THRESHOLD) {
					indicatorView.setText(String.format(getString(R.string.xm_sdk_preview_indicator_str), position + 1, count));
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// The hide timer is restarted when the state equals SCROLL_STATE_SETTLING or SCROLL_STATE_IDLE.
				if (state == ViewPager.SCROLL_STATE_SETTLING || state == ViewPager.SCROLL_STATE_IDLE) {
					scheduleHideIndicator();
				}
			}
		});

		applyTheme();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending hide task so it cannot run against indicatorView after the activity is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
	}

	private void scheduleHideIndicator() {
		// Removing first keeps at most one hide pending, so each settle or idle restarts the full
		// delay instead of hiding early from an older post.
		handler.removeCallbacks(hideIndicatorTask);
		handler.postDelayed(hideIndicatorTask, HIDE_DELAY_MS);
	}

	@Override
	public void onThemeChanged(Theme theme) {
		// Both the primary and the secondary color and resource pairs are applied to the same
		// theme target, one after the other.
		ThemeManager.apply(theme.getPrimaryColor(), theme.getPrimaryResource(), getThemeTarget());
		ThemeManager.apply(theme.getSecondaryColor(), theme.getSecondaryResource(), getThemeTarget());
	}
}
