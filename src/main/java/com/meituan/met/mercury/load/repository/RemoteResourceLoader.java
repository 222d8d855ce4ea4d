/*
 * Every public load sets the request's business, then queues its work on one static single-thread
 * executor, so requests run one after another in the order given. Each job calls check, which
 * builds the query URL and reads the JSON reply with Gson. check also releases the versions the
 * reply lists for dropping and makes relative bundle URLs absolute. A fetch or specified-list job
 * then passes bundles to downloadNow, which reuses a cached copy or runs an AbstractDownloadTask
 * on the same thread and adds the result to the loader's cache. Any exception in a job goes to the
 * listener's onFail.
 */
package com.meituan.met.mercury.load.repository;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meituan.met.mercury.load.bean.BaseResponse;
import com.meituan.met.mercury.load.bean.BundleData;
import com.meituan.met.mercury.load.bean.CheckListData;
import com.meituan.met.mercury.load.bean.ExtraParamsBean;
import com.meituan.met.mercury.load.bean.ResourceIdVersion;
import com.meituan.met.mercury.load.bean.ResourceNameVersion;
import com.meituan.met.mercury.load.core.DDLoader;
import com.meituan.met.mercury.load.core.DDLoaderContext;
import com.meituan.met.mercury.load.core.DDLoaderException;
import com.meituan.met.mercury.load.core.DDLoaderManager;
import com.meituan.met.mercury.load.core.DDResource;
import com.meituan.met.mercury.load.core.MultiLoadCallback;
import com.meituan.met.mercury.load.repository.task.AbstractDownloadTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A business's loader over the delivery service at {@link DDLoaderManager#getServer()}: a check
 * asks {@code <server>/check} which resources it lists for the business (and which to drop from the
 * device), a fetch downloads the listed version of a resource unless this device has it already.
 * Requests run on the loader's network thread and tell their listener there.
 */
public class RemoteResourceLoader implements IResourceLoader {
    /**
     * Static, so one thread serves the loaders of every business, and a long download of one
     * business delays the checks of all others.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final DDLoader loader;

    public RemoteResourceLoader(DDLoader loader) {
        this.loader = loader;
    }

    @Override
    public void loadFetch(final FetchResourceRequest request) {
        request.setBusiness(loader.getBusiness());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    BundleData bundle = null;
                    // If the reply lists the name more than once, the last matching bundle is
                    // kept.
                    for (BundleData data : check(request, Collections.singleton(request.resourceName))) {
                        if (request.resourceName.equals(data.name)) {
                            bundle = data;
                        }
                    }
                    // check returns an empty list when the reply has no bundles, and that case
                    // ends here as a not-matched error.
                    if (bundle == null) {
                        throw new DDLoaderException(DDLoaderException.ERROR_CODE_NOT_MATCH_SERVER_RESOURCE,
                                request.resourceName, "delivery service has no resource " + loader.getBusiness() + "/" + request.resourceName);
                    }
                    // Wraps the chosen bundle with the original listener, so the single success
                    // goes to the same listener that is told of failures.
                    download(new DownloadFetchRequest(request.reason, bundle, request.loadParams, request.listener,
                            request.getEventListener()));
                } catch (Exception e) {
                    // Catches errors from check, from the download and from the listener's
                    // onSuccess alike, so a listener that throws in onSuccess is then told onFail
                    // as well.
                    request.listener.onFail(e);
                }
            }
        });
    }

    @Override
    public void loadCheck(final CheckResourceRequest request) {
        request.setBusiness(loader.getBusiness());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<DDResource> listed = new ArrayList<>();
                    // Nothing is downloaded: the resources only describe what the service lists,
                    // with no local path, so each one reports size 0.
                    for (BundleData data : check(request, request.getRequestResources())) {
                        listed.add(new DDResource.Builder().business(loader.getBusiness()).name(data.name)
                                .version(data.version).md5(data.md5).tags(data.tags).url(data.url).fromNet(true).build());
                    }
                    request.listener.onSuccess(listed);
                } catch (Exception e) {
                    request.listener.onFail(e);
                }
            }
        });
    }

    @Override
    public void loadSpecifiedList(final FetchSpecifiedListRequest request) {
        request.setBusiness(loader.getBusiness());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<String> names = new ArrayList<>();
                    for (ResourceNameVersion nameVersion : request.getNameVersions()) {
                        names.add(nameVersion.name);
                    }
                    List<DDResource> loaded = new ArrayList<>();
                    for (BundleData data : check(request, names)) {
                        for (ResourceNameVersion nameVersion : request.getNameVersions()) {
                            // A null version in the request accepts whatever version the service
                            // lists; otherwise the versions must match exactly. For example,
                            // requests {a, null} and {b, "2"} against the listing a@5, b@3
                            // download a@5 only.
                            if (nameVersion.name.equals(data.name) && (nameVersion.version == null || nameVersion.version.equals(data.version))) {
                                // downloadNow runs on this thread, so the listener hears only
                                // after every match is ready, and one failed download fails the
                                // whole list with nothing reported as loaded.
                                loaded.add(downloadNow(data));
                            }
                        }
                    }
                    request.listener.onSuccess(loaded);
                } catch (Exception e) {
                    request.listener.onFail(e);
                }
            }
        });
    }

    private void download(DownloadFetchRequest request) throws Exception {
        request.listener.onSuccess(Collections.singletonList(downloadNow(request.bundleData)));
    }

    /**
     * The bundle's copy on this device if it has that version with that checksum, else a new
     * download, kept in the loader's store.
     */
    private DDResource downloadNow(BundleData bundle) throws Exception {
        // A cached copy is reused only when both version and checksum agree; a listed null md5
        // never matches, so that bundle is always downloaded.
        for (DDResource local : loader.getCachedResources(DDLoaderManager.getContext(), bundle.name)) {
            if (local.getVersion().equals(bundle.version) && bundle.md5 != null && bundle.md5.equalsIgnoreCase(local.getMd5())) {
                return local;
            }
        }
        String fileName = Uri.parse(bundle.url).getLastPathSegment();
        File file = new File(DDLoaderContext.getLoaderDir(), loader.getBusiness() + "/" + bundle.name + "/"
                + bundle.version + "/" + (fileName == null ? bundle.name : fileName));
        File store = new File(DDLoaderContext.getLoaderDir(), loader.getBusiness());
        // Compares canonical paths, so a name, version or file name that resolves outside the
        // business's folder, for example through "..", is refused. The added separator keeps a
        // sibling folder such as b2 from passing for b.
        if (!file.getCanonicalPath().startsWith(store.getCanonicalPath() + File.separator)) {
            throw new IOException("resource path outside the store: " + loader.getBusiness() + "/" + bundle.name);
        }
        // One-element arrays let the anonymous task's callbacks hand back a value and an error;
        // run is called directly rather than queued, so both are set before the next line.
        final DDResource[] result = new DDResource[1];
        final Exception[] error = new Exception[1];
        new AbstractDownloadTask(loader.getBusiness(), bundle, file) {
            @Override
            protected void onSuccess(DDResource resource) {
                result[0] = resource;
            }

            @Override
            protected void onFail(Exception e) {
                error[0] = e;
            }
        }.run();
        if (error[0] != null) {
            throw error[0];
        }
        // Only a successful download reaches the loader's cache.
        loader.addCachedResource(result[0]);
        return result[0];
    }

    /**
     * The bundles the delivery service lists for the given names of this business; the versions it
     * lists for dropping go from this device first.
     */
    private List<BundleData> check(BaseLoadRequest request, Collection<String> names) throws Exception {
        // The Wi-Fi limit is tested before anything is sent, so with limitWifi set and no Wi-Fi,
        // not even the check goes to the network.
        if (request.loadParams != null && request.loadParams.limitWifi && !onWifi()) {
            throw new DDLoaderException(DDLoaderException.ERROR_CODE_NOT_WIFI, String.valueOf(names),
                    "not on Wi-Fi: " + request);
        }
        // All names are joined with commas into one query parameter; for example, names [a, b] are
        // sent as one names value, a,b.
        Uri.Builder uri = Uri.parse(DDLoaderManager.getServer() + "/check").buildUpon()
                .appendQueryParameter("business", loader.getBusiness())
                .appendQueryParameter("names", android.text.TextUtils.join(",", names))
                .appendQueryParameter("appVersion", DDLoaderContext.getAppVersion())
                .appendQueryParameter("reason", request.reason);
        if (request.loadParams != null && request.loadParams.extraParams != null) {
            for (ExtraParamsBean param : request.loadParams.extraParams) {
                // Extra parameters are appended after the fixed ones; String.valueOf turns a null
                // value into the text null.
                uri.appendQueryParameter(param.key, String.valueOf(param.value));
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
        BaseResponse<CheckListData> response;
        // The reply is read as UTF-8 JSON; for an HTTP error status, getInputStream throws
        // IOException, which fails the request.
        try (Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
            response = new Gson().fromJson(reader, new TypeToken<BaseResponse<CheckListData>>() { }.getType());
        } finally {
            connection.disconnect();
        }
        // Code 0 is the only accepted reply code, and a missing body also counts as a failure.
        if (response == null || response.code != 0 || response.body == null) {
            throw new IOException("check " + names + " of " + loader.getBusiness() + ": code "
                    + (response == null ? null : response.code));
        }
        // Releases happen before the bundles are returned, even when the caller then finds no
        // match; each listed id and version is passed on as a name and version.
        if (response.body.bundlesToDel != null) {
            List<ResourceNameVersion> releases = new ArrayList<>();
            for (ResourceIdVersion idVersion : response.body.bundlesToDel) {
                releases.add(new ResourceNameVersion(idVersion.id, idVersion.version));
            }
            loader.releaseResources(releases);
        }
        if (response.body.bundles == null) {
            return Collections.emptyList();
        }
        for (BundleData data : response.body.bundles) {
            // A URL without a scheme is treated as a path on the delivery service, so /f/a.zip
            // becomes <server>/f/a.zip; the bundles are changed in place.
            if (data.url != null && !data.url.contains("://")) {
                data.url = DDLoaderManager.getServer() + data.url;
            }
        }
        return response.body.bundles;
    }

    private static boolean onWifi() {
        ConnectivityManager manager = (ConnectivityManager) DDLoaderManager.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // Counts only a connected Wi-Fi network; a missing connectivity service or no active
        // network counts as not on Wi-Fi.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
