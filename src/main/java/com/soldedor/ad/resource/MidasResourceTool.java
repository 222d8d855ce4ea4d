/*
 * Works on one styles directory and its meta.json. It restores meta.json and the bundled zip from
 * assets when meta.json is absent, and parses the meta with Gson. It also makes sure the current
 * version's unpacked directory and Picasso script files exist, unzipping them when they do not.
 * MidasResourceManager calls fileExists and loadMetaInfo, then checkVersion, collectPicassoInfos,
 * getNewVersions and cleanVersions on the parsed meta, in that order. cleanVersions both deletes
 * files and edits the meta's version list in place.
 */
package com.soldedor.ad.resource;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.soldedor.ad.resource.model.MidasMetaInfo;
import com.soldedor.ad.resource.model.MidasMetaInfo.VersionInfo;
import com.soldedor.ad.resource.model.MidasMetaInfo.VersionInfo.PicassoInfo;
import com.soldedor.ad.util.MidasFileTool;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MidasResourceTool {

    private static String TAG = "MidasResourceTool";

    private Context context;
    private String dirPath;
    private String packageName;
    private String filePath;

    /**
     * The path is joined to the file name with no separator, so it must end with one; e.g.
     * .../ADStyles/ plus meta.json gives .../ADStyles/meta.json.
     */
    public MidasResourceTool(Context context, String path, String fileName) {
        this.context = context;
        this.filePath = path + fileName;
        this.dirPath = path;
        this.packageName = context.getPackageName();
    }

    /**
     * 读取MetaInfo，并确保所需资源存在
     */
    public MidasMetaInfo loadMetaInfo() {
        // 确保文件已经准备好
        if (!ensureFiles()) {
            return null;
        }

        // 读取MetaInfo
        return readMetaInfo();
    }

    /**
     * 检查MetaInfo文件是否存在
     */
    public boolean fileExists() {
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            return file.exists();
        } else {
            return false;
        }
    }

    /**
     * 确保资源文件存在
     */
    public boolean ensureFiles() {
        // Only a missing meta.json triggers copying; when it exists the zip is not checked.
        // meta.json is copied before the zip, and a failed meta copy skips the zip.
        File file = new File(filePath);
        if (!file.exists()) {
            boolean succ = MidasFileTool.copyFromAssets(dirPath, MidasResourceManager.META_FILE_NAME, context);
            if (!succ) {
                return false;
            }

            succ = MidasFileTool.copyFromAssets(dirPath, MidasResourceManager.zipFileName, context);
            if (!succ) {
                return false;
            }
        }

        return true;
    }

    /**
     * 获取meta.json配置信息
     */
    public MidasMetaInfo readMetaInfo() {
        // Null when parsing failed, in which case the file has already been deleted.
        MidasMetaInfo midasMetaInfo = parseMetaInfo(filePath); // 获取库信息方法  此地可能出现错误
        if (midasMetaInfo == null)
            return null;

        return midasMetaInfo;
    }

    /**
     * Malformed JSON deletes meta.json so that the next ensureFiles copies a fresh one from assets
     * instead of failing on the same file again.
     */
    private static MidasMetaInfo parseMetaInfo(String filePath) {
        try {
            String data = MidasFileTool.readFile(filePath);
            return new Gson().fromJson(data, MidasMetaInfo.class); // 获取库信息方法  此地可能出现错误
        } catch (IllegalStateException e) {
            MidasFileTool.deleteFile(filePath);
            return null;
        } catch (JsonSyntaxException e) {
            MidasFileTool.deleteFile(filePath);
            return null;
        }
    }

    /**
     * 查询出所有Picasso动画所需的 脚本信息 , 用于picasso脚本注入
     */
    public static List<Map<String, String>> collectPicassoInfos(MidasMetaInfo metaInfo) {
        // Each entry maps version to the version name, name to the Picasso key and filepath to the
        // script's relative path. Versions whose isEnabled is true are skipped; e.g. one
        // non-enabled version with two Picasso infos yields two maps.
        List<Map<String, String>> retval = new ArrayList<>();
        for (int i = 0; i < metaInfo.getVersions().size(); i++) {
            if (metaInfo.getVersions().get(i).isEnabled()) {
                continue;
            }

            List<PicassoInfo> js2File = metaInfo.getVersions().get(i).getPicassoInfos();
            if (js2File != null) {
                for (int j = 0; j < js2File.size(); j++) {
                    Map<String, String> info = new HashMap<String, String>();
                    info.put("version", metaInfo.getVersions().get(i).getName());
                    info.put("name", js2File.get(j).getKey());
                    info.put("filepath", js2File.get(j).getValue());
                    retval.add(info);
                }
            }
        }
        return retval;
    }


    /**
     * Returns true when the current version's directory and scripts are present or can be
     * restored, and false otherwise. The version's zip is its getVersion value in the same
     * directory. A missing zip is copied from assets only when it is the bundled zip; otherwise
     * meta.json is copied from assets again and false is returned. Any exception also gives false.
     */
    public boolean checkVersion(String currentVersion, MidasMetaInfo metaInfo) {
        try {
            // 获取指定名称的版本（内部文件）
            File curVersion = new File(dirPath + currentVersion);

            if (!curVersion.exists() || !checkPicassoFiles(currentVersion, metaInfo)) { // 版本目录或动画文件不存在
                // If no entry carries the current name, nothing is unpacked and the loop falls
                // through to true.
                for (int i = 0; i < metaInfo.getVersions().size(); i++) {
                    VersionInfo verInfo = metaInfo.getVersions().get(i);
                    if (currentVersion.equals(verInfo.getName())) {
                        if (!new File(dirPath + verInfo.getVersion()).exists()) { // 当zip文件不存在时
                            boolean succ = false;
                            if (MidasResourceManager.zipFileName.equals(verInfo.getVersion())) { // 内置的zip包
                                succ = MidasFileTool.copyFromAssets(dirPath, MidasResourceManager.zipFileName, context);// 从assets拷贝zip文件到指定目录
                                if (!succ)
                                    return false;

                                succ = MidasFileTool.unzipFile(dirPath, dirPath, MidasResourceManager.zipFileName, currentVersion); // 解压
                                if (!succ)
                                    return false;

                                return true;
                            }

                            // 重新拷贝meta.json
                            MidasFileTool.copyFromAssets(dirPath, MidasResourceManager.META_FILE_NAME, context);
                            return false;
                        }
                        // 解压对应zip文件
                        boolean succ = MidasFileTool.unzipFile(dirPath, dirPath, verInfo.getVersion(), currentVersion);
                        if (!succ)
                            return false;
                        return true;
                    }
                }
                return true;
            } else {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True unless a version with the given name lists a Picasso file that is missing under
     * dirPath/currentVersion/; a version without Picasso infos, or no matching version, passes.
     */
    public boolean checkPicassoFiles(String currentVersion, MidasMetaInfo metaInfo) {
        for (int i = 0; i < metaInfo.getVersions().size(); i++) {
            VersionInfo verInfo = metaInfo.getVersions().get(i);
            if (currentVersion.equals(verInfo.getName())) {
                List<PicassoInfo> picassoInfos = verInfo.getPicassoInfos();

                // 检测解压后的动画场景是否存在
                if (picassoInfos != null) {
                    for (int j = 0; j < picassoInfos.size(); j++) {
                        PicassoInfo info = picassoInfos.get(j);
                        String filepath = dirPath + currentVersion + "/" + info.getValue();
                        File file = new File(filepath);
                        if (!file.exists()) {
                            return false;
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * 获取所有启用的version
     */
    public List<VersionInfo> getNewVersions(MidasMetaInfo metaInfo) {
        // Never null; holds only non-null enabled entries. The manager passes this list to
        // cleanVersions, so every enabled version is deleted on each load.
        List<VersionInfo> retval = new ArrayList<>();
        if (null == metaInfo) {
            return retval;
        }
        List<VersionInfo> versions = metaInfo.getVersions();
        if (null == versions) {
            return retval;
        }

        for (int i = 0; i < versions.size(); i++) {
            VersionInfo versionInfo = versions.get(i);
            if (null == versionInfo) {
                continue;
            }
            if (versionInfo.isEnabled()) {
                retval.add(versions.get(i));
            }
        }
        return retval;
    }

    /**
     * 清理资源
     *
     * @param infoList    需要清理的版本信息
     * @param storagePath 存储目录
     * @param midasMetaInfo 元信息
     */
    public void cleanVersions(List<VersionInfo> infoList, String storagePath, MidasMetaInfo midasMetaInfo) {
        // Files are deleted before the meta entry is removed; an exception stops the remaining
        // versions and is only logged.
        try {
            for (int i = 0; i < infoList.size(); i++) {
                // 删除文件
                deleteVersionFiles(infoList.get(i), storagePath);
                // 在meta清除信息
                removeVersion(infoList.get(i).getName(), midasMetaInfo);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public void deleteVersionFiles(VersionInfo newVer, String storgePath) {
        // Removes the unpacked directory, named after the version, and the zip, named by
        // getVersion; File normalizes the doubled separator in the path.
        String verPath = storgePath + "/" + newVer.getName();
        File ver = new File(verPath);
        if (ver.exists()) {
            MidasFileTool.deleteDirectory(ver);
        }

        String zipPath = storgePath + "/" + newVer.getVersion();
        File version = new File(zipPath);
        if (version.exists()) {
            version.delete();
        }
    }

    /**
     * Removes only the first entry with the name, changing the meta's own list; the list from
     * getNewVersions is a separate ArrayList, so cleanVersions' loop is not shifted.
     */
    private boolean removeVersion(String name, MidasMetaInfo metaInfo) {
        if (null == metaInfo) {
            return false;
        }
        for (int i = 0; i < metaInfo.getVersions().size(); i++) {
            String n = metaInfo.getVersions().get(i).getName();
            if (n.equals(name)) {
                metaInfo.getVersions().remove(i);
                return true;
            }
        }
        return false;
    }


}
