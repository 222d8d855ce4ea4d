/*
 * Resolves a named bundle at a given version for debugging and hands it back as an RxJava
 * Observable. If no valid copy is installed, it asks a config server for that bundle through two
 * requests at once (one for the exact version, one for the bundle's list) and merges the answers.
 * It picks the entry whose version matches, installs it through BundleInstaller and emits the
 * installed record from MRNBundleManager. Every path ends by locking the bundle in
 * MRNDebugBundleManager. The nested Gson-mapped classes are the request and response bodies of the
 * two POST endpoints; MixedResponseBundle converts server entries into ResponseBundle.
 */
package com.meituan.android.mrn.debug;

import android.content.res.Resources;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.meituan.android.mrn.common.AppContextGetter;
import com.meituan.android.mrn.config.AppProvider;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.engine.MRNBundleEnvironment;
import com.meituan.android.mrn.engine.MRNBundleManager;
import com.meituan.android.mrn.engine.MRNBundleUtils;
import com.meituan.android.mrn.update.BundleInstallListener;
import com.meituan.android.mrn.update.BundleInstaller;
import com.meituan.android.mrn.update.ResponseBundle;
import com.meituan.android.mrn.utils.ConverterFactory;
import com.meituan.android.mrn.utils.RawCallFactory;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.Query;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public final class MRNTestUtils {

    /**
     * Uses the installed copy when MRNBundleUtils accepts it and downloads otherwise, so a network
     * call is made only for a missing or invalid bundle. Nothing runs until the caller subscribes,
     * and the result is one bundle or an error.
     */
    public static Observable<MRNBundle> getSpecifiedBundle(String bundleName, String bundleVersion, String server) {

        final Observable<MRNBundle> observable;

        MRNBundle mrnBundle = MRNBundleManager.sharedInstance().getBundle(bundleName, bundleVersion);
        if (!MRNBundleUtils.isValidBundle(mrnBundle)) {
            observable = downloadSpecifiedBundle(bundleName, bundleVersion, server);
        } else {
            observable = Observable.just(mrnBundle);
        }

        // The lock is set in map, so it runs only after the bundle has been emitted, whether it
        // was local or just installed. A failure from setBundleLocked is rethrown unchecked and
        // reaches the subscriber as onError instead of a bundle.
        return observable.map(new Func1<MRNBundle, MRNBundle>() {
            @Override
            public MRNBundle call(final MRNBundle bundle) {
                try {
                    MRNDebugBundleManager.sharedInstance().setBundleLocked(
                            bundle.name, bundle.version, true);
                } catch (Exception e) {
                    throw new RuntimeException(e.getMessage(), e);
                }
                return bundle;
            }
        });
    }

    /**
     * Runs fetchBundles and fetchSingleBundle against the same server, flattens both answers into
     * one list and chooses the first entry whose version equals bundleVersion. That entry is
     * installed, and the bundle is then read back from MRNBundleManager. The whole chain is
     * subscribed on the io scheduler.
     */
    public static Observable<MRNBundle> downloadSpecifiedBundle(String bundleName, String bundleVersion, String server) {
        // zip combines only once both requests have emitted, so an error from either request fails
        // the download as a whole.
        return Observable.zip(
                fetchBundles(bundleName, server), fetchSingleBundle(bundleName, bundleVersion, server),
                new Func2<List<ResponseBundle>, List<ResponseBundle>, List<ResponseBundle>>() {
                    @Override
                    public List<ResponseBundle> call(final List<ResponseBundle> mixinBundles,
                                                     final List<ResponseBundle> bundles) {
                        // Results of the single-bundle request are searched first
                        final List<ResponseBundle> retBundles = new ArrayList<>();
                        // A request whose response body was missing yields null and is skipped
                        // here. If both are null, the list is empty and the search below throws
                        // NotFoundException.
                        if (bundles != null) retBundles.addAll(bundles);
                        if (mixinBundles != null) retBundles.addAll(mixinBundles);
                        return retBundles;
                    }
                })
                .map(new Func1<List<ResponseBundle>, ResponseBundle>() {
                         @Override
                         public ResponseBundle call(final List<ResponseBundle> bundles) {
                             // Example: the single request gives [A 1.0] and the list gives [A
                             // 0.9, A 1.0]. The merged list is [A 1.0, A 0.9, A 1.0], so asking
                             // for 1.0 returns the entry from the single request. A null
                             // bundleVersion never matches.
                             for (final ResponseBundle bundle : bundles) {
                                 if (bundle.version.equals(bundleVersion)) return bundle;
                             }

                             // When no server was passed, the message names the current bundle
                             // environment, the same value the fetch methods fell back to.
                             throw new Resources.NotFoundException(
                                     String.format("%s(%s) is not found from server \"%s\"!",
                                             bundleName, bundleVersion, TextUtils.isEmpty(server) ? MRNBundleEnvironment.getEnvironment(AppContextGetter.getAppContext()) : server));
                         }
                     }
                )
                .concatMap(new Func1<ResponseBundle, Observable<MRNBundle>>() {
                    @Override
                    public Observable<MRNBundle> call(final ResponseBundle bundle) {
                        // Turns the callback-based installer into an Observable that emits exactly
                        // one value or one error per install.
                        return Observable.create(new Observable.OnSubscribe<MRNBundle>() {
                            @Override
                            public void call(final Subscriber<? super MRNBundle> subscriber) {
                                new BundleInstaller(AppContextGetter.getAppContext(), new DebugBundleInstallConfig())
                                        .installBundle(bundle, true, new BundleInstallListener() {
                                            @Override
                                            public void onInstallSuccess(@NonNull final BundleInstallSuccessEvent event) {
                                                // The bundle is looked up again after installing, so
                                                // the subscriber gets the manager's MRNBundle record
                                                // rather than the ResponseBundle from the server.
                                                final MRNBundle mrnBundle = MRNBundleManager.sharedInstance().getBundle(bundle.name, bundle.version);
                                                if (mrnBundle != null) {
                                                    subscriber.onNext(mrnBundle);
                                                    subscriber.onCompleted();
                                                } else {
                                                    subscriber.onError(new RuntimeException("downloadSpecifiedBundle fail: the bundle is null"));
                                                }
                                            }

                                            @Override
                                            public void onInstallFail(@NonNull final BundleInstallFailEvent event) {
                                                subscriber.onError(event.error);
                                            }

                                            @Override
                                            public void onInstallStart(@NonNull final BundleInstallStartEvent event) {
                                            }
                                        });
                            }
                        });
                    }
                }).subscribeOn(Schedulers.io());
    }

    /**
     * Endpoint that answers with a list of bundles for bundleName; the query parameter goes in the
     * URL and the request object is sent as the body.
     */
    private interface IMRNDevDownloadBundle {
        @POST("/config/mrn/bundle")
        Observable<MRNBundleInfoResponse> bundle(@com.sankuai.meituan.retrofit2.http.Body MRNBundleInfoRequest request, @Query("bundleName") String bundleName);
    }

    @Keep
    public static class MRNBundleInfoRequest {

        public MRNBundleInfoRequest(final int appVersion, final String channel, final String app, final String platform, final String mrnVersion) {
            this.appVersion = appVersion;
            this.channel = channel;
            this.app = app;
            this.platform = platform;
            this.mrnVersion = mrnVersion;
        }

        @SerializedName("app_version")
        public int appVersion;
        public String channel;
        public String app;
        public String platform;

        @SerializedName("mrn_version")
        public String mrnVersion;
    }

    /**
     * Parsed reply of the list endpoint. body or body.bundles may be absent, and fetchBundles
     * checks for that.
     */
    @Keep
    public static class MRNBundleInfoResponse {
        @Keep
        public static class Body {
            public List<MixedResponseBundle> bundles;
        }

        public int code;

        public Body body;
    }

    /**
     * One bundle as the server describes it, with the file URL and checksums under dio-prefixed
     * names. meta holds nested entries of the same shape.
     */
    @Keep
    public static class MixedResponseBundle {
        public String bundleName;
        public String version;
        public String dioUrl;
        public String dioMD5;
        public String dioZipMD5;
        public String tags;

        public List<MixedResponseBundle> meta;

        /**
         * Copies fields one to one into ResponseBundle and sets id and diff to null. meta is
         * converted recursively, and a null meta leaves bundle.meta untouched.
         */
        public ResponseBundle toResponseBundle() {
            final ResponseBundle bundle = new ResponseBundle();

            bundle.id = null;
            bundle.name = this.bundleName;
            bundle.version = this.version;
            bundle.url = this.dioUrl;
            bundle.md5 = this.dioMD5;
            bundle.zipMd5 = this.dioZipMD5;
            bundle.tags = this.tags;
            bundle.diff = null;

            if (this.meta != null) {
                final List<ResponseBundle> responseMixin = new ArrayList<>();

                for (MixedResponseBundle mixin : this.meta) {
                    responseMixin.add(mixin.toResponseBundle());
                }

                bundle.meta = responseMixin;
            }

            return bundle;
        }
    }

    /**
     * Asks the list endpoint for every entry of bundleName and emits them as ResponseBundles. It
     * emits null when the reply has no body or no bundle list.
     */
    public static Observable<List<ResponseBundle>> fetchBundles(String bundleName, String server) {
        // An empty or null server falls back to the current bundle environment name, which the
        // switch below turns into a base URL.
        if (TextUtils.isEmpty(server)) {
            server = MRNBundleEnvironment.getEnvironment(AppContextGetter.getAppContext());
        }

        // Environment names map to their base URLs; anything else is used as the URL itself
        switch (server.toLowerCase()) {
            case "product":
                server = "https://config.example/";
                break;
            case "test":
                server = "https://config-test.example/";
                break;
        }

        // A new Retrofit client is built on each call, so each fetch can target its own server.
        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(server)
                .callFactory(RawCallFactory.getFactory())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(ConverterFactory.create())
                .build();

        final IMRNDevDownloadBundle service = retrofit.create(IMRNDevDownloadBundle.class);

        // The body carries the app's version code, channel and name from AppProvider, the platform
        // Android, and a fixed mrn_version string.
        return service.bundle(
                new MRNBundleInfoRequest(AppProvider.getInstance().getVersionCode(), AppProvider.getInstance().getChannel(),
                        AppProvider.getInstance().getAppName(), "Android", "3.1214.407"),
                bundleName
        ).map(new Func1<MRNBundleInfoResponse, List<ResponseBundle>>() {
            @Override
            public List<ResponseBundle> call(final MRNBundleInfoResponse mrnBundleInfoResponse) {
                if (mrnBundleInfoResponse.body == null || mrnBundleInfoResponse.body.bundles == null) {
                    return null;
                }
                final List<ResponseBundle> bundles = new ArrayList<>();
                for (MixedResponseBundle mixedResponseBundle : mrnBundleInfoResponse.body.bundles) {
                    bundles.add(mixedResponseBundle.toResponseBundle());
                }
                return bundles;
            }
        }).subscribeOn(Schedulers.io());
    }


    /**
     * Endpoint that answers with a single bundle for an exact name and version given in the body.
     */
    private interface IMRNDevDownloadBundleNew {
        @POST("/config/mrn/getSingle")
        Observable<MRNBundleInfoResponseNew> bundle(@com.sankuai.meituan.retrofit2.http.Body MRNBundleInfoRequestNew request);
    }

    @Keep
    public static class MRNBundleInfoRequestNew {
        public String platform;
        public String app;
        public String name;
        public String version;

        public MRNBundleInfoRequestNew(String platform, String app, String name, String version) {
            this.platform = platform;
            this.app = app;
            this.name = name;
            this.version = version;
        }
    }

    /**
     * body is one bundle entry rather than a list; it is null when the server has nothing to
     * return.
     */
    @Keep
    public static class MRNBundleInfoResponseNew {
        public int code;
        public MixedResponseBundle body;
    }


    /**
     * Asks the single-bundle endpoint for bundleName at bundleVersion. It resolves the server the
     * same way fetchBundles does.
     */
    public static Observable<List<ResponseBundle>> fetchSingleBundle(String bundleName, String bundleVersion, String server) {
        if (TextUtils.isEmpty(server)) {
            server = MRNBundleEnvironment.getEnvironment(AppContextGetter.getAppContext());
        }

        switch (server.toLowerCase()) {
            case "product":
                server = "https://config.example/";
                break;
            case "test":
                server = "https://config-test.example/";
                break;
        }

        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(server)
                .callFactory(RawCallFactory.getFactory())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(ConverterFactory.create())
                .build();

        final MRNTestUtils.IMRNDevDownloadBundleNew service = retrofit.create(MRNTestUtils.IMRNDevDownloadBundleNew.class);
        return service.bundle(
                new MRNBundleInfoRequestNew(
                        "Android", AppProvider.getInstance().getAppName(),
                        bundleName, bundleVersion
                )
        ).map(new Func1<MRNTestUtils.MRNBundleInfoResponseNew, List<ResponseBundle>>() {
                  @Override
                  public List<ResponseBundle> call(final MRNBundleInfoResponseNew challengeResult) {
                      // A missing body gives a null list, which the zip in downloadSpecifiedBundle
                      // skips. Otherwise the result always has exactly one element.
                      if (challengeResult.body == null) {
                          return null;
                      }
                      final List<ResponseBundle> bundles = new ArrayList<>();
                      bundles.add(challengeResult.body.toResponseBundle());
                      return bundles;
                  }
              }
        ).subscribeOn(Schedulers.io());
    }
}
