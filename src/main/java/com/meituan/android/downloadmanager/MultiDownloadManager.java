/*
 * Client-side front end for a download service that runs behind a Binder interface: it binds the
 * service on demand, forwards download, cancel, state and pid requests to it, and relays progress
 * events back to caller callbacks on the main thread. Calls made before the connection exists are
 * wrapped and queued in pendingTasks, then replayed in onServiceConnected. For each URL, each
 * caller callback gets its own ICallbackService stub, kept in the callbacks or callbacksV2 maps
 * and registered with the service. A stub removes itself after a terminal event (complete, failure
 * or timeout). On disconnect, every stub is told of a failure and all maps are emptied.
 */
package com.meituan.android.downloadmanager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.meituan.android.downloadmanager.callback.DownloadCallBack;
import com.meituan.android.downloadmanager.callback.DownloadCallBackV2;
import com.meituan.android.downloadmanager.model.DownloadException;
import com.meituan.android.downloadmanager.model.DownloadInfo;
import com.meituan.android.downloadmanager.model.Request;
import com.meituan.android.downloadmanager.util.DownloadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class MultiDownloadManager {
    /**
     * URL to (legacy callback to its stub). Both levels are WeakHashMaps, so an entry disappears
     * once its URL string or callback object is no longer strongly reachable elsewhere. All access
     * goes through methods synchronized on this manager.
     */
    private Map<String, Map<DownloadCallBack, ICallbackService>> callbacks = new WeakHashMap<>();
    /**
     * Same structure as callbacks, for the DownloadCallBackV2 interface; the two maps are kept and
     * cleared independently.
     */
    private Map<String, Map<DownloadCallBackV2, ICallbackService>> callbacksV2 = new WeakHashMap<>();
    /**
     * Posts every stub event to the main looper, so caller callbacks always run on the main thread
     * rather than on a Binder thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    private MultiDownloadManager(Context context) {
        // The application context is kept instead of the given one, so the singleton does not hold
        // an Activity alive.
        this.context = context.getApplicationContext();
    }

    public interface BindCallback {
        void onServiceConnected(ComponentName name, IBinder binder);

        void onServiceDisconnected(ComponentName name);
    }

    /**
     * Only one listener is held; a later setBindCallback replaces the earlier one.
     */
    private BindCallback bindCallback;

    /**
     * Binds immediately if not yet connected; if the service is already connected, the new
     * listener is not told of the existing connection.
     */
    public void setBindCallback(BindCallback bindCallback) {
        this.bindCallback = bindCallback;
        if (this.service == null) {
            bindService();
        }
    }

    /**
     * Shared by bindService and unbind; the same instance must be passed to both for the unbind to
     * match the bind.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The service field is set before the listener and the queued tasks run, so both see a
            // live service.
            MultiDownloadManager.this.service = IMultiDownloadService.Stub.asInterface(service);
            if (bindCallback != null) {
                bindCallback.onServiceConnected(name, service);
            }
            // Replays calls queued by runWhenBound while the binding was in progress, in the order
            // they were queued.
            runPendingTasks();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (bindCallback != null) {
                bindCallback.onServiceDisconnected(name);
            }
            service = null;
            // Queued calls are dropped, not kept for a later reconnect.
            pendingTasks.clear();
            // Report a failure to every registered callback, then forget them all.
            synchronized (MultiDownloadManager.this) {
                Iterator<Map.Entry<String, Map<DownloadCallBack, ICallbackService>>> it = callbacks.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, Map<DownloadCallBack, ICallbackService>> entry  = it.next();
                    Map<DownloadCallBack, ICallbackService> value = entry.getValue();
                    Set<Map.Entry<DownloadCallBack, ICallbackService>> vset = value.entrySet();
                    java.util.Iterator<Map.Entry<DownloadCallBack, ICallbackService>> vit = vset.iterator();
                    while (vit.hasNext()) {
                        Map.Entry<DownloadCallBack, ICallbackService> ventry = vit.next();
                        ICallbackService callbackService = ventry.getValue();
                        Exception e = new IllegalStateException("onServiceDisconnected:" + name.toString());
                        try {
                            // These stubs are local objects, so this call posts to the handler;
                            // the posted unregister runs after the maps below are cleared, finds
                            // no entry and returns.
                            callbackService.onLoadFailure(new DownloadException(e));
                        } catch (RemoteException e1) {
                            e1.printStackTrace();
                        }
                    }
                    // The inner map is cleared in place, since callers holding it or a posted stub
                    // may still look it up.
                    value.clear();
                }
                callbacks.clear();
                Iterator<Map.Entry<String, Map<DownloadCallBackV2, ICallbackService>>> itv2 = callbacksV2.entrySet().iterator();
                while (itv2.hasNext()) {
                    Map.Entry<String, Map<DownloadCallBackV2, ICallbackService>> entry = itv2.next();
                    Map<DownloadCallBackV2, ICallbackService> value = entry.getValue();
                    Set<Map.Entry<DownloadCallBackV2, ICallbackService>> vset = value.entrySet();
                    java.util.Iterator<Map.Entry<DownloadCallBackV2, ICallbackService>> vit = vset.iterator();
                    while (vit.hasNext()) {
                        Map.Entry<DownloadCallBackV2, ICallbackService> ventry = vit.next();
                        ICallbackService callbackService = ventry.getValue();
                        Exception e = new IllegalStateException("onServiceDisconnected:" + name.toString());
                        try {
                            callbackService.onLoadFailure(new DownloadException(e));
                        } catch (RemoteException e1) {
                            e1.printStackTrace();
                        }
                    }
                    value.clear();
                }
                callbacksV2.clear();
            }
        }
    };
    public static final String SERVICE_ACTION = "com.meituan.android.intent.action.MultiDownloadService";
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object.
     */
    private static volatile MultiDownloadManager instance;

    /**
     * Only the context from the first call is used; the contexts passed to later calls are
     * ignored.
     */
    public static MultiDownloadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (MultiDownloadManager.class) {
                if (instance == null) {
                    instance = new MultiDownloadManager(context);
                }
            }
        }
        return instance;
    }


    /**
     * Lets task bodies call the remote service directly; runWhenBound catches and prints any
     * RemoteException they throw.
     */
    public interface BindTask {
        void run() throws RemoteException;
    }

    /**
     * onPid runs on the caller's thread if the service was already bound, otherwise on the main
     * thread when the queue is replayed.
     */
    public interface PidCallback {
        void onPid(int pid);
    }

    /**
     * A synchronized list, so adds from any thread are safe; iteration still needs the explicit
     * lock taken in runPendingTasks.
     */
    private final List<Runnable> pendingTasks = Collections.synchronizedList(new ArrayList<Runnable>());

    /**
     * Runs the task at once when connected. Otherwise it queues a wrapper and requests a bind, and
     * the task then runs from onServiceConnected.
     */
    private void runWhenBound(final BindTask task) {
        if (service == null) {
            pendingTasks.add(new Runnable() {
                @Override
                public void run() {
                    try {
                        task.run();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });
            bindService();
            // bindService only starts an asynchronous bind, so service is normally still null
            // here; this covers a connection that completed in between.
            if (service != null) {
                runPendingTasks();
            }
        } else {
            try {
                task.run();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private Context context;
    private IMultiDownloadService service;

    /**
     * Synchronized with the callback-map methods, so that two callers in a row do not both issue a
     * bind while service is null.
     */
    private synchronized void bindService() {
        if (service == null) {
            // An explicit intent naming MultiDownloadService, so the bind only targets that
            // component in this application.
            Intent intent = new Intent(context, MultiDownloadService.class);
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    private void runPendingTasks() {
        // Holding the list lock while running tasks means a concurrent runWhenBound waits to add
        // its task until the replay and clear finish, and no queued task is lost.
        synchronized (pendingTasks) {
            for (Runnable task : pendingTasks) {
                task.run();
            }

            pendingTasks.clear();
        }
    }

    /**
     * Does not bind. It returns 0 both when unbound and when the remote call fails, so callers
     * cannot tell either case from a reported state of 0.
     */
    public int getDownloadState(String url) {
        // The field is read once into a local, so a disconnect between the null check and the call
        // does not cause a null dereference.
        IMultiDownloadService service = this.service;
        if (service == null) {
            return 0;
        }

        try {
            return service.getDownloadState(url);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public String getFilePath(String url, String name) {
        // An empty URL falls back to the default location for the name; otherwise the path is
        // derived from the URL and name.
        return TextUtils.isEmpty(url) ? DownloadUtils.getDefaultFilePath(context, name) : DownloadUtils.getFilePath(url, name);
    }

    public void getPid(final PidCallback pidCallback) {
        runWhenBound(new BindTask() {
            @Override
            public void run() throws RemoteException {
                // Runs only from runWhenBound, either directly while connected or from the replay
                // right after service is set.
                int pid = service.getPid();
                if (pidCallback != null) {
                    pidCallback.onPid(pid);
                }
            }
        });
    }

    /**
     * onServiceDisconnected is not delivered for an explicit unbind. The service reference is
     * cleared here, and the registered callbacks are left as they are.
     */
    public void unbind() {
        // pendingTasks is not cleared here, so tasks still queued run on the next connection.
        context.unbindService(connection);
        service = null;
    }

    @Deprecated
    public void cancel(final String url) {
        // Cancels the URL remotely and drops every callback of both kinds registered for it.
        runWhenBound(new BindTask() {
            @Override
            public void run() throws RemoteException {
                // The null check covers a task that runs after the reference was cleared.
                if(service !=null){
                    service.cancel(url);
                }
                unregisterAllCallbacks(url);
            }
        });
    }

    @Deprecated
    public void cancelWithCallback(final String url, final DownloadCallBack callback) {
        // Unlike cancel, only this one callback is removed; other listeners on the same URL stay
        // registered.
        runWhenBound(new BindTask() {
            @Override
            public void run() throws RemoteException {
                if(service !=null){
                    service.cancel(url);
                }
                unregisterCallback(url, callback);
            }
        });
    }

    public void cancelWithCallbackV2(final String url, final DownloadCallBackV2 callback) {
        runWhenBound(new BindTask() {
            @Override
            public void run() throws RemoteException {
                if(service !=null){
                    service.cancel(url);
                }
                unregisterCallbackV2(url, callback);
            }
        });
    }

    public void download(final Request request) {
        // With a null callback, registerCallbackV2 returns early, so only the download request is
        // sent.
        downloadWithCallbackV2(request, null);
    }

    @Deprecated
    public void downloadWithCallback(final Request request, final DownloadCallBack callback) {
        runWhenBound(new BindTask() {
            @Override
            public void run() throws RemoteException {
                // The callback is registered before the download is started, so the first events
                // from the service are not missed.
                registerCallback(request.getUrl(), callback);
                if(service !=null){
                    service.download(request);
                }
            }
        });
    }

    public void downloadWithCallbackV2(final Request request, final DownloadCallBackV2 callback) {
        runWhenBound(new BindTask() {
            @Override
            public void run() throws RemoteException {
                registerCallbackV2(request.getUrl(), callback);
                if(service !=null){
                    service.download(request);
                }
            }
        });
    }

    public void download(String url, String name, String picUrl, String extras) {
        downloadWithCallbackV2(url, name, picUrl, extras, null);
    }

    @Deprecated
    public void downloadWithCallback(final String url, final String name, final String picUrl, final String extras, final DownloadCallBack callback) {
        // Wraps the loose fields into a Request and takes the same path as the Request overload.
        Request req = new Request(url);
        req.setName(name);
        req.setPicUrl(picUrl);
        req.setExtras(extras);
        downloadWithCallback(req, callback);
    }

    public void downloadWithCallbackV2(final String url, final String name, final String picUrl, final String extras, final DownloadCallBackV2 callback) {
        Request req = new Request(url);
        req.setName(name);
        req.setPicUrl(picUrl);
        req.setExtras(extras);
        downloadWithCallbackV2(req, callback);
    }

    /**
     * Does not touch the service or any running download; it only removes the local file at the
     * computed path.
     */
    public void deleteFile(String url, String name) {
        String path = getFilePath(url, name);
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        // Directories and missing paths are skipped. The result of delete is not reported.
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }

    /**
     * Synchronized on the manager, which also serializes it against the disconnect cleanup. Empty
     * URLs and null callbacks are ignored.
     */
    private synchronized void registerCallback(final String url, final DownloadCallBack callback) throws RemoteException {
        if (TextUtils.isEmpty(url) || callback == null) {
            return;
        }

        Map<DownloadCallBack, ICallbackService> map = callbacks.get(url);
        if (map == null) {
            map = new WeakHashMap<>();
            callbacks.put(url, map);
        }

        // Registering the same callback twice for one URL replaces it: the old stub is
        // unregistered remotely before the new one takes its place.
        ICallbackService s = map.get(callback);
        if (s != null && service!=null) {
            service.unregisterCallback(url, s);
        }

        // A fresh stub per registration. Its methods are entered on Binder threads and only post
        // to the main thread, so the service is never blocked by caller code.
        ICallbackService callbackService = new ICallbackService.Stub() {
            @Override
            public void onLoadStart(final long totalLength) throws RemoteException {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoadStart(totalLength);
                    }
                });
            }

            @Override
            public void onLoadProgress(final long loadedLength, final long totalLength) throws RemoteException {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoadProgress(loadedLength, totalLength);
                    }
                });
            }

            @Override
            public void onLoadComplete(final String path) throws RemoteException {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Complete, failure and timeout end the registration; the stub unregisters
                        // itself after notifying the caller.
                        callback.onLoadComplete(path);
                        try {
                            unregisterCallback(url, callback);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onLoadFailure(final DownloadException e) throws RemoteException {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The legacy interface takes no arguments here, so the DownloadException
                        // is not passed on.
                        callback.onLoadFailure();
                        try {
                            unregisterCallback(url, callback);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onLoadTimeOut(final DownloadException e) throws RemoteException {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoadTimeOut();
                        try {
                            unregisterCallback(url, callback);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };

        // When service is null, the stub is only stored locally and receives nothing until it is
        // registered with the service.
        map.put(callback, callbackService);
        if (service != null) {
            service.registerCallback(url, callbackService);
        }
    }

    private synchronized void registerCallbackV2(final String url, final DownloadCallBackV2 callback) throws RemoteException {
        if (TextUtils.isEmpty(url) || callback == null) {
            return;
        }

        Map<DownloadCallBackV2, ICallbackService> map = callbacksV2.get(url);
        if (map == null) {
            map = new WeakHashMap<>();
            callbacksV2.put(url, map);
        }

        ICallbackService s = map.get(callback);
        if (s != null && service != null) {
            service.unregisterCallback(url, s);
        }

        ICallbackService callbackService = new ICallbackService.Stub() {
            // One DownloadInfo per registration, reused and updated across events, so each
            // callback sees the same object with accumulated fields. For example, filePath joins
            // the lengths set by earlier progress events. All writes happen on the main thread.
            private DownloadInfo info = new DownloadInfo();

            @Override
            public void onLoadStart(final long totalLength) throws RemoteException {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        info.totalLength = totalLength;
                        callback.onLoadStart(info);
                    }
                });
            }

            @Override
            public void onLoadProgress(final long loadedLength, final long totalLength) throws RemoteException {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        info.currentLength = loadedLength;
                        info.totalLength = totalLength;
                        callback.onLoadProgress(info);
                    }
                });
            }

            @Override
            public void onLoadComplete(final String path) throws RemoteException {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        info.filePath = path;
                        callback.onLoadComplete(info);
                        try {
                            unregisterCallbackV2(url, callback);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onLoadFailure(final DownloadException e) throws RemoteException {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The wrapped exception is unwrapped, so V2 callers receive the underlying
                        // cause.
                        callback.onLoadFailure(e.getException());
                        try {
                            unregisterCallbackV2(url, callback);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onLoadTimeOut(final DownloadException e) throws RemoteException {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoadTimeOut(e.getException());
                        try {
                            unregisterCallbackV2(url, callback);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };

        map.put(callback, callbackService);
        if (service != null) {
            service.registerCallback(url, callbackService);
        }
    }

    /**
     * Removes the URL from both maps first, then unregisters each stub remotely. Events already
     * posted to the handler then find no entry when they try to unregister.
     */
    private synchronized void unregisterAllCallbacks(final String url) throws RemoteException {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        Map<DownloadCallBack, ICallbackService> map = callbacks.remove(url);
        if (map != null) {
            for (Iterator<Map.Entry<DownloadCallBack, ICallbackService>> iterator = map.entrySet().iterator(); iterator.hasNext();) {
                Map.Entry<DownloadCallBack, ICallbackService> entry = iterator.next();
                ICallbackService service = entry.getValue();
                if (service != null && this.service != null) {
                    this.service.unregisterCallback(url, service);
                }
            }
            map.clear();
        }


        Map<DownloadCallBackV2, ICallbackService> mapV2 = callbacksV2.remove(url);
        // A missing V2 entry ends the method, but V1 cleanup has already happened above.
        if (mapV2 == null) {
            return;
        }
        for (Iterator<Map.Entry<DownloadCallBackV2, ICallbackService>> iterator = mapV2.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry<DownloadCallBackV2, ICallbackService> entry = iterator.next();
            ICallbackService service = entry.getValue();
            if (service != null && this.service != null) {
                this.service.unregisterCallback(url, service);
            }
        }
        mapV2.clear();
    }

    /**
     * Package-private and final so the stubs above can call it. An inner map left empty stays in
     * callbacks until the URL key is collected or removed.
     */
    final synchronized void unregisterCallback(final String url, final DownloadCallBack callback) throws RemoteException {
        if (TextUtils.isEmpty(url) || callback == null) {
            return;
        }
        Map<DownloadCallBack, ICallbackService> map = callbacks.get(url);
        if (map == null) {
            return;
        }
        // Removing locally first makes a repeat call, such as a terminal event after a cancel, a
        // no-op.
        ICallbackService s = map.remove(callback);
        if (s != null && service != null) {
            service.unregisterCallback(url, s);
        }
    }

    /**
     * V2 counterpart of unregisterCallback, with the same removal order and empty-map behaviour.
     */
    final synchronized void unregisterCallbackV2(final String url, final DownloadCallBackV2 callback) throws RemoteException {
        if (TextUtils.isEmpty(url) || callback == null) {
            return;
        }
        Map<DownloadCallBackV2, ICallbackService> map = callbacksV2.get(url);
        if (map == null) {
            return;
        }
        ICallbackService s = map.remove(callback);
        if (s != null && service != null) {
            service.unregisterCallback(url, s);
        }
    }

}
