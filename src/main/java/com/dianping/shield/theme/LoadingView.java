/*
 * Shows the loading text followed by an animated run of dots that changes every 600 ms, driven by
 * a runnable that updates the text and reposts itself on a handler. The animation starts during
 * construction, restarts on window attach and stops on detach, so attaching replaces the chain
 * posted at construction instead of adding a second one.
 */
package com.dianping.shield.theme;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.shield.component.R;
import com.dianping.util.ViewUtils;

public class LoadingView extends LinearLayout {

    /**
     * Delay in milliseconds between text steps, shared by all instances.
     */
    private static int animationDelay = 600;
    private TextView textView;
    private Handler handler;
    private Runnable dotRunnable;
    /**
     * Counts text steps; the runnable reduces it modulo 4 before each update.
     */
    int dotPhase = 0;

    public LoadingView(Context context) {
        super(context);
        init();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private String baseText = "";

    private void init() {
        textView = new TextView(getContext());
        baseText = String.valueOf(getContext().getResources().getText(R.string.shielddc_loading_view));
        textView.setText(baseText);
        // Before layout getWidth() returns 0, so at construction the text view gets a fixed width
        // of 80dp.
        int minWidth = getWidth() + ViewUtils.dpToPx(getContext(), 80.0F);
        textView.setWidth(minWidth);

        // The no-argument Handler uses the looper of the thread that constructs the view.
        handler = new Handler();
        dotRunnable = new Runnable() {
            @Override
            public void run() {
                // Phases cycle 0, 1, 2, 3: the text shows one, two and then three dots, then the
                // plain text, and then starts over, with 600 ms between steps.
                dotPhase %= 4;
                updateText();
                dotPhase++;

                if (handler != null) {
                    handler.postDelayed(dotRunnable, animationDelay);
                }
            }
        };

        addView(textView);
        setGravity(Gravity.CENTER);
        setPadding(ViewUtils.dpToPx(getContext(), 12.0F), ViewUtils.dpToPx(getContext(), 12.0F), ViewUtils.dpToPx(getContext(), 12.0F), ViewUtils.dpToPx(getContext(), 12.0F));
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        startAnimation();
    }

    private void updateText() {
        switch (dotPhase) {
            case 0:
                textView.setText(baseText + ".");
                break;
            case 1:
                textView.setText(baseText + "..");
                break;
            case 2:
                textView.setText(baseText + "...");
                break;
            default:
                textView.setText(baseText);
                break;
        }
    }

    /**
     * Removing pending posts before posting again stops repeated starts from running two chains at
     * once.
     */
    public void restart() {
        stopAnimation();
        startAnimation();
    }

    public void startAnimation() {
        if (handler != null) {
            handler.postDelayed(dotRunnable, animationDelay);
        }
    }

    public void stopAnimation() {
        if (handler != null) {
            handler.removeCallbacks(dotRunnable);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restart();
    }


    @Override
    protected void onDetachedFromWindow() {
        // Stopping on detach stops the self-reposting runnable from going on after the view leaves
        // the window.
        stopAnimation();
        super.onDetachedFromWindow();
    }
}
