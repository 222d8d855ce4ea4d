/*
 * Drives a hold-to-record video screen: pressing the record button starts a VideoRecorder, a
 * repeating timer shrinks a countdown bar, and releasing the finger either keeps the clip or
 * throws it away. The recorder reports back asynchronously through recordListener, while
 * touchListener and onTimer react to the finger and the clock; all three share the state field and
 * go through setState, which both stores the state and updates the views. A clip is kept only once
 * at least MIN_DURATION_MS has passed, or when maxDuration runs out. The result, or a cancel, goes
 * to the RecordCallback held by VideoAgent, and the activity then finishes.
 */
package com.sankuai.xm.video;

import android.graphics.Point;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sankuai.xm.base.util.MediaUtils;
import com.sankuai.xm.base.util.PermissionUtils;
import com.sankuai.xm.base.util.PhoneHelper;
import com.sankuai.xm.base.util.ToastUtils;
import com.sankuai.xm.recorder.VideoRecordListener;
import com.sankuai.xm.recorder.VideoRecorder;

public class RecordVideoActivity extends BaseActivity {
    /**
     * A fallback used when the configured maximum is MIN_DURATION_MS or less, e.g. a configured
     * 1000 becomes 10000.
     */
    private static final int DEFAULT_DURATION_MS = 10 * 1000;
    private static final int TIMER_INTERVAL_MS = 50;
    /**
     * A release before this much recording time cancels the clip instead of saving it, and sliding
     * back from the cancel zone within this time returns to STATE_RECORDING.
     */
    private static final int MIN_DURATION_MS = 1 * 1000;
    private final static int MSG_TIMER = 103;
    public static final int STATE_IDLE = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_RECORDING = 3;
    public static final int STATE_MOVE_TO_CANCEL = 4;
    public static final int STATE_FINISHED = 5;
    public static final int STATE_RELEASE_TO_CANCEL = 6;
    public static final int STATE_ERROR = 7;
    public static final String VIDEO_PATH_EXTRA = "videoPath";
    /**
     * Stays 0 until the recorder calls onPrepared, so touches on the button do nothing before
     * then, because ACTION_DOWN acts only in STATE_IDLE.
     */
    private int state = 0;
    private VideoRecorder videoRecorder;
    private SurfaceView surfaceView;
    private SimpleTextView recordButton;//录制按钮
    private RelativeLayout recordLayout;
    private ProgressBar progressBar;//进度条
    private TextView remindText;//提示文字，上滑取消
    private ClipDrawable progressDrawable; //进度条图片
    private ClipDrawable cancelProgressDrawable;//取消时滑动进度条图片
    private TextView returnText;//返回,取消
    private boolean layoutAdjusted = false;
    private String videoPath = null;
    /**
     * Set to true on ACTION_UP or ACTION_CANCEL and to false on ACTION_DOWN or ACTION_MOVE; the
     * recorder callbacks read it to learn whether the finger is still down when they arrive.
     */
    private boolean touchCancelled; //touch结束
    /**
     * Set each time the state becomes STATE_RECORDING; both the one-second rule and the countdown
     * measure from it.
     */
    private long recordStartTime; //录制开始时间

    private int maxDuration = DEFAULT_DURATION_MS;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xm_sdk_activity_video_record);

        videoPath = getIntent().getStringExtra(VIDEO_PATH_EXTRA);
        // Gravity.CENTER makes the ClipDrawable trim equally from both ends, so the bar shrinks
        // toward its middle as its level falls.
        progressDrawable = new ClipDrawable(new ColorDrawable(getResources().getColor(R.color.videolib_main_color)), Gravity.CENTER, ClipDrawable.HORIZONTAL);
        cancelProgressDrawable = new ClipDrawable(new ColorDrawable(getResources().getColor(R.color.videolib_record_remind_cancel_bg)), Gravity.CENTER, ClipDrawable.HORIZONTAL);
        surfaceView = findViewById(R.id.videolib_surface_record);
        recordButton = findViewById(R.id.btn_video_record);
        recordLayout = findViewById(R.id.rl_video_record);
        remindText = findViewById(R.id.videolib_tv_record_remind);
        returnText = findViewById(R.id.videolib_tv_video_record_return);
        progressBar = findViewById(R.id.progress_bar_record_video);
        recordButton.setOnTouchListener(touchListener);
        remindText.setVisibility(View.GONE);
        maxDuration = VideoAgent.getInstance().getMaxDuration();
        if (maxDuration <= MIN_DURATION_MS) { //过短的视频标准不合理，采用默认标准
            maxDuration = DEFAULT_DURATION_MS;
        }
        // The bar counts down: onTimer sets it to maxDuration minus the elapsed time, so it starts
        // full and empties.
        progressBar.setMax(maxDuration);
        progressBar.setProgress(0);
        progressBar.setProgressDrawable(progressDrawable);

        returnText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A recording in progress is cancelled first, so no clip is kept, and then the
                // recorder is released before the caller is told of the cancel.
                if (state == STATE_MOVE_TO_CANCEL || state == STATE_RECORDING) {
                    videoRecorder.cancelRecord();
                }
                videoRecorder.release();
                RecordCallback callback = VideoAgent.getInstance().getRecordCallback();
                if (callback != null) {
                    callback.onCancel();
                }
                finish();
            }
        });
        surfaceView.setFocusable(true);
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the preview asks the recorder to focus.
                videoRecorder.focus();
            }
        });
        videoRecorder = new SecurityVideoRecorder(recordListener);
        // The recorder has no preview surface yet; adjustSurfaceLayout passes the holder once the
        // window has focus.
        videoRecorder.init(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen cancels a running recording and closes the activity, so it never
        // resumes with a recorder that has been released; unlike the return button, it does not
        // call the RecordCallback.
        if (state == STATE_MOVE_TO_CANCEL || state == STATE_RECORDING) { //界面切换
            videoRecorder.cancelRecord();
        }
        videoRecorder.release();
        this.finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs only on the first focus change, after layout, when returnText has a real bottom
        // edge to measure.
        if (!layoutAdjusted) {
            layoutAdjusted = true;
            adjustSurfaceLayout();
        }
    }

    private VideoRecordListener recordListener = new VideoRecordListener() {
        @Override
        public void onStart(String videoPath, String coverPath) {
            // Recording starts asynchronously, so the finger may already be up by then; in that
            // case the new recording is cancelled at once.
            if (touchCancelled) {
                videoRecorder.cancelRecord();
            } else {
                setState(STATE_RECORDING);
            }
        }

        @Override
        public void onPrepared() {
            // The only place the activity first leaves state 0, which lets ACTION_DOWN start a
            // recording.
            setState(STATE_IDLE);
        }

        @Override
        public void onFinish(String videoPath, String coverPath, int duration, int fps, short bitRate, short videoWidth, int videoHeight, int videoSize) {
            setState(STATE_FINISHED);
            RecordCallback callback = VideoAgent.getInstance().getRecordCallback();
            if (callback != null) {
                callback.onSuccess(new VideoInfo(videoPath, coverPath, duration, fps, bitRate, videoWidth, videoHeight, videoSize));
            }
            finish();
        }

        @Override
        public void onCancel(String videoPath, String coverPath) {
            setState(STATE_IDLE);
            // 手指仍按住时重新开始录制
            if (!touchCancelled) {
                videoRecorder.startRecord(RecordVideoActivity.this.videoPath);
            }
        }

        @Override
        public void onError(int error, String message) {
            // Codes not listed here leave the state and views unchanged.
            switch (error) {
                case 5:
                    ToastUtils.showText(RecordVideoActivity.this, getString(R.string.xm_sdk_video_error_record));
                    setState(STATE_IDLE);
                    break;
                case 2:
                    // STATE_ERROR resets the views like STATE_IDLE does, but ACTION_DOWN ignores
                    // every state except STATE_IDLE, so the button stays inactive until the state
                    // is set to idle again.
                    setState(STATE_ERROR);
                    ToastUtils.show(RecordVideoActivity.this, MediaUtils.isCameraToggleOff(RecordVideoActivity.this) ?
                            R.string.xm_sdk_video_camera_init_error_toggle_off : R.string.xm_sdk_video_camera_init_error);
                    break;
                case 3:
                    setState(STATE_ERROR);
                    ToastUtils.show(RecordVideoActivity.this, MediaUtils.isMicToggleOff(RecordVideoActivity.this) ?
                            R.string.xm_sdk_video_mic_init_error_toggle_off : R.string.xm_sdk_video_mic_init_error);
                    break;
                case 6:
                    setState(STATE_ERROR);
                    ToastUtils.showText(RecordVideoActivity.this, getString(R.string.xm_sdk_video_record_short));
                    // Unlike the other handled codes, this one also closes the screen.
                    finish();
                    break;
                case 7:
                    setState(STATE_IDLE);
                    ToastUtils.show(RecordVideoActivity.this, R.string.xm_sdk_video_record_focus_lost);
            }
        }
    };

    /**
     * 调整Surfaceview及录制按钮等高度
     */
    private void adjustSurfaceLayout() {
        ViewGroup.LayoutParams surfaceParams = surfaceView.getLayoutParams();
        ViewGroup.LayoutParams recordParams = recordLayout.getLayoutParams();
        int titleBarHeight = getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
        int marginHeight = titleBarHeight + returnText.getBottom(); //topbar高度+marginTop
        float buttonHeight = PhoneHelper.dp2px(this, 90f);
        Point point = PhoneHelper.getScreenSize(this);
        float deviceWidth = point.x;
        float deviceHeight = point.y;
        // The preview takes whatever height is left below the top bar and the return text and
        // above a 90dp button area, e.g. a 1920px screen with 270px for the button area and 222px
        // of top margin gives 1428px.
        float surfaceHeight = deviceHeight - buttonHeight - marginHeight;
        surfaceParams.width = (int) deviceWidth;
        surfaceParams.height = (int) surfaceHeight;
        surfaceView.setLayoutParams(surfaceParams);
        recordLayout.setLayoutParams(recordParams);
        surfaceView.setVisibility(View.VISIBLE);
        videoRecorder.setSurfaceHolder(surfaceView.getHolder());
    }

    private boolean checkPermissions() {
        boolean pass = true;
        // The && chain stops at the first check that fails, so the later permissions are not
        // checked in that call.
        pass &= PermissionUtils.checkCameraPermission(this, true)
                && PermissionUtils.checkAudioPermission(this, true)
                && PermissionUtils.checkStoragePermission(this, true);
        return pass;
    }

    public void setState(int state) {
        this.state = state;
        switch (state) {
            case STATE_IDLE:
            case STATE_FINISHED:
                stopTimer(MSG_TIMER);
                progressBar.setVisibility(View.GONE);
                progressBar.setProgress(0);
                recordLayout.setVisibility(View.VISIBLE);
                remindText.setVisibility(View.GONE);
                break;
            case STATE_RECORDING:
                // Entering this state again after sliding back within the first second restarts
                // the timer and resets recordStartTime, so the count starts over.
                startTimer(MSG_TIMER, TIMER_INTERVAL_MS, true);
                recordStartTime = System.currentTimeMillis();
                remindText.setVisibility(View.VISIBLE);
                remindText.setText(R.string.xm_sdk_video_record_do_not_release_finger);
                remindText.setBackgroundColor(getResources().getColor(R.color.videolib_record_remind_cancel_bg));
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgressDrawable(progressDrawable);
                recordLayout.setVisibility(View.VISIBLE);
                break;
            // Reached once the clip is long enough to keep; releasing here calls stopRecord, which
            // leads to onFinish.
            case STATE_MOVE_TO_CANCEL:
                remindText.setVisibility(View.VISIBLE);
                remindText.setText(R.string.xm_sdk_video_record_move_to_cancel);
                remindText.setBackgroundColor(getResources().getColor(R.color.videolib_main_color));
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgressDrawable(progressDrawable);
                recordLayout.setVisibility(View.VISIBLE);
                break;
            case STATE_ERROR:
                stopTimer(MSG_TIMER);
                progressBar.setVisibility(View.GONE);
                progressBar.setProgress(0);
                recordLayout.setVisibility(View.VISIBLE);
                remindText.setVisibility(View.GONE);
                break;
            case STATE_RELEASE_TO_CANCEL:
                remindText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                // Only this state swaps in the cancel-coloured drawable, and it hides the record
                // button area.
                progressBar.setProgressDrawable(cancelProgressDrawable);
                remindText.setText(R.string.xm_sdk_video_record_release_to_cancel);
                remindText.setBackgroundColor(getResources().getColor(R.color.videolib_record_remind_cancel_bg));
                recordLayout.setVisibility(View.INVISIBLE);
                break;
            default:
        }
    }


    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchCancelled = false;
                    if (state == STATE_IDLE) {
                        setState(STATE_PREPARING);
                        if (checkPermissions()) {
                            // The path comes from the launching intent and may be null if that
                            // extra is absent.
                            videoRecorder.startRecord(videoPath);
                        } else {
                            setState(STATE_IDLE);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    touchCancelled = true;
                    // Only a clip past MIN_DURATION_MS is stopped and kept; a release while still
                    // under it, or while in the cancel zone, cancels the clip.
                    if (state == STATE_MOVE_TO_CANCEL) {
                        videoRecorder.stopRecord();
                    } else if (state == STATE_RELEASE_TO_CANCEL || state == STATE_RECORDING) {
                        videoRecorder.cancelRecord();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    touchCancelled = false;
                    if (state == STATE_MOVE_TO_CANCEL || state == STATE_RECORDING) {
                        if (isInCancelZone(event.getY())) {
                            setState(STATE_RELEASE_TO_CANCEL);
                        }
                    } else if (state == STATE_RELEASE_TO_CANCEL && !isInCancelZone(event.getY())) {
                        // Sliding back out of the cancel zone picks the state by elapsed time,
                        // e.g. 800ms returns to STATE_RECORDING and 1500ms to
                        // STATE_MOVE_TO_CANCEL.
                        int duration = (int) (System.currentTimeMillis() - recordStartTime); //录制中
                        if (state == STATE_RELEASE_TO_CANCEL && duration <= MIN_DURATION_MS) { //小于1000ms向上滑动无效
                            setState(STATE_RECORDING);
                        } else if (state == STATE_RELEASE_TO_CANCEL && duration > MIN_DURATION_MS) {
                            setState(STATE_MOVE_TO_CANCEL);
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    touchCancelled = true;
                    if (state == STATE_MOVE_TO_CANCEL || state == STATE_RECORDING || state == STATE_RELEASE_TO_CANCEL) {
                        videoRecorder.cancelRecord();
                    }
                default:
            }
            // Consuming every event, ACTION_DOWN included, keeps the MOVE and UP events coming to
            // this button.
            return true;
        }
    };

    private boolean isInCancelZone(float y) {
        // y is relative to the button, so the zone is above its top edge by more than a tenth of
        // the screen height, e.g. y below -192 on a 1920px screen.
        return y < -PhoneHelper.getScreenSize(this).y / 10;
    }

    @Override
    public void onTimer(int id) {
        switch (id) {
            case MSG_TIMER:
                int duration = (int) (System.currentTimeMillis() - recordStartTime);
                // The first tick at or past one second moves STATE_RECORDING to
                // STATE_MOVE_TO_CANCEL, which makes a release save the clip.
                if (duration >= MIN_DURATION_MS && state == STATE_RECORDING) {
                    progressBar.setProgress(maxDuration - duration);
                    setState(STATE_MOVE_TO_CANCEL);
                } else if (duration <= maxDuration) {
                    // E.g. with maxDuration 10000, at 2500ms elapsed the bar is set to 7500.
                    progressBar.setProgress(maxDuration - duration);
                } else { //视频达到最大录制时长
                    progressBar.setProgress(maxDuration);
                    stopTimer(MSG_TIMER);
                    // The maximum length stops and keeps the clip in any state the timer is still
                    // running in, and onFinish then reports it.
                    videoRecorder.stopRecord();
                    setState(STATE_FINISHED);
                }
                break;
            default:
        }
    }
}
