/*
 * Runs the offline-resource update on an AsyncTask. doInBackground takes the base directory as its
 * first String argument and fetches package info from a fixed endpoint. When the server version
 * differs from the current meta name, or its directory is missing, it downloads, hash-checks and
 * unzips the package, then records the version in meta.json. The metaInfo field is shared state
 * that must be set with setMetaInfo before execution. It is cleared on every path that installs
 * nothing, and only a surviving metaInfo is published back to MidasResourceManager. Subclasses
 * supply parsePackageInfo, and the Boolean result reaches the CallBack on the main thread through
 * onPostExecute.
 */
package com.soldedor.ad.resource;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.codelog.NovaCodeLog;
import com.google.gson.Gson;
import com.soldedor.ad.network.MidasHttpEngine;
import com.soldedor.ad.network.model.MidasRequest;
import com.soldedor.ad.network.model.MidasResponse;
import com.soldedor.ad.resource.model.MidasMetaInfo;
import com.soldedor.ad.resource.model.MidasMetaInfo.VersionInfo;
import com.soldedor.ad.resource.model.MidasPackageInfo;
import com.soldedor.ad.util.MidasFileTool;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class MidasBaseUpdateAsyncTask extends AsyncTask {
    private static String TAG = "MidasBaseUpdateService";
    public static final String UPDATE_RESULT_ACTION = TAG + "_update_result";
    private CallBack callBack;
    private static String PACKAGE_INFO_URL = "https://api.example/baymax/resource/getpackageinfo.bin";
    private String baseDir;
    private MidasMetaInfo metaInfo;
    private String metaFilePath;
    /**
     * Backup limit read by updateMetaInfo when flagging older versions for removal.
     */
    private final int maxKeptVersions = 3;

    public MidasBaseUpdateAsyncTask(CallBack callback) {
        this.callBack = callback;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // The argument array itself is cast to String[], so it has to be created as a String[];
        // its first element becomes baseDir.
        return checkUpdate((String[]) objects);
    }

    @Override
    protected void onPostExecute(Object result) {
        // checkUpdate returns a non-null Boolean on every path, which notifyResult unboxes.
        notifyResult((Boolean) result);
    }

    /**
     * Must be called before execute: checkUpdate treats a null metaInfo as nothing to update and
     * returns false.
     */
    public void setMetaInfo(MidasMetaInfo metaInfo) {
        this.metaInfo = metaInfo;
    }

    protected Boolean checkUpdate(String... params) {
        try {
            // baseDir is joined directly with file and directory names below, so it is expected to
            // end with a separator, e.g. "res/" gives "res/meta.json".
            baseDir = params[0];
            TextUtils.isEmpty(baseDir);
            metaFilePath = baseDir + "meta.json";

            // Step 1. Fetch package info from server.

            MidasPackageInfo packageInfo = fetchPackageInfo();

            boolean hasNewVersion = false;

            // Version strings are compared exactly, so any difference from the current meta name,
            // including an older server version, triggers an update.
            if (packageInfo != null && this.metaInfo != null) {
                //本地配置版本
                if (!TextUtils.equals(packageInfo.getVersion(), this.metaInfo.getName())) {
                    //元配置，所选版本不一致，
                    hasNewVersion = updatePackage(packageInfo);

                } else {
                    // For the same version, only the existence of the directory baseDir plus
                    // version is checked, not its contents.
                    String localVersionInfo = baseDir + packageInfo.getVersion() + "/";
                    File pathFile = new File(localVersionInfo);
                    //元配置，所选版本已存在，但是本地文件未同步
                    if (!pathFile.exists()) {
                        hasNewVersion = updatePackage(packageInfo);
                    } else {
                        // Nothing was installed; clearing metaInfo means the finally block
                        // publishes nothing.
                        this.metaInfo = null;
                    }
                }
            } else {
                this.metaInfo = null;
            }

            return hasNewVersion;
        } catch (Exception e) {
            this.metaInfo = null;
        } finally {
            // Runs after the return value is chosen. Every failing updatePackage path clears
            // metaInfo, so it is still set here only after a successful install.
            if (this.metaInfo != null) {
                MidasResourceManager.setMetaInfo(this.metaInfo);
            }
        }

        // Reached only when the try block threw.
        return false;
    }

    /**
     * super.onPostExecute is AsyncTask's empty default. onSuccess fires only when a new package
     * was installed, so an already current resource also reports onFailure.
     */
    protected void notifyResult(Boolean bResult) {
        super.onPostExecute(bResult);
        if (callBack != null) {
            if (bResult) {
                callBack.onSuccess();
            } else {
                callBack.onFailure();
            }
        }
    }

    /**
     * 解析网络请求拿到数据的PackInfo
     */
    public abstract MidasPackageInfo parsePackageInfo(MidasResponse data);

    /**
     * 连接服务器，获取包信息
     */
    private MidasPackageInfo fetchPackageInfo() {
        try {
            MidasRequest requestParams = new MidasRequest();
            // MidasRequest keeps the url under setUrl2 and the method under setBody (its setUrl and
            // setMethod fill the encoding and body), as the feedback cache's requests use them.
            requestParams.setUrl2(PACKAGE_INFO_URL);
            requestParams.setBody("GET");

            // Uses the default client installed through MidasHttpEngine. If none is set,
            // getMapiClient returns null, the call throws, and the catch returns null, which
            // checkUpdate treats as no update.
            MidasResponse resultBean = MidasHttpEngine.getInstance().getMapiClient().execute4(requestParams, null);

            // The subclass receives the response as returned by execute4 and decides how to read
            // the package fields from it.
            return parsePackageInfo(resultBean);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return null;
        }
    }

    /**
     * Package file and meta.json synchronize update.
     *
     * @param info Package File info model.
     * @return True if success otherwise false.
     */
    private boolean updatePackage(MidasPackageInfo info) {
        // Returns without clearing metaInfo; checkUpdate only calls this with a non-null info.
        if (info == null) {
            return false;
        }

        String packageUrl = info.getPath();
        // getPath gives the download address and getUrl the expected SHA-1 that verifyPackage
        // compares with the downloaded file.
        String sha1 = info.getUrl();
        String version = info.getVersion();
        if (TextUtils.isEmpty(packageUrl) || TextUtils.isEmpty(sha1) || TextUtils.isEmpty(version)) {
            this.metaInfo = null;
            return false;
        }

        // version becomes a directory name under baseDir, so a value resolving outside it, such as
        // one containing "..", is rejected before anything is downloaded.
        if (!isInsideBaseDir(version)) {
            this.metaInfo = null;
            return false;
        }

        if (verifyPackage(packageUrl, sha1, version)) {
            // Files are unpacked before meta.json is rewritten, so if the rewrite fails the
            // version directory stays on disk while the task reports failure.
            if (updateMetaInfo(info) == false) {
                this.metaInfo = null;
                return false;
            }
            return true;
        } else {
            this.metaInfo = null;
            return false;
        }
    }

    /**
     * Returns true either when baseDir plus version already exists, or after three steps all
     * succeed: the file named by MidasFileTool.getFileName(packageUrl) downloads into baseDir, its
     * SHA-1 equals the expected string exactly (case included), and unzipping into baseDir under
     * version succeeds. Every other outcome, including an exception, returns false.
     */
    public boolean verifyPackage(String packageUrl, String sha1, String version) {
        // Download package
        try {
            String packageNameWithExt = MidasFileTool.getFileName(packageUrl);
            if (TextUtils.isEmpty(packageNameWithExt) || !isInsideBaseDir(packageNameWithExt)
                    || !isInsideBaseDir(version)) {
                return false;
            }

            // hasLocalPackage tests only that the version directory exists, so an existing
            // directory is accepted with no download or hash check.
            if (hasLocalPackage(packageNameWithExt, sha1, version)) {
                return true;
            } else {

                String downLoadPath = baseDir + packageNameWithExt;

                if (MidasFileTool.download(packageUrl, downLoadPath)) {
                    String localSha = MidasFileTool.getFileSha1(downLoadPath);
                    if (localSha != null) {
                        if (localSha.equals(sha1)) {
                            // Unzip package to given directory.
                            if (MidasFileTool.unzipFile(baseDir, baseDir, packageNameWithExt, version)) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception exception) {
            Log.e(TAG, exception.getMessage());
            NovaCodeLog.logErrorWithTag(MidasFileTool.class, "midas_task_checkUpdatePKG", "midas_log:checkUpdatePKG failed");
        }

        return false;
    }

    /**
     * Checks whether the given relative name resolves to a location below baseDir.
     */
    private boolean isInsideBaseDir(String relative) {
        try {
            // Canonical paths resolve ".", ".." and symbolic links before comparing. The added
            // separator stops a sibling sharing the prefix from matching: base "res" would
            // otherwise accept "res2/x". An empty relative name is rejected, because "res" does
            // not start with "res/". An IOException counts as outside.
            String base = new File(String.valueOf(baseDir)).getCanonicalPath();
            String target = new File(baseDir + relative).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            return target.startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Checks whether the directory of the given version already exists locally.
     */
    private boolean hasLocalPackage(String packageNameWithExt, String sha1, String version) {

        // The package name and hash arguments are not read; only the directory baseDir plus
        // version decides the result.
        String versionInfoPath = baseDir + version;
        File pathFile = new File(versionInfoPath);

        if (pathFile.exists()) {
            return true;
        }

        return false;
    }

    /**
     * Operate MetaInfo data model then write back to meta.json.
     *
     * @param packageInfo Package File info model.
     * @return True if success otherwise false.
     */
    public boolean updateMetaInfo(MidasPackageInfo packageInfo) {
        try {
            // Without a loaded meta model there is nothing to append to, so the package counts as
            // failed and updatePackage then clears metaInfo.
            if (this.metaInfo == null) {
                return false;
            }

            // Both package lists are iterated below without null checks; a null list throws into
            // the catch and the method returns false.
            List<MidasPackageInfo.ViewInfoPKG> viewInfos = packageInfo.getViewInfos();

            List<MidasPackageInfo.PicassoInfoPKG> picassoInfos = packageInfo.getPicassoInfos();

            String packageVersion = packageInfo.getVersion();

            if (this.metaInfo != null) {
                //对全局缓存的metaInfo是线程同步操作
                synchronized (this.metaInfo) {

                    // The name is switched first, so both the early write and the full write
                    // record packageVersion as the active version.
                    this.metaInfo.setName(packageInfo.getVersion());

                    if (this.metaInfo.getVersions() != null) {

                        // A version already listed is not added again. meta.json is rewritten with
                        // only the name change, and the template cache is left untouched.
                        for (VersionInfo info : this.metaInfo.getVersions()) {
                            if (info.getName().equals(packageVersion)) {
                                //当前版本已经存在，直接写回meta信息
                                String metaAsString = new Gson().toJson(this.metaInfo);
                                if (metaAsString != null) {
                                    return MidasFileTool.writeFile(metaFilePath, metaAsString);
                                }
                            }
                        }

                        // First traverse meta configure content for delete too many backup package to save memory.
                        List<String> deletePackages = new ArrayList<String>();

                        if (this.metaInfo.getVersions() != null) {

                            if (this.metaInfo.getVersions().size() >= maxKeptVersions) {
                                //只保留N个版本的缓存，其离线资源缓存
                                for (int i = 0; i < this.metaInfo.getVersions().size() - maxKeptVersions; i++) {
                                    if (this.metaInfo.getVersions().get(i) != null) {
                                        this.metaInfo.getVersions().get(i).setEnabled(true);
                                        deletePackages.add(this.metaInfo.getVersions().get(i).getName());
                                    }
                                }
                            }

                            // Copies the package's view and template key/value pairs into the meta
                            // model's own types so they serialize with meta.json.
                            List<VersionInfo.ViewInfo> infos = new ArrayList<VersionInfo.ViewInfo>();
                            for (int i = 0; i < viewInfos.size(); i++) {
                                //把Gson自动反序列化的VIEWpckInfo转为通用的ViewInfo
                                VersionInfo.ViewInfo viewInfo = new VersionInfo.ViewInfo();
                                viewInfo.setValue(viewInfos.get(i).getValue());
                                viewInfo.setKey(viewInfos.get(i).getKey());
                                infos.add(viewInfo);
                            }

                            List<VersionInfo.PicassoInfo> picassoInfos2 = new ArrayList<VersionInfo.PicassoInfo>();
                            for (int i = 0; i < picassoInfos.size(); i++) {
                                VersionInfo.PicassoInfo picassoInfo = new VersionInfo.PicassoInfo();
                                picassoInfo.setKey(picassoInfos.get(i).getKey());
                                picassoInfo.setValue(picassoInfos.get(i).getValue());
                                picassoInfos2.add(picassoInfo);
                            }

                            VersionInfo info = new VersionInfo();
                            info.setPicassoInfos(picassoInfos2);
                            info.setViews(infos);
                            // false marks the new version as live; buildPicassoEntries only reads
                            // versions whose flag is false.
                            info.setEnabled(false);
                            info.setName(packageVersion);
                            // The version field stores the package file name, while name holds the
                            // version string compared elsewhere.
                            info.setVersion(MidasFileTool.getFileName(packageInfo.getPath()));
                            info.setSizes(packageInfo.getSizes());
                            this.metaInfo.getVersions().add(info);
                            // Update package backup policy.

                            MidasPicassoJsDataHelper.removeTemplets(deletePackages);
                            // Update data templet and view data cache.
                            MidasPicassoJsDataHelper.loadTemplets(buildPicassoEntries(this.metaInfo));

                            // Gson writes the whole model to metaFilePath, flagged versions
                            // included; they stay listed, only marked.
                            String metaAsString = new Gson().toJson(this.metaInfo);
                            if (metaAsString != null) {
                                Log.i(TAG, "meta.json size " + metaAsString.length());
                                return MidasFileTool.writeFile(metaFilePath, metaAsString);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        return false;
    }

    /**
     * Get list of all using picasso templates.
     *
     * @param metaInfo Current MetaInfo model.
     * @return PicassoEntries.
     */
    private static List<Map<String, String>> buildPicassoEntries(MidasMetaInfo metaInfo) {
        // Produces one map per template of every unflagged version, using the keys version, name
        // and filepath that loadTemplets reads. Example: version "7" listing template key card
        // with value card.js gives {version=7, name=card, filepath=card.js}.
        List<Map<String, String>> updatePicassoEntries = new ArrayList<Map<String, String>>();

        for (int i = 0; i < metaInfo.getVersions().size(); i++) {
            if (!metaInfo.getVersions().get(i).isEnabled()) {
                List<VersionInfo.PicassoInfo> picassoInfos = metaInfo.getVersions().get(i).getPicassoInfos();
                if (picassoInfos != null) {
                    for (int j = 0; j < picassoInfos.size(); j++) {
                        Map<String, String> picassoInfo = new HashMap<String, String>();
                        picassoInfo.put("version", metaInfo.getVersions().get(i).getName());
                        picassoInfo.put("name", picassoInfos.get(j).getKey());
                        picassoInfo.put("filepath", picassoInfos.get(j).getValue());
                        updatePicassoEntries.add(picassoInfo);
                    }
                }
            }
        }
        return updatePicassoEntries;
    }

    /**
     * Called on the main thread from onPostExecute; onSuccess means a new package was installed
     * and recorded in meta.json.
     */
    public interface CallBack {
        void onSuccess();

        void onFailure();
    }
}
