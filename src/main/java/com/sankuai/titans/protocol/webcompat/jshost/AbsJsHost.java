package com.sankuai.titans.protocol.webcompat.jshost;

import com.dianping.titans.js.JsHost;
import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.sankuai.titans.protocol.services.IServiceManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A web page as its JS bridges see it: the page (its address and services), what closes it, the
 * container it runs in, and the broadcasts it subscribed to.
 */
@Deprecated
public abstract class AbsJsHost implements JsHost {

    private final SubscriberRegistry subscriberRegistry = new SubscriberRegistry();

    public abstract PageController getPageController();

    public abstract PageContext getPageContext();

    public abstract TitansContext getTitansContext();

    /**
     * The page's subscriptions: for each broadcast action, the bridge call that receives it.
     */
    public SubscriberRegistry getSubscriberRegistry() {
        return subscriberRegistry;
    }

    public interface PageController {

        /** Closes the web view only. */
        void closeView();

        /** Closes the page's activity. */
        void closeActivity();
    }

    public interface PageContext {

        String getUrl();

        IServiceManager getServiceManager();
    }

    /**
     * The container all pages share.
     */
    public interface TitansContext {

        AppConfig getAppConfig();

        SubscribeCenter getSubscribeCenter();
    }

    public interface AppConfig {

        String getAppId();

        String getBridgeAccessKey();
    }

    /**
     * Delivers broadcasts published by any page to the pages that subscribed to them.
     */
    public interface SubscribeCenter {

        void subscribe(String action, AbsJsHost host, BaseJsHandler subscriber);

        void unsubscribe(String action, AbsJsHost host);
    }

    public static class SubscriberRegistry {

        private final Map<String, BaseJsHandler> subscribers = new ConcurrentHashMap<>();

        public void register(String action, BaseJsHandler subscriber) {
            if (action != null && subscriber != null) {
                subscribers.put(action, subscriber);
            }
        }

        public void unregister(String action) {
            if (action != null) {
                subscribers.remove(action);
            }
        }

        public BaseJsHandler get(String action) {
            return action == null ? null : subscribers.get(action);
        }
    }
}
