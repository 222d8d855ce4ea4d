/*
 * Singleton floating window that plugs two playback presenters into BaseFloatingWindowController's
 * hooks: the unfolded presenter drives the item views and the folded presenter drives the info
 * text view. Once the overlay is ready, it binds playback control after 500 ms. onDestroy and
 * pausePresenters expect both presenters to have been created by those hooks first.
 */
package com.meituan.sankuai.navisdk_playback.ui;

import android.widget.TextView;

import com.sankuai.andyutil.floating.BaseFloatingWindowController;
import com.sankuai.andyutil.viewutil.java.AndyItemViewHelper;

public class FloatingWindowController extends BaseFloatingWindowController {
    /**
     * Holder class, so the instance is created by class initialization on the first getInstance
     * call.
     */
    private static class SingleHolder {
        private static final FloatingWindowController INSTANCE = new FloatingWindowController();
    }

    private FloatingWindowController() {

    }

    public static FloatingWindowController getInstance() {
        return SingleHolder.INSTANCE;
    }

    private static void bindPlaybackControl() {
        // Passes a null listener, so binding sets up the window and view without a progress
        // listener.
        FloatPlaybackUIBinder.bindPlaybackControl(null);
    }

    private FloatUnfoldedPlaybackPresenter unfoldedPresenter;
    private FloatFoldedPlaybackPresenter foldedPresenter;

    @Override
    protected void initItemViews(AndyItemViewHelper itemViewHelper) {
        unfoldedPresenter = new FloatUnfoldedPlaybackPresenter(getContext(), itemViewHelper);
    }

    @Override
    protected void setInfoTextView(TextView textView) {
        foldedPresenter = new FloatFoldedPlaybackPresenter(textView);
    }

    @Override
    protected void prepareView() {
        // Depends on initItemViews having already created unfoldedPresenter.
        unfoldedPresenter.init();
    }

    @Override
    public void onOverlayReady() {
        // The 500 ms delay runs the binding after the overlay has had time to settle, on the base
        // controller's handler.
        getHandler().postDelayed(() -> bindPlaybackControl(), 500);
    }

    @Override
    protected void onDestroy() {
        // Pausing first unbinds playback control before the presenters are torn down.
        pausePresenters();
        unfoldedPresenter.onPresenterDestroy();
        foldedPresenter.destroy();
    }

    public void pausePresenters() {
        unfoldedPresenter.unbindPlaybackControl2();
        foldedPresenter.resume();
    }
}
