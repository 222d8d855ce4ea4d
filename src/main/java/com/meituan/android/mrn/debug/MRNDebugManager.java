/*
 * Registers two container listeners with MRNEventEmitter, each acting on WILL_CREATE_EVENT. One is
 * tied to the "rn_mrn_mrn-debug" bundle and loads the debug bundle. The other is global, and when
 * a container's URL names a version it blocks until that bundle version is fetched. init and
 * destroy are synchronized on the class and guarded by sIsInitialized, so repeated calls do
 * nothing. Failures are shown as a toast on the UI thread instead of being thrown to the emitter.
 */
package com.meituan.android.mrn.debug;

import android.content.Context;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.widget.Toast;

import com.meituan.android.mrn.common.AppContextGetter;
import com.meituan.android.mrn.config.AppProvider;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.event.MRNEventEmitter;
import com.meituan.android.mrn.event.listeners.IMRNContainerListener;
import com.meituan.android.mrn.event.listeners.MRNContainerListener;
import com.meituan.android.mrn.router.MRNURL;
import com.meituan.android.mrn.utils.UIThreadUtil;
import com.meituan.android.mrn.utils.event.IEvent;
import com.meituan.android.mrn.utils.event.ISyncReceiveConfig;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import rx.functions.Action1;

@Keep
public class MRNDebugManager {

    /**
     * Lists WILL_CREATE_EVENT in getSyncEvents, the one event it declares for synchronous receipt,
     * so the load happens inside the create notification.
     */
    @Keep
    public static class OpenDebugPanelListener extends MRNContainerListener implements ISyncReceiveConfig {
        @Override
        public void onContainerWillCreate(IMRNContainerListener.WillCreateEventObject eventObject) {
            try {
                // A load failure only shows a toast; the container is still created.
                MRNDebugUtils.loadDebugBundle();
            } catch (Throwable e) {
                showErrorMessage(AppContextGetter.getAppContext(), "MRN Debug 面板打开失败", e);
                e.printStackTrace();
            }
        }

        @Override
        public Collection<IEvent> getSyncEvents() {
            return Collections.singletonList(WILL_CREATE_EVENT);
        }
    }

    @Keep
    public static class GlobalSyncContainerListener extends MRNContainerListener implements ISyncReceiveConfig {
        @Override
        public void onContainerWillCreate(IMRNContainerListener.WillCreateEventObject eventObject) {
            try {
                MRNURL mrnURL = eventObject.getMRNURL();
                // Only URLs that carry a version trigger a fetch. Without one, the container loads
                // as usual.
                if (mrnURL != null && !TextUtils.isEmpty(mrnURL.getVersion())) {
                    // The error callback cannot assign a local variable, so it stores the
                    // Throwable here for rethrowing after the blocking subscribe returns.
                    AtomicReference<Throwable> error = new AtomicReference<>();
                    // toBlocking().subscribe holds the calling thread until the Observable
                    // completes or errors.
                    MRNTestUtils.getSpecifiedBundle(eventObject.getBundleName(), mrnURL.getVersion(), mrnURL.getDebugHost())
                            .toBlocking()
                            //同步等待bundle下载完毕
                            .subscribe(new Action1<MRNBundle>() {
                                @Override
                                public void call(MRNBundle bundle) {
                                    onBundleLoaded(bundle);
                                }

                                protected void onBundleLoaded(MRNBundle mrnBundle) {
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    recordError(throwable);
                                }

                                protected void recordError(Throwable throwable) {
                                    error.set(throwable);
                                }
                            });

                    // Rethrowing routes a fetch error into the same catch block as any other
                    // failure.
                    if (error.get() != null) {
                        throw error.get();
                    }
                }
            } catch (Throwable e) {
                showErrorMessage(AppContextGetter.getAppContext(), "加载指定版本失败", e);
                e.printStackTrace();
                // On failure the container shows its error view rather than rendering without the
                // requested version.
                eventObject.getContainer().showErrorView();
            }
        }

        @Override
        public Collection<IEvent> getSyncEvents() {
            return Collections.singletonList(WILL_CREATE_EVENT);
        }
    }

    private static OpenDebugPanelListener sOpenDebugPanelListener;
    private static GlobalSyncContainerListener sGlobalSyncContainerListener;
    private static boolean sIsInitialized = false;

    /**
     * Builds the text as the message plus a newline and the exception message, for example
     * "加载指定版本失败\ntimeout", and posts the toast to the UI thread. A null context shows nothing.
     */
    private static void showErrorMessage(Context context, String msg1, Throwable ex) {
        if (context == null) {
            return;
        }

        String realMsg = msg1 + (ex != null ? ("\n" + ex.getMessage()) : "");
        UIThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, realMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The debug panel listener is skipped when the app name is "group". The global listener is
     * registered in every case.
     */
    public static synchronized void init(Context context) {
        if (sIsInitialized) {
            return;
        }
        //容错逻辑：不应在团版中注册
        if (!"group".equals(AppProvider.getInstance().getAppName())) {
            sOpenDebugPanelListener = new OpenDebugPanelListener();
            MRNEventEmitter.INSTANCE.addListener(MRNEventEmitter.getBundleEvent("rn_mrn_mrn-debug", "MRNContainerListener"),
                    sOpenDebugPanelListener);
        }
        sGlobalSyncContainerListener = new GlobalSyncContainerListener();
        MRNEventEmitter.INSTANCE.addGlobalListener(sGlobalSyncContainerListener);
        sIsInitialized = true;
    }


    /**
     * Unregisters both listeners and clears the flag, so a later init registers them again.
     */
    public static synchronized void destroy() {
        if (!sIsInitialized) {
            return;
        }
        MRNEventEmitter.INSTANCE.removeListener(MRNEventEmitter.getBundleEvent("rn_mrn_mrn-debug", "MRNContainerListener"),
                sOpenDebugPanelListener);
        MRNEventEmitter.INSTANCE.removeGlobalListener((Object) sGlobalSyncContainerListener);
        sOpenDebugPanelListener = null;
        sIsInitialized = false;
    }
}
