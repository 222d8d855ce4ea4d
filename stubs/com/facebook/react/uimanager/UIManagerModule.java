// Stand-in for the React Native UI manager module: resolves views by tag, runs UI blocks on the UI
// thread and owns the event dispatcher. With no JS, there are no batches of view operations.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.events.EventDispatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@ReactModule(name = UIManagerModule.NAME)
public class UIManagerModule extends ReactContextBaseJavaModule {

    public static final String NAME = "UIManager";

    private final NativeViewHierarchyManager mNativeViewHierarchyManager = new NativeViewHierarchyManager();
    /**
     * Built with no view managers, event dispatcher or operation queue, so getUIViewOperationQueue
     * on it gives null in this stub, unlike React Native, where the UI implementation always holds
     * a queue.
     */
    private final UIImplementation mUIImplementation = new UIImplementation();
    private final EventDispatcher mEventDispatcher;
    private final List<UIManagerModuleListener> mListeners = new CopyOnWriteArrayList<>();
    private final List<UIBlock> mPendingBlocks = new ArrayList<>();

    /** Resolves view managers by name, for a UI manager that creates them lazily. */
    public interface ViewManagerResolver {
        ViewManager getViewManager(String viewManagerName);

        java.util.List<String> getViewManagerNames();
    }

    public UIManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mEventDispatcher = new EventDispatcher(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    public NativeViewHierarchyManager getNativeViewHierarchyManager() {
        return mNativeViewHierarchyManager;
    }

    public UIImplementation getUIImplementation() {
        return mUIImplementation;
    }

    public EventDispatcher getEventDispatcher() {
        return mEventDispatcher;
    }

    public View resolveView(int tag) {
        UiThreadUtil.assertOnUiThread();
        return mNativeViewHierarchyManager.resolveView(tag);
    }

    public void addUIManagerListener(UIManagerModuleListener listener) {
        mListeners.add(listener);
    }

    public void removeUIManagerListener(UIManagerModuleListener listener) {
        mListeners.remove(listener);
    }

    /**
     * React Native queues the block until the next batch the JS side completes; this stub posts a
     * dispatch to the UI thread at once for each block added.
     */
    public void addUIBlock(UIBlock block) {
        synchronized (mPendingBlocks) {
            mPendingBlocks.add(block);
        }
        scheduleBatch();
    }

    public void prependUIBlock(UIBlock block) {
        synchronized (mPendingBlocks) {
            mPendingBlocks.add(0, block);
        }
        scheduleBatch();
    }

    private void scheduleBatch() {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dispatchViewUpdates();
            }
        });
    }

    /** Tells the listeners, then runs the queued UI blocks in order on the UI thread. */
    public void dispatchViewUpdates() {
        for (UIManagerModuleListener listener : mListeners) {
            listener.willDispatchViewUpdates(this);
        }
        List<UIBlock> blocks;
        synchronized (mPendingBlocks) {
            blocks = new ArrayList<>(mPendingBlocks);
            mPendingBlocks.clear();
        }
        for (UIBlock block : blocks) {
            block.execute(mNativeViewHierarchyManager);
        }
    }
}
