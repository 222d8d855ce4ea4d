/*
 * Runs the slider check as a dialog of verify type 71. The touch listener moves the block within
 * [0, maxOffset], samples each event, and on release builds the behavior string and calls
 * checkuser. checkuser counts the try, rejects a slide short of the end with a tip, and otherwise
 * locks the block and calls verifyCaptcha, which starts the spinner and sends the behavior through
 * SliderVerifyCaller. A network error resets the block; any other error opens an alert whose
 * dismissal either ends the verification for the listeners or lets the user slide again.
 * releaseViews stops the animation, detaches listeners and nulls the views, which is why the later
 * callbacks check for null.
 */
package com.meituan.android.yoda.fragment;

import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.callbacks.SliderVerifyCaller;
import com.meituan.android.yoda.config.Strategy;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * 滑块验证弹窗 (verify type 71): the user drags the block to the end of its track; the drag's
 * trajectory goes to the server as the "behavior", and the server's response code ends the
 * verification. A release short of the end sends nothing and the block goes back.
 */
public final class SliderDialogFragment extends BaseDialogFragment {

    private View trackView;

    private ImageView blockView;

    /** Turns while the slide is being checked by the server. */
    ImageView rotatingView;

    private View closeView;

    private OnBlockTouthListener touchListener;

    /** The slides tried in this dialog. */
    private int count;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is the normal dialog style; the look comes from the theme.
        setStyle(0, R.style.YodaAlertDialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.yoda_fragment_slider, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments must be present; a missing key leaves the code null.
        requestCode = getArguments().getString("request_code");
        preRequestCode = getArguments().getString("pre_request_code");
        trackView = view.findViewById(R.id.yoda_slider_track);
        blockView = view.findViewById(R.id.yoda_slider_block);
        rotatingView = view.findViewById(R.id.yoda_slider_rotating);
        closeView = view.findViewById(R.id.yoda_slider_close);
        recordView(blockView, "b_slider_block");
        touchListener = new OnBlockTouthListener(this);
        blockView.setOnTouchListener(touchListener);
        closeView.setOnClickListener(SliderClickListener.create(this));
        // The block starts at the track's start once the dialog is laid out.
        view.post(SliderRunnable.create(this));
    }

    void onLaidOut() {
        resetBlock();
    }

    void onCloseClick(View v) {
        cancelDialog();
    }

    /** The distance the block can travel along its track. */
    private float maxOffset() {
        // The track width minus the block width; a track of 600 px with a block of 120 px gives
        // 480, and a block wider than its track gives 0.
        return Math.max(0, trackView.getWidth() - blockView.getWidth());
    }

    private void resetBlock() {
        if (blockView != null) {
            blockView.setTranslationX(0);
            blockView.setEnabled(true);
        }
    }

    /** A released slide: only one that reached the track's end is sent. */
    void checkuser(float offset, String behavior) {
        // The count rises for every release, including slides that never reach the end.
        count++;
        if (offset < maxOffset()) {
            Error error = new Error(-1, Utils.getString(R.string.yoda_slider_not_finished));
            blockView.post(SliderErrorRunnable1.create(this, error));
            return;
        }
        // The block stays disabled while the server checks, so it cannot be dragged again until
        // resetBlock enables it.
        blockView.setEnabled(false);
        verifyCaptcha(behavior);
    }

    void showErrorAndResetBlock(Error error) {
        Utils.showTip(blockView, error.message);
        resetBlock();
    }

    @Override
    protected void verifyCaptcha(String behavior) {
        // A stopped dialog sends nothing, and the spinner does not start.
        if (isStopped()) {
            return;
        }
        verifyCallback.onPreVerify(requestCode);
        // onPreVerify runs before the spinner starts and before the caller is built.
        touchListener.startRotating();
        new SliderVerifyCaller(getActivity(), verifyCallback, behavior, token).call(requestCode);
    }

    @Override
    protected void onVerifySuccess(String requestCode, String result) {
        touchListener.stopRotating();
    }

    @Override
    protected void onVerifyError(String requestCode, Error error) {
        if (rotatingView != null) {
            // The error is handled on the spinner's view queue; once releaseViews has cleared that
            // view, nothing is posted.
            rotatingView.post(SliderErrorRunnable2.create(this, error));
        }
    }

    void showVerifyError(Error error) {
        touchListener.stopRotating();
        // A network error lets the user slide again at once; any other error waits for the alert's
        // dismissal.
        if (Strategy.isNetworkError(error)) {
            Utils.showTip(blockView, R.string.yoda_error_net);
            resetBlock();
        } else {
            verify(error.message, error);
        }
    }

    /** Shows the server's refusal; the dialog going decides what follows. */
    private void verify(String text, Error error) {
        AlertDialog dialog = new AlertDialog.Builder(requireActivity())
                .setMessage(text)
                .setPositiveButton(R.string.yoda_slider_confirm, null)
                .create();
        // The outcome is decided only when the alert goes, whether through its button or another
        // dismissal.
        dialog.setOnDismissListener(SliderDismissListener.create(this, text, error));
        dialog.show();
    }

    /** A refusal for good ends the verification with the error; any other lets the user slide again. */
    void onRefusalDismissed(String text, Error error, DialogInterface dialog) {
        // On a fail code the dialog closes first, and then every listener that is still alive gets
        // the error.
        if (Strategy.isFailCode(error.code)) {
            Utils.showToastMessage(getActivity(), text);
            dismissDialog();
            for (WeakReference<YodaResponseListener> listener : listeners) {
                if (listener.get() != null) {
                    listener.get().onError(requestCode, error);
                }
            }
        } else {
            resetBlock();
        }
    }

    @Override
    protected void onVerifyFail(String requestCode) {
    }

    @Override
    protected void onVerifyEvent(String requestCode, int eventType, @Nullable Bundle data) {
    }

    @Override
    protected void onVerifyCancel(String requestCode) {
    }

    @Override
    String getPageCid() {
        return "c_slider";
    }

    @Override
    int getType() {
        return 71;
    }

    @Override
    void releaseViews() {
        if (touchListener != null) {
            touchListener.stopRotating();
        }
        if (blockView != null) {
            blockView.setOnTouchListener(null);
            blockView = null;
        }
        if (closeView != null) {
            closeView.setOnClickListener(null);
            closeView = null;
        }
        rotatingView = null;
    }

    @Override
    public void onDestroy() {
        // The listener is cleared before the parent's teardown runs.
        listener = null;
        super.onDestroy();
    }

    /**
     * Drags the block along its track and records the trajectory: each sample is the block's
     * offset along the track, the touch's y, the time since the press and the pressure.
     */
    static final class OnBlockTouthListener implements View.OnTouchListener {
        final SliderDialogFragment fragment;
        /**
         * Goes from 0 to 360 each second and repeats until stopRotating cancels it.
         */
        private final ValueAnimator animator = ValueAnimator.ofInt(0, 360);
        private final List<float[]> points = new ArrayList<>();
        private float downX;
        private float downRawX;
        private float downRawY;
        private long downTime;

        OnBlockTouthListener(SliderDialogFragment fragment) {
            this.fragment = fragment;
            animator.setDuration(1000);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(new BlockTouthAnimatorUpdateListener(this));
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // This runs before the switch and uses the previous press's downX; it is applied only
            // on MOVE and UP.
            float offset = Math.max(0, Math.min(fragment.maxOffset(), event.getRawX() - downX));
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    points.clear();
                    // The press is taken relative to where the block already sits: with the block
                    // at 50 and the press at raw x 300, downX is 250, so a move to 400 gives an
                    // offset of 150.
                    downX = event.getRawX() - v.getTranslationX();
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    downTime = event.getEventTime();
                    record(v, event);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    v.setTranslationX(offset);
                    record(v, event);
                    return true;
                case MotionEvent.ACTION_UP:
                    v.setTranslationX(offset);
                    record(v, event);
                    // The points are copied into a single-stroke queue, so the next press's clear
                    // does not change a behavior that has already been built.
                    Queue<List<float[]>> trajectory = new LinkedList<>();
                    trajectory.add(new ArrayList<>(points));
                    String behavior = new SliderVerifyCaller.BehaviorBuilder()
                            .addZone(fragment.trackView.getWidth(), fragment.trackView.getHeight())
                            .addClient(downRawX, downRawY)
                            .addTimestamp(downTime, event.getEventTime())
                            .addCount(fragment.count + 1)
                            .addTimeout(0)
                            .addPoints(trajectory)
                            .build();
                    fragment.checkuser(offset, behavior);
                    return true;
                default:
                    return false;
            }
        }

        private void record(View v, MotionEvent event) {
            // Each sample is the block's translation, the touch y relative to the block, the
            // milliseconds since the press, and the pressure.
            points.add(new float[]{v.getTranslationX(), event.getY(),
                    event.getEventTime() - downTime, event.getPressure()});
        }

        void startRotating() {
            // The spinner view may already be null after releaseViews; the animator still starts.
            if (fragment.rotatingView != null) {
                fragment.rotatingView.setVisibility(View.VISIBLE);
            }
            animator.start();
        }

        void stopRotating() {
            animator.cancel();
            if (fragment.rotatingView != null) {
                fragment.rotatingView.setVisibility(View.GONE);
            }
        }
    }
}
