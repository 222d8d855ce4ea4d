package com.squareup.picasso;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Entry point for loading images: {@code Picasso.with(context).load(url).placeholder(..).into(view)}.
 * Requests run on Glide, bound to the application context.
 */
public class Picasso {

    /**
     * Where a result came from. Glide does not tell a disk-cache hit apart from a download, so a
     * remote model that is not in memory counts as NETWORK.
     */
    public enum LoadedFrom {
        MEMORY,
        DISK,
        NETWORK
    }

    /**
     * Order in which pending requests are started.
     */
    public enum Priority {
        LOW(com.bumptech.glide.Priority.LOW),
        NORMAL(com.bumptech.glide.Priority.NORMAL),
        HIGH(com.bumptech.glide.Priority.HIGH),
        IMMEDIATE(com.bumptech.glide.Priority.IMMEDIATE);

        private final com.bumptech.glide.Priority glidePriority;

        Priority(com.bumptech.glide.Priority glidePriority) {
            this.glidePriority = glidePriority;
        }

        com.bumptech.glide.Priority toGlide() {
            return glidePriority;
        }
    }

    /**
     * Watches requests: when one starts, fails or delivers its image.
     */
    public interface RequestMonitor {
        void onRequestStart(Object key);

        void onException(Exception e, Object cacheKey, Object key, boolean fromNetwork);

        void onResourceReady(Object image, Object cacheKey, Object key, boolean fromCache, boolean fromNetwork);
    }

    /**
     * One shared instance per context; weak keys, so an Activity passed in can still be collected.
     */
    private static final Map<Context, WeakReference<Picasso>> INSTANCES = new WeakHashMap<>();
    /**
     * The Glide-side target of each running request into a {@link Target}, so it can be cancelled.
     */
    private static final Map<Target, com.bumptech.glide.request.target.Target<?>> BITMAP_TARGETS = new IdentityHashMap<>();

    private static volatile Context applicationContext;
    private static volatile RequestManager requestManager;

    private final Context context;

    private Picasso(Context context) {
        this.context = context;
    }

    /**
     * The shared instance for the given context.
     */
    public static Picasso with(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null.");
        }
        if (applicationContext == null) {
            Context app = context.getApplicationContext();
            applicationContext = app != null ? app : context;
        }
        synchronized (INSTANCES) {
            WeakReference<Picasso> ref = INSTANCES.get(context);
            Picasso picasso = ref != null ? ref.get() : null;
            if (picasso == null) {
                picasso = new Picasso(context);
                INSTANCES.put(context, new WeakReference<>(picasso));
            }
            return picasso;
        }
    }

    /**
     * The shared instance for the application context an earlier {@link #with(Context)} gave.
     */
    public static Picasso with() {
        Context app = applicationContext;
        if (app == null) {
            throw new IllegalStateException("Picasso.with(Context) must be called before Picasso.with().");
        }
        return with(app);
    }

    public RequestCreator load(String path) {
        return new RequestCreator(this, path);
    }

    public RequestCreator load(Uri uri) {
        return new RequestCreator(this, uri);
    }

    public RequestCreator load(File file) {
        return new RequestCreator(this, file);
    }

    public RequestCreator load(int resourceId) {
        return new RequestCreator(this, resourceId);
    }

    public RequestCreator load(byte[] data) {
        return new RequestCreator(this, data);
    }

    /**
     * Any model Glide has a loader for: a String, Uri, File, resource id, byte array, or a type
     * registered with Glide.
     */
    public RequestCreator load(Object model) {
        return new RequestCreator(this, model);
    }

    /**
     * Lets requests load models of the given class, read as data of the given class, through the
     * given loader. A loader registered later for the same classes replaces this one.
     */
    public static <T, Y> void registerModelLoader(Context context, Class<T> modelClass, Class<Y> resourceClass,
                                                  final com.squareup.picasso.load.data.ModelLoader<T, Y> loader) {
        Glide.get(context).register(modelClass, resourceClass, new ModelLoaderFactory<T, Y>() {
            @Override
            public ModelLoader<T, Y> build(Context context, GenericLoaderFactory factories) {
                return new ModelLoader<T, Y>() {
                    @Override
                    public DataFetcher<Y> getResourceFetcher(T model, int width, int height) {
                        final com.squareup.picasso.load.data.DataFetcher<Y> fetcher =
                                loader.getResourceFetcher(model, width, height);
                        return fetcher == null ? null : new DataFetcher<Y>() {
                            @Override
                            public Y loadData(com.bumptech.glide.Priority priority) throws Exception {
                                return fetcher.loadData();
                            }

                            @Override
                            public void cleanup() {
                                fetcher.cleanup();
                            }

                            @Override
                            public String getId() {
                                return fetcher.getId();
                            }

                            @Override
                            public void cancel() {
                                fetcher.cancel();
                            }
                        };
                    }
                };
            }

            @Override
            public void teardown() {
            }
        });
    }

    /**
     * Stops the request loading into the given target. A target with no request is ignored.
     */
    public static void cancelRequest(PicassoDrawableTarget target) {
        if (target == null) {
            return;
        }
        com.bumptech.glide.request.target.Target<?> glideTarget = target.getRequestTarget();
        if (glideTarget != null) {
            Glide.clear(glideTarget);
        }
    }

    /**
     * Stops the request loading into the given target. A target with no request is ignored.
     */
    public static void cancelRequest(Target target) {
        com.bumptech.glide.request.target.Target<?> glideTarget;
        synchronized (BITMAP_TARGETS) {
            glideTarget = BITMAP_TARGETS.remove(target);
        }
        if (glideTarget != null) {
            Glide.clear(glideTarget);
        }
    }

    /**
     * Cancels every request still loading or waiting; their targets are told they were cleared.
     */
    public void cancelAll() {
        requestManager().onDestroy();
    }

    /**
     * Frees cached images as the system asks, per {@link android.content.ComponentCallbacks2}
     * trim level.
     */
    public void onTrimMemory(Context context, int level) {
        Glide.get(context).trimMemory(level);
    }

    static void putBitmapTarget(Target target, com.bumptech.glide.request.target.Target<?> glideTarget) {
        synchronized (BITMAP_TARGETS) {
            BITMAP_TARGETS.put(target, glideTarget);
        }
    }

    /**
     * Forgets the target once its request has ended, unless a newer request already took its place.
     */
    static void removeBitmapTarget(Target target, com.bumptech.glide.request.target.Target<?> glideTarget) {
        synchronized (BITMAP_TARGETS) {
            if (BITMAP_TARGETS.get(target) == glideTarget) {
                BITMAP_TARGETS.remove(target);
            }
        }
    }

    static com.bumptech.glide.request.target.Target<?> getBitmapTarget(Target target) {
        synchronized (BITMAP_TARGETS) {
            return BITMAP_TARGETS.get(target);
        }
    }

    Context getContext() {
        return context;
    }

    /**
     * One Glide request manager for the whole application: requests follow no Activity lifecycle,
     * they run from the start until they end or are cancelled.
     */
    RequestManager requestManager() {
        if (requestManager == null) {
            synchronized (Picasso.class) {
                if (requestManager == null) {
                    Context app = context.getApplicationContext();
                    requestManager = new RequestManager(app != null ? app : context,
                            new Lifecycle() {
                                @Override
                                public void addListener(LifecycleListener listener) {
                                    listener.onStart();
                                }
                            },
                            new RequestManagerTreeNode() {
                                @Override
                                public Set<RequestManager> getDescendants() {
                                    return Collections.emptySet();
                                }
                            });
                }
            }
        }
        return requestManager;
    }
}
