/*
 * Keeps a process-wide, in-memory cache of script templates and builds the script strings that
 * attach context data to a view id. Templates are read from files under baseDir plus version,
 * listed by maps with name, filepath and version keys. The cache holds one model per type and
 * version, drops models by version in removeTemplets, and is searched by version and cell types in
 * getCellJsStrings. setBaseDir must run before loadTemplets. The template list is guarded by
 * locking on itself, while buildCachedJsContext memoizes its output per view id in jsStringCache
 * until clearJsCache.
 */
package com.soldedor.ad.resource;

import android.text.TextUtils;

import com.soldedor.ad.resource.model.MidasPicassoJSDataTempletModel;
import com.soldedor.ad.util.MidasFileTool;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MidasPicassoJsDataHelper {

    /**
     * As loadTemplets fills them, each model holds the type, the version in its name field, the
     * file name in content and the file text in data.
     */
    private static List<MidasPicassoJSDataTempletModel> templetModels = new ArrayList<MidasPicassoJSDataTempletModel>();
    private static String baseDir;
    /**
     * One static builder reused by buildJsContext and emptied after each call.
     */
    private static StringBuilder contextBuilder = null;
    /**
     * Keyed by allViewId alone; public and static, so any caller can read or clear it.
     */
    public static Map<String, String> jsStringCache = new HashMap<String, String>();

    /**
     * Setup base directory path by upper callers.
     */
    public static void setBaseDir(String path) {
        baseDir = path;
    }

    /**
     * Get current base directory location.
     */
    public static String getBaseDir() {
        return baseDir;
    }

    /**
     * Cache templet source code at memory firstly.
     */
    public static void loadTemplets(List<Map<String, String>> picassoEntries) {
        // A null list is ignored, while null entries or missing keys inside it are not checked.
        if (picassoEntries == null) {
            return;
        }

        synchronized (templetModels) {
            for (int i = 0; i < picassoEntries.size(); i++) {
                String type = picassoEntries.get(i).get("name");
                String name = picassoEntries.get(i).get("filepath");
                String version = picassoEntries.get(i).get("version");
                //比对模板信息是否已经存在，存在则不进行操作
                if (containsTemplet(type, version)) {
                    MidasPicassoJSDataTempletModel data = new MidasPicassoJSDataTempletModel();

                    // baseDir is joined without a separator and must end with one. The joined path
                    // has to stay inside baseDir, so a version or file name reaching outside is
                    // skipped.
                    String filePath = baseDir + version + "/" + name;
                    if (!isInsideBaseDir(filePath)) {
                        continue;
                    }
                    String content = MidasFileTool.readFile(filePath);
                    // An empty or unreadable file adds nothing, so the same entry is tried again
                    // on a later load.
                    if (!TextUtils.isEmpty(content)) {
                        data.setType(type);
                        data.setName(version);
                        data.setContent(name);
                        data.setData(content);

                        templetModels.add(data);
                    }
                }
            }
        }
    }

    /**
     * Checks whether the given path resolves to a location below baseDir.
     */
    private static boolean isInsideBaseDir(String path) {
        try {
            String base = new File(String.valueOf(baseDir)).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            return target.startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 判断模板集合中是否已经包含当前模板，
     * 返回 true 表示尚未包含（type 与 name 都相同才视为已包含）
     */
    private static boolean containsTemplet(String type, String name) {
        // Not locked itself; it relies on loadTemplets holding the templetModels lock while it
        // scans.
        for (int i = 0; i < templetModels.size(); i++) {
            if (templetModels.get(i).getType().equals(type) && templetModels.get(i).getName().equals(name)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Clear all templet data.
     */
    public static void clearTemplets() {
        synchronized (templetModels) {
            templetModels.clear();
        }
    }

    /**
     * 对已经废弃的模板，进行内存清理
     */
    public static void removeTemplets(List<String> oldVersions) {

        synchronized (templetModels) {
            for (int i = 0; i < oldVersions.size(); i++) {
                for (int j = 0; j < templetModels.size(); j++) {
                    // Matches on the name field, which holds the version, so every template of an
                    // old version goes.
                    if (templetModels.get(j).getName().equals(oldVersions.get(i))) {
                        templetModels.remove(j);
                        // Stepping back rechecks the element that shifted into slot j after the
                        // removal.
                        j--;
                    }
                }
            }
        }
    }

    /**
     * 根据版本找到完整有效的业务模板
     */
    public static List<Map<String, String>> getCellJsStrings(String version, List<String> cellTypes) {
        List<Map<String, String>> jsStrings = new ArrayList<Map<String, String>>();

        synchronized (templetModels) {
            for (int i = 0; i < cellTypes.size(); i++) {
                for (int j = 0; j < templetModels.size(); j++) {
                    // Results follow the order of cellTypes. Each type yields at most one map,
                    // since loadTemplets keeps one model per type and version, and types with no
                    // template are simply absent.
                    if (templetModels.get(j).getType().equals(cellTypes.get(i)) && templetModels.get(j).getName().equals(version)) {

                        Map<String, String> cellJsString = new HashMap<String, String>();
                        cellJsString.put("cell_name", cellTypes.get(i));
                        cellJsString.put("js_string", templetModels.get(j).getData());
                        jsStrings.add(cellJsString);
                    }
                }
            }
        }

        return jsStrings;
    }

    /**
     * Build js context exec string by given parameters.
     *
     * @return return null if failed.
     */
    public static String buildJsContext(String allViewId, String context, String key, String jsonData) {

        // The result is context, a newline, then allViewId followed by ".context=" and a JSON
        // object whose single key holds jsonData as a string. Example: context f(), id v1, key
        // data and jsonData {"a":1} give f()\nv1.context={"data":"{\"a\":1}"}.
        JSONObject jsonObject = new JSONObject();

        if (contextBuilder == null) {
            contextBuilder = new StringBuilder();
        }

        try {
            // JSONObject.put throws on a null key, which lands in the catch and returns null.
            jsonObject.put(key, jsonData);
            contextBuilder.append(context).append("\n").append(allViewId).append(".context=").append(jsonObject.toString());
            String strBuilder = contextBuilder.toString();
            // Emptied before returning so the next call starts from an empty builder.
            contextBuilder.delete(0, contextBuilder.length());
            return strBuilder;
        } catch (Exception ex) {
            contextBuilder.delete(0, contextBuilder.length());
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Using flush js cache mechanism to avoid duplicate string builder jobs.
     *
     * @return return null if failed.
     */
    public static String buildCachedJsContext(String allViewId, String context, String key, String jsonData) {
        // A cache hit depends only on allViewId. A later call with a different context, key or
        // data for the same id gets the first string back until clearJsCache runs.
        if (jsStringCache != null && !TextUtils.isEmpty(jsStringCache.get(allViewId))) {
            // Cache this string and reuse it next time touch the same source
            // viewId.
            return jsStringCache.get(allViewId);
        }

        // Uses a local builder, so this method never touches the shared one used by
        // buildJsContext.
        StringBuilder builder = new StringBuilder(context);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(key, jsonData);
            builder.append("\n");
            builder.append(allViewId);
            builder.append(".context=");
            builder.append(jsonObject.toString());
            String jsCtx = builder.toString();
            builder.delete(0, builder.length());

            if (jsStringCache != null) {
                // Only successful results are cached; a failure returns null and leaves the cache
                // unchanged.
                jsStringCache.put(allViewId, jsCtx);
            }
            return jsCtx;
        } catch (Exception ex) {
            builder.delete(0, builder.length());
        }

        return null;
    }

    /**
     * Clear current js cache map.
     */
    public static void clearJsCache() {
        if (jsStringCache != null) {
            jsStringCache.clear();
        }
    }
}
