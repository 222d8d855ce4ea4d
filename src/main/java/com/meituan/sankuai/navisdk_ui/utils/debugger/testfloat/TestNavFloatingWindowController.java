/*
 * A singleton floating-window controller whose hooks create two presenters and forward work to
 * them. initItemViews builds the unfolded presenter and setInfoTextView builds the folded one.
 * prepareView, toggleInfoText, suspendPresenters and onDestroy all dereference these presenters,
 * so both must exist first.
 */
package com.meituan.sankuai.navisdk_ui.utils.debugger.testfloat;

import android.widget.TextView;

import com.sankuai.andyutil.floating.BaseFloatingWindowController;
import com.sankuai.andyutil.viewutil.java.AndyItemViewHelper;

public class TestNavFloatingWindowController extends BaseFloatingWindowController {

    private TestNavFloatUnfoldedPresenter unfoldedPresenter;
    private TestNavFloatFoldedPresenter foldedPresenter;

    /**
     * The folded presenter's onResume has an empty body, so only the unfolded presenter's state
     * changes here.
     */
    public void suspendPresenters() {
        unfoldedPresenter.resetState();
        foldedPresenter.onResume();
    }

    @Override
    protected void onDestroy() {
        // After suspending, destroying the folded presenter removes its LogHolder listener.
        suspendPresenters();
        unfoldedPresenter.destroyPresenter();
        foldedPresenter.destroy();
    }

    @Override
    public void onOverlayReady() {
    }

    @Override
    protected void prepareView() {
        unfoldedPresenter.rebuildPanel();
    }

    @Override
    protected void initItemViews(AndyItemViewHelper helper) {
        unfoldedPresenter = new TestNavFloatUnfoldedPresenter(getContext(), helper);
    }

    @Override
    protected void setInfoTextView(TextView infoText) {
        foldedPresenter = new TestNavFloatFoldedPresenter(infoText);
    }

    @Override
    public void toggleInfoText() {
        foldedPresenter.toggleVisibility();
    }

    public TestNavFloatUnfoldedPresenter getUnfoldedPresenter() {
        return unfoldedPresenter;
    }

    private TestNavFloatingWindowController() {

    }

    /**
     * Holder class: the instance is created on the first getInstance call, and JVM class
     * initialization ensures that happens only once.
     */
    private static class SingleHolder {
        private static final TestNavFloatingWindowController INSTANCE = new TestNavFloatingWindowController();
    }

    public static TestNavFloatingWindowController getInstance() {
        return SingleHolder.INSTANCE;
    }

}
