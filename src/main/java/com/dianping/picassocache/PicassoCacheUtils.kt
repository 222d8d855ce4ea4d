/*
 * Keeps named groups of script files and named lists of group names in two DPCache buckets
 * ("picasso" and "picasso_group_new"), stored as DPObject records. Every group read first checks a
 * preference version flag; when it reports a new version, the bundled asset files are loaded into
 * the cache before the read continues. addFile loads a group, inserts the file through
 * JSFileGroup.addJSFile and writes the whole group back. findFileContent and getLatestFile read a
 * group and turn a file's stored text into one string. The nested bean classes convert between
 * fields and DPObject using matching keys in both directions.
 */
package com.dianping.picassocache

import android.content.Context
import android.text.TextUtils
import com.dianping.archive.DPObject
import com.dianping.cache.DPCache
import java.io.IOException
import java.io.InputStream
import java.util.Collections
import kotlin.text.Charsets
import org.json.JSONObject

/**
 * Picasso缓存数据工具类
 */
object PicassoCacheUtils {

    /**
     * Upper bound on entries kept in one group; addJSFile drops the oldest entry before appending
     * once this many remain.
     */
    private const val maxFilesPerGroup: Int = 3

    /**
     * Asset whose JSON maps each script asset name to its hashcode; read by loadHashToJs.
     */
    private const val hashToJsFileName = "hashtojs.txt"
    /**
     * Asset whose JSON maps each key to an array of group names; read by loadGroupIndex.
     */
    private const val groupIndexFileName = "groupindex.txt"

    fun getGroupNames(groupName: String): Array<String>? {
        // The version is saved before the index is reloaded, so the seeding only runs when the
        // flag reports a new version.
        if (PicassoCachePreference.hasNewGroupVersion(PicassoCache.context)) {
            PicassoCachePreference.saveGroupVersion(PicassoCache.context)
            loadGroupIndex()
        }
        // Returns null when no record is stored under this key, letting callers tell "never saved"
        // from an empty list.
        val dpObject = DPCache.getInstance().getParcelable(groupName, "picasso_group_new", 31539600000L, DPObject.CREATOR) ?: return null
        return JSGroupNames(dpObject).names
    }

    fun saveGroupNames(groupName: String, file: JSGroupNames) {
        DPCache.getInstance().put(groupName, "picasso_group_new", file.toDPObject(), 31539600000L)
    }


    fun getFileList(name: String): MutableList<JSFileBean> {
        val files = mutableListOf<JSFileBean>()
        val jsFileGroup = loadGroup(name)
        if (jsFileGroup != null) {
            files.addAll(jsFileGroup.jsFiles)
        }
        return files
    }

    fun addFile(name: String, file: JSFileBean) {
        var jsFileGroup = loadGroup(name)
        if (jsFileGroup == null) jsFileGroup = JSFileGroup(name)
        jsFileGroup.addJSFile(file)
        saveGroup(name, jsFileGroup)
    }

    /**
     * 按hashcode查找文件内容，找不到且reversePick为true时返回最后一个文件的内容
     */
    fun findFileContent(groupName: String?, fileName: String?, reversePick: Boolean): String? {
        // A missing file name is acceptable only when reversePick allows falling back to the last
        // file.
        if (groupName.isNullOrEmpty()) return null
        if (!reversePick && fileName.isNullOrEmpty()) return null
        val jsFileGroup = loadGroup(groupName!!) ?: return null
        val files = jsFileGroup.jsFiles

        // Returns the first entry whose hashcode equals fileName.
        if (!fileName.isNullOrEmpty()) {
            for (file in files) {
                if (fileName == file.hashcode) {
                    return resolveContent(file.content, file.contentList)
                }
            }
        }

        // The last entry is the one most recently added, because addJSFile appends the new file
        // after sorting the rest.
        if (reversePick && files.size > 0) {
            return resolveContent(files[files.size - 1].content, files[files.size - 1].contentList)
        }

        return null
    }

    fun getLatestFile(name: String): JSFileBean? {
        val jsFileGroup = loadGroup(name)
        return jsFileGroup?.jsFiles?.lastOrNull()
    }


    /**
     * 通过groupName读取本地存储的文件列表
     */
    private fun loadGroup(name: String): JSFileGroup? {
        // The version is saved before seeding because loadHashToJs calls addFile, which calls
        // loadGroup again and checks this same flag.
        if (PicassoCachePreference.hasNewJsVersion(PicassoCache.context)) {
            PicassoCachePreference.saveJsVersion(PicassoCache.context)
            loadHashToJs()
        }
        val dpObject = DPCache.getInstance().getParcelable(name, "picasso", 31539600000L, DPObject.CREATOR) ?: return null
        return JSFileGroup(dpObject)
    }

    private fun loadHashToJs() {
        // An empty result means the asset is missing or could not be read, and nothing is seeded.
        val text = readAssetText(PicassoCache.context!!, hashToJsFileName)
        if (TextUtils.isEmpty(text)) return

        val jsonObject = JSONObject(text)
        val keyIterator = jsonObject.keys()
        while (keyIterator.hasNext()) {
            val key = keyIterator.next()
            // Each key is used as the asset to read, the group name and the file name, and its
            // JSON value becomes the hashcode.
            val js = readAssetText(PicassoCache.context!!, key)
            val md5 = jsonObject.optString(key)
            // The current time is the entry time, so a reseeded file sorts as the newest in its
            // group.
            addFile(key, JSFileBean(key, md5, System.currentTimeMillis(), js, null))
        }
    }

    private fun loadGroupIndex() {
        val text = readAssetText(PicassoCache.context!!, groupIndexFileName)
        if (TextUtils.isEmpty(text)) return

        val jsonObject = JSONObject(text)
        val keyIterator = jsonObject.keys()
        while (keyIterator.hasNext()) {
            val key = keyIterator.next()
            val array = jsonObject.optJSONArray(key)
            // Each JSON array is copied into a String array of the same length, one element per
            // index.
            val groupNames = Array(array.length(), { _ -> ""})
            for (i in 0 until array.length()) {
                groupNames[i] = array.optString(i)
            }
            saveGroupNames(key, JSGroupNames(groupNames))
        }
    }

    /**
     * 将内容存储到本地
     */
    private fun saveGroup(name: String, jsFileGroup: JSFileGroup) {
        DPCache.getInstance().put(name, "picasso", jsFileGroup.toDPObject(), 31539600000L)
    }

    /**
     * Prefers the single content string; otherwise concatenates the pieces in order, for example
     * null and ["ab","cd"] give "abcd". Returns "" when both are absent or empty.
     */
    fun resolveContent(content: String?, contentList: Array<String>?): String {
        if (!content.isNullOrEmpty()) return content!!
        if (contentList == null || contentList.size == 0) return ""

        val stringBuilder = StringBuilder()
        for (i in contentList.indices) {
            stringBuilder.append(contentList[i])
        }
        return stringBuilder.toString()
    }

    fun readAssetText(context: Context, fileName: String): String {
        var inputStream: InputStream? = null
        try {
            inputStream = context.resources.assets.open(fileName)
            // The buffer is sized from available() and filled by a single read call.
            val buffer = ByteArray(inputStream.available())
            inputStream.read(buffer)
            return String(buffer, Charsets.UTF_8)
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }


    /**
     * groupName的JavaBean类型
     */
    class JSGroupNames {
        var names: Array<String>? = null

        constructor(dpObject: DPObject) {
            names = dpObject.getStringArray("groupName")
        }

        constructor(names: Array<String>) {
            this.names = names
        }

        fun toDPObject(): DPObject {
            return DPObject().edit()
                    .putStringArray("groupName", names)
                    .generate()
        }
    }
    /**
     * JS文件的JavaBean类型
     */
    class JSFileBean{
        var name: String = ""
        var time: Long = 0
        var content: String? = null
        var contentList: Array<String>? = null
        var hashcode: String = ""

        constructor(dpObject: DPObject) {
            name = dpObject.getString("name")
            time = dpObject.getLong("time")
            content = dpObject.getString("content")
            contentList = dpObject.getStringArray("contentList")
            hashcode = dpObject.getString("hashcode")
        }

        constructor(name: String, hashcode: String, time: Long, content: String?, contentList: Array<String>?) {
            this.name = name
            this.time = time
            this.content = content
            // An empty piece array is stored as null, so only a non-empty array is ever kept.
            this.contentList = if (contentList == null || contentList.size == 0) null else contentList
            this.hashcode = hashcode
        }

        fun toDPObject(): DPObject {
            return DPObject().edit()
                    .putString("name", name)
                    .putLong("time", time)
                    .putString("hashcode", hashcode)
                    .putString("content", content)
                    .putStringArray("contentList", contentList)
                    .generate()
        }

    }

    /**
     * JS文件组的JavaBean类型
     */
    class JSFileGroup {
        var name: String = ""
        var jsFiles: ArrayList<JSFileBean> = arrayListOf()

        /**
         * Reads back the "name" and "jsFiles" keys written by toDPObject, building one JSFileBean
         * from each stored record.
         */
        constructor(dpObject: DPObject) {
            name = dpObject.getString("name")

            jsFiles = arrayListOf()
            val dpFileBeans = dpObject.getArray("jsFiles")
            dpFileBeans?.forEach { jsFiles.add(JSFileBean(it)) }
        }

        constructor(name: String, jsFiles: ArrayList<JSFileBean>) {
            this.name = name
            this.jsFiles = jsFiles
        }

        constructor(n: String) {
            this.name = n
            this.jsFiles = arrayListOf()
        }

        /**
         * 这个方法的作用:
         * 1.去重
         * 2.排序
         * 3.限制文件个数
         */
        fun addJSFile(jsFileBean: JSFileBean) {
            // Removes at most one existing entry with the same hashcode, the last match found, so
            // adding the same hashcode again replaces the old entry.
            var repeat: JSFileBean? = null
            jsFiles.forEach {
                if (TextUtils.equals(jsFileBean.hashcode, it.hashcode)) {
                    repeat = it
                }
            }
            if (repeat != null) jsFiles.remove(repeat)

            // Sorting by ascending time puts the oldest entry at index 0, which is the one dropped
            // below.
            Collections.sort(jsFiles, { o1, o2 -> o1.time.compareTo(o2.time) })

            // Example with a limit of 3: times 10, 20 and 30 plus a new file at 40 give 20, 30,
            // 40. If the new file shares a hashcode with the entry at 20, that entry is removed
            // first, nothing is dropped, and the result is 10, 30, 40.
            if (jsFiles.size >= PicassoCacheUtils.maxFilesPerGroup) {
                jsFiles.removeAt(0)
            }

            // The new file is appended after sorting, so the list stays in time order only when
            // its time is the latest.
            jsFiles.add(jsFileBean)
        }

        fun toDPObject(): DPObject {
            val jsFileDPObjects = mutableListOf<DPObject>()
            jsFiles.forEach { jsFileDPObjects.add(it.toDPObject()) }
            return DPObject().edit()
                    .putString("name", name)
                    .putArray("jsFiles", jsFileDPObjects.toTypedArray())
                    .generate()
        }
    }
}
