package com.meituan.met.mercury.load.core;

import android.content.Context;

import com.meituan.met.mercury.load.bean.ResourceIdVersion;
import com.meituan.met.mercury.load.bean.ResourceNameVersion;
import com.meituan.met.mercury.load.repository.CheckResourceRequest;
import com.meituan.met.mercury.load.repository.FetchResourceRequest;
import com.meituan.met.mercury.load.repository.RemoteResourceLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The loader of one business's delivered resources. It keeps the resources it has on this
 * device in its resource store ({@link ResourceDatabaseManager}); a resource is taken from the
 * delivery service ({@link RemoteResourceLoader}, at the setting ddd.server) only where the strategy
 * allows it; with no delivery service set, such loads fail with
 * {@link DDLoaderException#ERROR_CODE_NOT_MATCH_SERVER_RESOURCE}.
 */
public class DDLoader {

    /** Told when the delivery service takes a resource of a business down. */
    public interface OfflineListener {
        void onOffline(String business, String resourceName, String version);
    }

    private final String business;
    private final List<OfflineListener> offlineListeners = new CopyOnWriteArrayList<>();
    private volatile boolean testEnv;

    DDLoader(String business) {
        this.business = business;
    }

    public String getBusiness() {
        return business;
    }

    /**
     * Whether this loader asks the delivery service's test environment.
     */
    public boolean isTestEnv() {
        return testEnv;
    }

    public void setTestEnv(boolean testEnv) {
        this.testEnv = testEnv;
    }

    public void setOfflineListener(OfflineListener listener) {
        if (listener != null) {
            offlineListeners.add(listener);
        }
    }

    /**
     * The copies of resource name on this device (in the loader's resource store, not deleted,
     * their files present), newest first; empty if none.
     */
    public List<DDResource> getCachedResources(Context context, String name) {
        List<DDResource> list = ResourceDatabaseManager.getInstance().queryByBusinessNameAndState(business, name, null, 0);
        if (list == null) {
            return Collections.emptyList();
        }
        List<DDResource> present = new ArrayList<>();
        for (DDResource resource : list) {
            if (resource.getLocalPath() != null && new File(resource.getLocalPath()).exists()) {
                present.add(resource.getIsNewest() == 1 ? 0 : present.size(), resource);
            }
        }
        return present;
    }

    /**
     * Keeps a resource that arrived on this device in the resource store, as the newest version of
     * its name.
     */
    public void addCachedResource(DDResource resource) {
        if (resource == null || resource.getName() == null) {
            return;
        }
        ResourceDatabaseManager.getInstance().saveResource(new DDResource.Builder().business(business)
                .name(resource.getName()).version(resource.getVersion()).md5(resource.getMd5())
                .tags(resource.getTags()).url(resource.getUrl()).localPath(resource.getLocalPath())
                .mode(resource.getMode()).isNewest(1).build());
    }

    /**
     * Drops the given name/version pairs (a null version: every version) from this device: marks
     * them deleted in the resource store and deletes their files.
     */
    public void releaseResources(List<ResourceNameVersion> releases) {
        if (releases == null) {
            return;
        }
        for (ResourceNameVersion release : releases) {
            for (DDResource resource : getCachedResources(DDLoaderManager.getContext(), release.name)) {
                if (release.version == null || release.version.equals(resource.getVersion())) {
                    ResourceDatabaseManager.getInstance().batchUpdateByIdVersion(business,
                            Collections.singletonList(new ResourceIdVersion(resource)), "deleteState", 0, 1);
                    deleteFile(new File(resource.getLocalPath()));
                }
            }
        }
    }

    public void load(String name, DDLoadStrategy strategy, DDLoadParams params, final LoadCallback callback) {
        if (callback == null) {
            return;
        }
        if (strategy != DDLoadStrategy.NET_ONLY) {
            List<DDResource> local = getCachedResources(DDLoaderManager.getContext(), name);
            if (!local.isEmpty()) {
                callback.onSuccess(local.get(0));
                return;
            }
            if (strategy == DDLoadStrategy.LOCAL_ONLY) {
                callback.onFail(new DDLoaderException(DDLoaderException.ERROR_CODE_NO_LOCAL_RESOURCE, name,
                        "no local resource " + business + "/" + name));
                return;
            }
        }
        if (DDLoaderManager.getServer() != null) {
            new RemoteResourceLoader(this).loadFetch(new FetchResourceRequest("load", strategy, params, new MultiLoadCallback() {
                @Override
                public void onSuccess(List<DDResource> resources) {
                    callback.onSuccess(resources.get(0));
                }

                @Override
                public void onFail(Exception e) {
                    callback.onFail(e);
                }
            }, name, null));
            return;
        }
        callback.onFail(new DDLoaderException(DDLoaderException.ERROR_CODE_NOT_MATCH_SERVER_RESOURCE, name,
                "delivery service has no resource " + business + "/" + name));
    }

    public void loadBundles(Collection<String> names, DDLoadStrategy strategy, DDLoadParams params, LoadCallback callback) {
        if (names == null) {
            return;
        }
        for (String name : names) {
            load(name, strategy, params, callback);
        }
    }

    public void loadBundles(Collection<String> names, DDLoadStrategy strategy, LoadCallback callback) {
        loadBundles(names, strategy, new DDLoadParams(1), callback);
    }

    /**
     * Asks the delivery service which versions of the given resources it holds; with none set,
     * the query fails.
     */
    public void fetchRemoteResources(Collection<String> names, DDLoadParams params, MultiLoadCallback callback) {
        if (callback == null) {
            return;
        }
        if (DDLoaderManager.getServer() != null) {
            new RemoteResourceLoader(this).loadCheck(new CheckResourceRequest("check", DDLoadStrategy.NET_ONLY, params,
                    callback, names == null ? null : new java.util.LinkedHashSet<>(names)));
            return;
        }
        callback.onFail(new DDLoaderException(DDLoaderException.ERROR_CODE_NOT_MATCH_SERVER_RESOURCE,
                names == null ? null : names.toString(), "delivery service has no resource " + business + "/" + names));
    }

    private static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}
