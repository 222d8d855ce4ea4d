// Stand-in for the web container's page host (no WebView engine here): a page of the KNB container as the older titans bridges see it; one per activity, dropped when the activity is destroyed.
package com.sankuai.titans.protocol.jsbridge;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;

import com.dianping.titans.js.JsHost;
import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.sankuai.meituan.Lifecycle.ActivityLifecycleCallbacksAdapter;
import com.sankuai.meituan.android.knb.KNBWebManager;
import com.sankuai.titans.protocol.services.IContainerAdapter;
import com.sankuai.titans.protocol.services.IServiceManager;
import com.sankuai.titans.protocol.utils.PublishCenter;
import com.sankuai.titans.protocol.webcompat.jshost.AbsJsHost;

import org.json.JSONObject;

import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

final class CompatJsHost extends AbsJsHost {

    private static final Map<Activity, CompatJsHost> HOSTS = new WeakHashMap<>();

    private static final Container CONTAINER = new Container();

    private static final com.sankuai.titans.protocol.services.ServiceManager SERVICES = new com.sankuai.titans.protocol.services.ServiceManager();

    private static boolean watching;

    private final Activity activity;

    private volatile JsHost page;

    private CompatJsHost(Activity activity) {
        this.activity = activity;
    }

    /** The titans host of the page that the KNB host shows; the same for every call of one page. */
    static synchronized AbsJsHost of(JsHost page) {
        Activity activity = page.getActivity();
        if (activity == null) {
            CompatJsHost host = new CompatJsHost(null);
            host.page = page;
            return host;
        }
        CompatJsHost host = HOSTS.get(activity);
        if (host == null) {
            host = new CompatJsHost(activity);
            HOSTS.put(activity, host);
            watch(activity.getApplication());
        }
        host.page = page;
        return host;
    }

    private static void watch(Application application) {
        if (watching || application == null) {
            return;
        }
        watching = true;
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacksAdapter() {
            @Override
            public void onActivityDestroyed(Activity activity) {
                CompatJsHost host;
                synchronized (CompatJsHost.class) {
                    host = HOSTS.remove(activity);
                }
                if (host != null) {
                    CONTAINER.drop(host);
                }
            }
        });
    }

    @Override
    public Activity getActivity() {
        return activity != null ? activity : page.getActivity();
    }

    @Override
    public Context getContext() {
        return page.getContext();
    }

    @Override
    public String getUrl() {
        return page.getUrl();
    }

    @Override
    public PageController getPageController() {
        return new PageController() {
            @Override
            public void closeView() {
                // No web view engine here: the page's view is the activity's content.
                Activity activity = getActivity();
                if (activity != null) {
                    ((ViewGroup) activity.findViewById(android.R.id.content)).removeAllViews();
                }
            }

            @Override
            public void closeActivity() {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        };
    }

    @Override
    public PageContext getPageContext() {
        return new PageContext() {
            @Override
            public String getUrl() {
                return CompatJsHost.this.getUrl();
            }

            @Override
            public IServiceManager getServiceManager() {
                return CONTAINER;
            }
        };
    }

    @Override
    public TitansContext getTitansContext() {
        return CONTAINER;
    }

    /** The container's side, shared by all pages: the app's settings and the broadcast subscriptions. */
    private static final class Container implements TitansContext, AppConfig, SubscribeCenter, IServiceManager,
            IContainerAdapter, PublishCenter.OnPublishListener {

        private final Map<String, Set<AbsJsHost>> subscribers = new ConcurrentHashMap<>();

        @Override
        public AppConfig getAppConfig() {
            return this;
        }

        @Override
        public SubscribeCenter getSubscribeCenter() {
            return this;
        }

        @Override
        public String getAppId() {
            KNBWebManager.IEnvironment environment = KNBWebManager.getEnvironment();
            return environment == null ? null : environment.getKNBAppId();
        }

        @Override
        public String getBridgeAccessKey() {
            // The app gives the container no bridge access key.
            return null;
        }

        @Override
        public IContainerAdapter getContainerAdapter() {
            return this;
        }

        @Override
        public com.sankuai.titans.protocol.services.ILogger getLogger() {
            return SERVICES;
        }

        @Override
        public com.sankuai.titans.protocol.services.IThreadPoolService getThreadPoolService() {
            return SERVICES;
        }

        @Override
        public com.sankuai.titans.protocol.services.IStatisticsService getStatisticsService() {
            return SERVICES;
        }

        @Override
        public String getAppScheme() {
            KNBWebManager.IEnvironment environment = KNBWebManager.getEnvironment();
            return environment == null ? null : environment.getWebviewUri();
        }

        @Override
        public String getSchemeQuery() {
            // The app's web link carries the page's address as its url parameter.
            return "url=";
        }

        @Override
        public void subscribe(String action, AbsJsHost host, BaseJsHandler subscriber) {
            host.getSubscriberRegistry().register(action, subscriber);
            subscribers.computeIfAbsent(action, key -> new CopyOnWriteArraySet<>()).add(host);
            PublishCenter.getInstance().subscribe(action, this);
        }

        @Override
        public void unsubscribe(String action, AbsJsHost host) {
            Set<AbsJsHost> hosts = subscribers.get(action);
            if (hosts != null) {
                hosts.remove(host);
            }
        }

        void drop(AbsJsHost host) {
            for (Set<AbsJsHost> hosts : subscribers.values()) {
                hosts.remove(host);
            }
        }

        @Override
        public void onPublish(String action, JSONObject data) {
            Set<AbsJsHost> hosts = subscribers.get(action);
            if (hosts == null) {
                return;
            }
            for (AbsJsHost host : hosts) {
                BaseJsHandler subscriber = host.getSubscriberRegistry().get(action);
                if (subscriber != null) {
                    subscriber.jsCallback(data == null ? null : copy(data));
                }
            }
        }

        private static JSONObject copy(JSONObject data) {
            try {
                return new JSONObject(data.toString());
            } catch (org.json.JSONException e) {
                return new JSONObject();
            }
        }
    }
}
