/*
 * Lays out the on-disk cache as diva/group/resource/version under app-internal storage, creating
 * each directory level on demand.
 */
package com.meituan.sankuai.navisdk.dynamic;

import android.content.Context;

import com.meituan.sankuai.navisdk.shadow.util.FileUtil;

import java.io.File;

public class DynamicUtil {
    public static String BASE_DIR = "dynamic";//diva 动态化底层文件存放位置 总目录
    public static String DIVA_DIR = BASE_DIR + File.separator + "diva"; //diva 动态化底层文件存放位置

    //根据 groupName 和 resName 获取对应存储路径文件正常返回不会为空
    public static File getVersionDir(Context c, String groupName, String resName) {
        File divaDir = FileUtil.getInnerFile(c, DIVA_DIR);
        // Each level is created if absent. If getInnerFile returns null, new File(null, groupName)
        // resolves against groupName alone.
        if(divaDir!=null && !divaDir.exists()){
            divaDir.mkdirs();
        }
        File dir = new File(divaDir, groupName);
        if(!dir.exists()){
            dir.mkdirs();
        }
        File version_dir = new File(dir, resName);
        if(!version_dir.exists()){
            version_dir.mkdirs();
        }
        return version_dir;
    }

    //根据 resname 和 version 获取对应存储路径文件正常返回不会为空
    public static String getResourcePath(Context c, String groupName, String resName, String resourceFileName) {
        //目录结构: diva/组名/资源名/版本
        File version_dir = getVersionDir(c,groupName,resName);
        // The final entry is made a directory, not a file, so callers can extract archives into
        // the returned path.
        File resource = new File(version_dir, resourceFileName);
        if (!resource.exists()) {
            resource.mkdirs();
        }
        return resource.getAbsolutePath();
    }

    //获取diva目录
    public static File getDivaDir(Context c) {
        return FileUtil.getInnerFile(c, DIVA_DIR);
    }
}
