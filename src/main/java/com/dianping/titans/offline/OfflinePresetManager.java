/*
 * Installs offline web bundles that ship in the APK's "titans_offline" assets and registers them
 * with OfflineCenter. loadBundleResource parses each asset name, compares its version with the
 * stored config, and calls doUnzip only for new or newer bundles. doUnzip copies the outer zip to
 * a temp file, extracts its first entry as the inner zip, and expands that zip.
 * parseAndWriteToStorage then moves the numbered resource files into a per-project directory and
 * saves an OfflineConfig. The fields mTargetL0File and mUnzipFile carry paths from doUnzip to the
 * later steps, so one bundle must be fully processed before the next starts.
 */
package com.dianping.titans.offline;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.titans.offline.entity.OfflineConfig;
import com.dianping.titans.offline.entity.OfflineRuleItem;
import com.dianping.titans.service.FileUtil;
import com.google.gson.Gson;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.cipstorage.CIPStorageConfig;
import com.sankuai.meituan.android.knb.util.EnvUtil;
import com.sankuai.meituan.bundle.service.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfflinePresetManager {
    private static final String PRESET_TAG = "PRESET_TAG";
    private static final String OFFLINE_SOURCE_CHANNEL = "mtplatform_offline_source";
    private static final String DIR_BASE = "smart-download";
    private static final String DIR_BUNDLE = "bundle";
    private static final String DIR_TEMP = "temp";
    private static final String DIR_UNZIP = "unzip";
    private static final String PATH_WEB = "web";

    private AssetManager mAssetManager;
    private File mBundleDir;
    private File mTempDir;
    private File mUnzipDir;
    /**
     * Set by doUnzip for each bundle and read afterwards; parseAndWriteToStorage depends on
     * mUnzipFile holding the current bundle's expanded directory.
     */
    private File mTargetL0File;
    private File mUnzipFile;
    /**
     * Volatile so the double-checked locking in init never publishes a half-built instance.
     */
    private static volatile OfflinePresetManager mInstance = null;

    /**
     * All three directories sit under the "smart-download" storage root, split by stage: the inner
     * zips, the temporary outer zips and the expanded contents.
     */
    private OfflinePresetManager(Context mContext) {
        mAssetManager = mContext.getApplicationContext().getAssets();

        CIPStorageCenter sCenter = CIPStorageCenter.instance(mContext, DIR_BASE);

        mBundleDir = sCenter.directoryPathWithSubDirectory(
                DIR_BUNDLE + File.separator + PATH_WEB,
                true,
                CIPStorageConfig.STORAGE_ONLY
        );

        mTempDir = sCenter.directoryPathWithSubDirectory(
                DIR_TEMP + File.separator + PATH_WEB,
                false,
                CIPStorageConfig.STORAGE_ONLY
        );

        mUnzipDir = sCenter.directoryPathWithSubDirectory(
                DIR_UNZIP + File.separator + PATH_WEB,
                false,
                CIPStorageConfig.STORAGE_ONLY
        );
    }

    /**
     * Only the first call builds the instance; later calls, even with another Context, leave it
     * unchanged.
     */
    public static void init(Context mContext) {
        if (mInstance == null) {
            synchronized (OfflinePresetManager.class) {
                if (mInstance == null) {
                    mInstance = new OfflinePresetManager(mContext);
                }
            }
        }
    }

    /**
     * Returns null until init has run.
     */
    public static OfflinePresetManager getInstance() {
        return mInstance;
    }

    /**
     * 加载titans_offline目录下的所有Bundle
     */
    public void loadBundleResource() {
        try {
            // A null listing means there is nothing to install.
            String[] BUNDLE_LISTS = mAssetManager.list("titans_offline");
            if (BUNDLE_LISTS == null) {
                return;
            }
            for (String item : BUNDLE_LISTS) {
                // targetName@version@tempName@bundleName
                String[] items = item.split("@");
                if (items.length > 3) {
                    String targetName = URLDecoder.decode(items[0], "UTF-8");//target
                    // A non-numeric version throws into the outer catch, which ends the whole
                    // loop, so later assets are not processed either.
                    int version = Integer.parseInt(items[1]);
                    String tempName = items[2];
                    String bundleName = items[3];

                    Map offlineConfigs = OfflineCenter.getInstance().getAllOfflineConfig();
                    OfflineConfig config = (OfflineConfig) offlineConfigs.get(targetName);
                    if (config == null) {
                        //首次获取
                        doUnzip(targetName, item, version, tempName, bundleName);
                    } else {
                        // An equal or lower preset version is ignored, so a bundle already stored
                        // at version 3 is not replaced by an asset at version 3.
                        if (config.version < version) {
                            //表示更新
                            OfflineCenter.getInstance().removeProjectAssets(targetName);//先删除
                            doUnzip(targetName, item, version, tempName, bundleName);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解压模板包
     *
     * @param targetName 包对应的项目名称
     * @param assetName 包的名称
     * @param version   包的版本
     * @param tempName  temp目录下的文件名称
     * @param bundleName  bundle文件夹下的文件名称
     */
    private void doUnzip(String targetName, String assetName, int version, String tempName, String bundleName) {
        // Both zips are closed in finally, whether extraction and parsing succeed or fail.
        ZipFile l0ZipFile = null;
        ZipFile l1ZipFile = null;
        try {
            File tempFile = new File(mTempDir, tempName);//创建tmp文件
            Util.a(tempFile, mAssetManager.open("titans_offline/" + assetName));//将资源写入到tmp里
            l0ZipFile = new ZipFile(tempFile);//得到zip
            // Only the first entry of the outer zip is used; any other entries are ignored.
            ZipEntry entry = l0ZipFile.entries().nextElement();//L0级别
            if (entry != null) {
                mTargetL0File = new File(mBundleDir, bundleName);
                Util.a(mTargetL0File, l0ZipFile.getInputStream(entry));//创建L0级别的Zip压缩包
                Util.b(tempFile);
            }
            mUnzipFile = new File(mUnzipDir, bundleName);//解压目录
            // Opens the inner zip written just above, which lives in the bundle directory under
            // bundleName.
            l1ZipFile = new ZipFile(mTargetL0File);
            unzip(l1ZipFile, mUnzipFile.getAbsolutePath());
            //mTargetL0File L0级文件
            //l1ZipFile L1的文件
            parseAndWriteToStorage(targetName, version);//进行解析
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (l0ZipFile != null) {
                try {
                    l0ZipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (l1ZipFile != null) {
                try {
                    l1ZipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 解压压缩包
     *
     * @param zipFile 待解压的压缩包
     * @param decompressDir 解压目录
     * @throws IOException 读写失败
     */
    private void unzip(ZipFile zipFile, String decompressDir) throws IOException {
        // A null zip or an empty target path leaves the disk unchanged.
        if (zipFile == null || TextUtils.isEmpty(decompressDir)) {
            return;
        }
        Enumeration<? extends ZipEntry> zList = zipFile.entries();
        while (zList.hasMoreElements()) {
            ZipEntry entry = zList.nextElement();
            if (entry != null) {
                InputStream in = zipFile.getInputStream(entry);
                // Directory entries only create folders. File entries are written below
                // decompressDir under their relative entry names.
                if (entry.isDirectory()) {
                    File de = new File(decompressDir, entry.getName());
                    if (!de.exists()) {
                        de.mkdirs();
                    }
                } else {
                    Util.a(new File(decompressDir, File.separator + entry.getName()), in);
                }
            }
        }
    }

    private void parseAndWriteToStorage(String targetName, int version) {
        // The name of the expanded directory is the bundleName from the asset name, and it is
        // stored as the package hash.
        String zip0hash = mUnzipFile.getName();//得到文件的名称
        String targetHash = com.dianping.titans.service.Util.getUrlMD5Safe(targetName);//获取MD5
        try {
            File baseDir = CIPStorageCenter.requestFilePath(null, OFFLINE_SOURCE_CHANNEL, "", CIPStorageConfig.STORAGE_ONLY);//获取项目目录
            File targetDir = new File(baseDir, targetHash);//拼接文件夹
            // Removing and recreating the directory clears files left by an older version before
            // the new ones are moved in.
            if (targetDir.exists()) {
                FileUtil.deleteFileForce(targetDir);
            }
            if (!targetDir.mkdirs()) {
                throw new IOException("mkdir fail");
            }
            // bundle.json must be a JSON array. Element i describes the file named i in the
            // expanded directory.
            File jsonFile = new File(mUnzipFile, "bundle.json");//找到下面的资源文件
            if (!jsonFile.exists()) {
                throw new IOException("Bundle JSON File required");
            }
            // readFileToString joins lines without separators, which still parses as JSON.
            JSONArray jsonArray = new JSONArray(readFileToString(jsonFile));//解析
            final List<OfflineRuleItem> rules = new ArrayList<>();
            OfflineRuleItem rule;
            for (int index = 0; index < jsonArray.length(); index++) {
                JSONObject jo = jsonArray.getJSONObject(index);
                String urlPath = jo.optString("url");
                boolean noQuery = jo.optBoolean("noQuery");
                // A missing "headers" field yields an empty string, which Gson turns into null.
                // The following headers.get then throws, and the whole bundle ends in the catch
                // below.
                HashMap<String, String> headers = (new Gson()).fromJson(jo.optString("headers"), HashMap.class);
                // The second argument is true only when the Content-Type header is exactly "html".
                String mimeType = com.dianping.titans.service.Util.getDefaultMime(urlPath, "html".equals(headers.get("Content-Type")));
                File sourceFile = new File(mUnzipFile, index + "");
                File cacheFile = new File(targetDir, index + "");
                // The file is moved, not copied. For element 2, unzip/web/b.zip/2 becomes
                // targetDir/2, and that absolute path is stored as the resource path. The renameTo
                // result is not checked.
                sourceFile.renameTo(cacheFile);
                rule = new OfflineRuleItem();
                rule.setMime(mimeType);
                rule.setNoQuery(noQuery);
                rule.setUrl(urlPath);
                rule.setHeaders(headers);
                rule.setContentType(headers.get("Content-Type"));
                rule.setResourcePath(cacheFile.getAbsolutePath());
                rule.setProject(targetName);
                rule.packageHash = zip0hash;
                rules.add(rule);
            }
            OfflineConfig offlineConfig = new OfflineConfig();
            offlineConfig.setScope(targetName);
            offlineConfig.setZip0FileHash(zip0hash);
            offlineConfig.setResource(rules);
            offlineConfig.version = version;
            // The config is saved only after every element parses. Any failure earlier skips the
            // save, although the target directory may already hold moved files.
            OfflineCenter.getInstance().saveOfflineConfig(targetName, offlineConfig);

            if (EnvUtil.self().debugTitans()) {
                Log.e(PRESET_TAG, targetName + "预置资源解析成功");
            }
        } catch (Exception e) {
            //业务异常不影响流程
            Log.e("offline", "Bundle预置包解析异常", e);
        }
    }

    /**
     * Reads the whole file into memory and drops line breaks. An exception thrown while reading
     * skips close.
     */
    private String readFileToString(File jsonFile) throws IOException {
        StringBuilder stringBuffer = new StringBuilder();
        String line;
        BufferedReader in = new BufferedReader(new FileReader(jsonFile));
        while ((line = in.readLine()) != null) {
            stringBuffer.append(line);
        }
        in.close();
        return stringBuffer.toString();
    }
}
