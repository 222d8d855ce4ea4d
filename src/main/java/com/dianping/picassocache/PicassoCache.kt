/*
 * Keeps script bundles and named groups of bundle names in a multi-process key-value store split
 * into two channels: one holds the bundles and their index, the other holds the groups. Saving a
 * bundle writes a one-file group object under the bundle's name, then records its name, hash and
 * version fields in an in-memory index map. That map is persisted as a single object under a fixed
 * key and is rebuilt from it lazily on first use. Loading tries the stored copy first and falls
 * back to a file shipped with the app, which is then saved. One lock serializes bundle saves,
 * removals and clearing.
 */
package com.dianping.picassocache

import android.annotation.SuppressLint
import android.content.Context
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import com.dianping.archive.DPObject
import com.dianping.picassocache.model.InternalJSInfo
import com.dianping.picassocache.model.JSCacheIndex
import com.dianping.picassocache.model.JSFileBean
import com.dianping.picassocache.model.JSFileGroup
import com.dianping.picassocache.model.JSGroupNames
import com.dianping.picassocache.utils.CommonInfoUtils
import com.dianping.picassocache.utils.FileUtils
import com.dianping.picassocache.utils.VersionUtils
import com.meituan.android.cipstorage.CIPStorageCenter
import com.meituan.android.cipstorage.CIPStorageConfig
import com.meituan.android.singleton.ApplicationSingleton
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantLock

@SuppressLint("StaticFieldLeak")
object PicassoCache {

    /**
     * Joined with a category by getStorageName, so each category gets its own channel, for example
     * "dpplatform_picasso_cache_picasso".
     */
    private const val storagePrefix = "dpplatform_picasso_cache"
    /**
     * Channel whose keys are group names and whose values hold the member bundle names.
     */
    private const val categoryGroupNew = "picasso_group_new"
    private const val categoryPicasso = "picasso"
    /**
     * Stored in the same channel as the bundle entries, so clearing that channel also erases the
     * index.
     */
    private const val cacheIndexKey = "picasso_cache_index"

    /**
     * Passed to every read, write and remove, so all entries go through the same storage mode.
     */
    private val storageConfig: CIPStorageConfig = CIPStorageConfig.STORAGE_ONLY

    /**
     * The application context lives as long as the process, which is why holding it in this
     * singleton is acceptable.
     */
    internal val context: Context by lazy {
        ApplicationSingleton.getApplication().applicationContext
    }

    /**
     * Guards the pairs of writes (bundle entry plus index) so that concurrent saves and removals
     * do not interleave.
     */
    private val reentrantLock: ReentrantLock by lazy {
        ReentrantLock()
    }

    /**
     * Stays null until getCacheIndexMap first runs. clearAll empties it but does not reset it to
     * null.
     */
    private var cacheIndexMap: ConcurrentHashMap<String, PicassoJsModel>? = null

    /**
     * Returns every key in the group channel, which is the name of every group saved by saveGroup.
     */
    fun listGroupNames(): java.util.ArrayList<String> {
        return listKeys(categoryGroupNew)
    }


    private fun listKeys(category: String): java.util.ArrayList<String> {
        val keys = getStorageCenter(category).getAll(storageConfig)
        return java.util.ArrayList(keys.keys.toList())
    }

    /**
     * An empty name returns false, so such a model counts as already cached and never enters the
     * index.
     */
    private fun isNotCached(picassoJSModel: PicassoJsModel): Boolean {
        if (picassoJSModel.name.isNullOrEmpty()) {
            return false
        }
        val listCache = getCacheIndexMap()
        return !listCache.containsKey(picassoJSModel.name)
    }

    private fun removeFromIndex(picassoJSModel: PicassoJsModel) {
        if (picassoJSModel.name.isNullOrEmpty()) {
            return
        }
        getCacheIndexMap().remove(picassoJSModel.name)
        saveIndex()
    }

    /**
     * Copies every field except content, so the index stays small while the script text remains
     * only in the per-bundle entry.
     */
    private fun cacheModel(picassoJSModel: PicassoJsModel) {
        if (picassoJSModel.name.isNullOrEmpty()) {
            return
        }
        val cache = PicassoJsModel().also {
            it.name = picassoJSModel.name
            it.hashCode = picassoJSModel.hashCode
            it.jsUpdateVersion = picassoJSModel.jsUpdateVersion
            it.isPreLoadCache = picassoJSModel.isPreLoadCache
            it.divaBundleName = picassoJSModel.divaBundleName
            it.divaBundleVersion = picassoJSModel.divaBundleVersion
        }

        // Replaces any entry with the same name and then rewrites the whole stored index.
        getCacheIndexMap()[cache.name] = cache
        saveIndex()
    }

    private fun getObject(key: String, category: String): DPObject? {
        val ciPStorageCenter = getStorageCenter(category)
        return ciPStorageCenter.getParcelable(key, DPObject.CREATOR, storageConfig)
    }

    private fun removeObject(key: String, category: String): Boolean {
        val ciPStorageCenter = getStorageCenter(category)
        return ciPStorageCenter.remove(key, storageConfig)
    }

    private fun putObject(key: String, category: String, value: Parcelable?): Boolean {
        val ciPStorageCenter = getStorageCenter(category)
        return ciPStorageCenter.setParcelable(key, value, storageConfig)
    }

    /**
     * Serializes all current index values, so every single change rewrites the entire index
     * object.
     */
    private fun saveIndex() {
        val listCache = getCacheIndexMap()
        val cacheIndex = JSCacheIndex(ArrayList(listCache.values))
        putObject(cacheIndexKey, categoryPicasso, cacheIndex.toDpObject())
    }

    /**
     * Synchronized so that only one thread builds the map from storage. Every later call returns
     * that same map instance.
     */
    @Synchronized
    private fun getCacheIndexMap(): ConcurrentHashMap<String, PicassoJsModel> {
        if (cacheIndexMap == null) {
            cacheIndexMap = ConcurrentHashMap()
            val dpObj = getObject(cacheIndexKey, categoryPicasso)
            // A missing or invalid stored index leaves the map empty. Entries are then added back
            // as loadModel finds stored bundles.
            if (dpObj != null && dpObj.isValid) {
                val index = JSCacheIndex(dpObj)
                index.picassoJsModels.forEach {
                    cacheIndexMap!![it.name] = it
                }
            }
        }
        return cacheIndexMap!!
    }

    private fun getStorageName(category: String): String {
        return "${storagePrefix}_${category}"
    }

    /**
     * Drops the whole channel at once rather than removing keys one by one.
     */
    private fun clearCategory(category: String) {
        val ciPStorageCenter = getStorageCenter(category)
        ciPStorageCenter.removeChannelObject()
    }

    /**
     * Multi-process mode lets other processes of the app read and write the same channels.
     */
    private fun getStorageCenter(category: String): CIPStorageCenter {
        return CIPStorageCenter.instance(
            context,
            getStorageName(category),
            CIPStorageCenter.MODE_MULTI_PROCESS
        )
    }

    private fun getGroupInfo(groupName: String): JSGroupNames? {
        val dpObj = getObject(groupName, categoryGroupNew) ?: return null
        return JSGroupNames(dpObj)
    }

    /**
     * Needs both an entry in the shipped info map and readable file content. The hash comes from
     * the info map's md5, the timestamp from the last-time record, the update version is empty and
     * preload is false.
     */
    private fun loadInternalFile(picassoId: String): JSFileBean? {
        val internalMap = InternalJSInfo.loadJsInfoMap(context)
        val jsInfo = internalMap[picassoId] ?: return null

        val content = FileUtils.readFile(context, picassoId) ?: return null

        return JSFileBean(
            picassoId,
            jsInfo.md5,
            InternalJSInfo.loadLastTimeRecord(context),
            content,
            CommonInfoUtils.getAppVersion(context),
            "",
            false,
            divaBundleName = jsInfo.divaBundleName,
            divaBundleVersion = jsInfo.divaBundleVersion
        )
    }

    /**
     * Accepts only a valid stored object with a non-empty "name" field. Only the first file is
     * returned, matching saveModel, which always writes a one-file group.
     */
    private fun loadCachedFile(name: String): JSFileBean? {
        val dpObj = getObject(name, categoryPicasso)

        if (dpObj == null || !dpObj.isValid || dpObj.getString("name").isNullOrEmpty()) {
            return null
        }
        val jsFileGroup = JSFileGroup(dpObj)
        return if (jsFileGroup.jsFiles.isNotEmpty()) jsFileGroup.jsFiles.first() else null
    }

    /**
     * Returns null for a null group name or for a group that was never saved.
     */
    fun getGroupFileNames(groupName: String?): Array<String>? {
        if (groupName == null) return null
        return getGroupInfo(groupName)?.groupNames
    }

    @Deprecated("not support")
    fun buildCacheParams(picassoCacheParameters: PicassoCacheParameters): HashMap<String, String> {
        if (TextUtils.isEmpty(picassoCacheParameters.picassoId) && TextUtils.isEmpty(
                picassoCacheParameters.bundleName
            ) && picassoCacheParameters.groupNames.isNullOrEmpty()
        ) {
            Log.e("PicassoCache", "params error")
            return HashMap()
        }
        val paramValue = StringBuilder()
        if (!TextUtils.isEmpty(picassoCacheParameters.picassoId)) {
            val arrs = getGroupFileNames(picassoCacheParameters.picassoId)
            if (arrs != null && arrs.isNotEmpty()) {
                for (str in arrs) {
                    val model = loadModel(str)
                    paramValue.append(str)
                    paramValue.append(":")
                    paramValue.append(model?.hashCode ?: "0")
                    paramValue.append("|")
                }
                // Drops the trailing "|" left after the last pair.
                paramValue.deleteCharAt(paramValue.length - 1)
            }
            paramValue.append(";${picassoCacheParameters.picassoId}")
        } else {
            // A bundleName takes precedence over groupNames. The earlier check guarantees that at
            // least one of them is non-empty here.
            val names = if (!TextUtils.isEmpty(picassoCacheParameters.bundleName)) {
                arrayOf(picassoCacheParameters.bundleName)
            } else {
                picassoCacheParameters.groupNames
            }
            names!!.forEach {
                paramValue.append(it)
                paramValue.append(":")
                val model = loadModel(it)
                if (model != null) {
                    paramValue.append(model.hashCode)
                } else {
                    paramValue.append("0")
                }
                paramValue.append("|")
            }
            // Safe because names has at least one element, so a trailing "|" always exists.
            paramValue.deleteCharAt(paramValue.length - 1)
        }
        val hashMap = HashMap<String, String>()
        hashMap["picasso"] = paramValue.toString()
        return hashMap
    }

    @Deprecated("not support")
    fun joinContent(data: String?, dataArray: Array<String>?): String {
        if (!data.isNullOrEmpty()) {
            return data
        }
        return if (!dataArray.isNullOrEmpty()) {
            val sb = StringBuilder()
            for (str in dataArray) {
                sb.append(str)
            }
            sb.toString()
        } else {
            ""
        }
    }

    @Deprecated(message = "switch to lazy init mode", replaceWith = ReplaceWith("nothing"))
    fun init(context: Context) = Unit

    fun removeGroup(groupName: String) {
        removeObject(groupName, categoryGroupNew)
    }

    /**
     * Ignored when the name or the member list is empty. Otherwise it overwrites any earlier group
     * of that name, stamping it with the current time and the app version.
     */
    fun saveGroup(groupName: String?, groupNames: Array<String>?) {
        if (groupName.isNullOrEmpty()) {
            return
        }
        if (groupNames.isNullOrEmpty()) {
            return
        }
        val picassoGroupNames = JSGroupNames(
            groupNames,
            System.currentTimeMillis(),
            CommonInfoUtils.getAppVersion(context)
        )
        putObject(groupName, categoryGroupNew, picassoGroupNames.toDpObject())
    }

    fun saveModel(model: PicassoJsModel?) {
        // A model needs a name, a hash and content before anything is written.
        if (model?.name.isNullOrEmpty() || model?.hashCode.isNullOrEmpty() || model?.content.isNullOrEmpty()
        ) {
            return
        }
        reentrantLock.lock()
        try {
            val fileBean = JSFileBean(
                model!!.name,
                model.hashCode,
                System.currentTimeMillis(),
                model.content,
                CommonInfoUtils.getAppVersion(context),
                model.jsUpdateVersion,
                isPreLoadCache = model.isPreLoadCache,
                divaBundleName = model.divaBundleName,
                divaBundleVersion = model.divaBundleVersion
            )

            val jsFileGroup = JSFileGroup(model.name, arrayListOf(fileBean))

            // The bundle entry is written before the index, which stores everything except the
            // content.
            putObject(model.name, categoryPicasso, jsFileGroup.toDpObject())
            cacheModel(model)
        } finally {
            reentrantLock.unlock()
        }
    }

    /**
     * Clears the in-memory index first, then both channels, which removes the stored index, every
     * bundle and every group.
     */
    fun clearAll() {
        reentrantLock.lock()
        try {
            getCacheIndexMap().clear()
            clearCategory(categoryPicasso)
            clearCategory(categoryGroupNew)
        } finally {
            reentrantLock.unlock()
        }
    }

    @Deprecated("not support")
    fun parseHeaderValues(jsContent: String, headerValues: MutableMap<String, String>?): String {
        // 逐行读取开头以"//"起始的Header，按"key:value"解析，返回剩余内容
        var index = 0
        var nextLine = jsContent.indexOf('\n', index)
        while (nextLine > index) {
            val line = jsContent.substring(index, nextLine)
            if (!line.startsWith("//")) {
                break
            } else if (headerValues != null) {
                val values = line.split(":").dropLastWhile { it.isEmpty() }.toTypedArray()
                if (values.size == 2) {
                    headerValues[values[0].replace("//", "")] = values[1]
                } else {
                    Log.e("PicassoCache", "解析行错误:" + line)
                }
            }
            index = nextLine + 1
            nextLine = jsContent.indexOf('\n', index)
        }
        return jsContent.substring(index)
    }

    @Deprecated("no longer support", ReplaceWith("InternalJSInfo.internalJSInfoMap()"))
    fun getInternalInfoMap(): MutableMap<String, String> {
        val jsInfoMap = InternalJSInfo.loadJsInfoMap(context)
        return jsInfoMap.map { it.key to it.value.md5 }.toMap().toMutableMap()
    }

    @Deprecated("no longer support build in group", ReplaceWith("nothing"))
    fun getGroupMap(): MutableMap<String, MutableSet<String>> {
        return mutableMapOf()
    }

    /**
     * Reads only the index, so entries written by cacheModel carry no content. Use loadModel to
     * get the script text.
     */
    fun getModel(picassoId: String): PicassoJsModel? {
        return getCacheIndexMap()[picassoId]
    }

    fun removeModel(name: String?, hashCode: String?) {
        if (name.isNullOrEmpty()) {
            return
        }
        if (hashCode.isNullOrEmpty()) {
            return
        }
        // The hash is compared against whatever loadModel returns, which can be the shipped copy
        // that loadModel has just saved.
        val model = loadModel(name) ?: return
        if (TextUtils.equals(hashCode, model.hashCode)) {
            reentrantLock.lock()
            try {
                removeObject(model.name, categoryPicasso)
                removeFromIndex(model)
            } finally {
                reentrantLock.unlock()
            }
        }
    }

    fun getModelNames(): java.util.ArrayList<String> {
        return java.util.ArrayList(getModelArray().map { it.name })
    }

    fun getModelArray(): Array<PicassoJsModel> {
        return getCacheIndexMap().values.toTypedArray()
    }

    /**
     * Reports the native size of the bundle channel, which includes the stored index.
     */
    fun getUsageSize(): Long {
        val statsInfo = CIPStorageCenter.scanChannelUsage(context, getStorageName(categoryPicasso))
        return statsInfo.nativeSize
    }

    @Deprecated("not support")
    fun updateContents(
        picassoCacheParameters: PicassoCacheParameters,
        jsContentElements: Array<PicassoJSContent>?,
        deleteGroupFiles: Boolean = false
    ): HashMap<String, String> {
        // Returns name-to-content pairs. With a picassoId, every element that has an id is saved,
        // and the group is rewritten with the earlier members (unless deleteGroupFiles is set)
        // plus those ids. Otherwise only elements named in bundleName or groupNames are accepted,
        // and any names left over are read from the cache.
        if (TextUtils.isEmpty(picassoCacheParameters.picassoId) &&
            TextUtils.isEmpty(picassoCacheParameters.bundleName) &&
            picassoCacheParameters.groupNames.isNullOrEmpty()
        ) {
            Log.e("PicassoCache", "params error")
            return HashMap()
        }
        // 需要取的缓存数据
        val bundles = HashMap<String, String>()
        // groupNames
        val names = ArrayList<String>()
        // bundleNames
        val jsNames = ArrayList<String>()

        if (!TextUtils.isEmpty(picassoCacheParameters.picassoId)) {
            if (!deleteGroupFiles) {
                val groupNames = getGroupFileNames(picassoCacheParameters.picassoId)
                if (groupNames != null && groupNames.isNotEmpty()) {
                    names.addAll(groupNames)
                }
            }
        } else if (!TextUtils.isEmpty(picassoCacheParameters.bundleName)) {
            jsNames.add(picassoCacheParameters.bundleName!!)
        } else {
            // Duplicates are skipped, so each requested name is looked up once.
            picassoCacheParameters.groupNames?.forEach {
                if (!jsNames.contains(it)) {
                    jsNames.add(it)
                }
            }
        }

        // With a picassoId every element with an id is accepted. Without one, only ids that were
        // requested are accepted.
        if (jsContentElements != null) {
            jsContentElements.forEach { element ->
                if (!TextUtils.isEmpty(element.picassoId)
                    && (!TextUtils.isEmpty(picassoCacheParameters.picassoId) || jsNames.contains(
                        element.picassoId
                    ))
                ) {
                    val name = element.picassoId!!
                    val hashcode = element.hashcode
                    val content = joinContent(element.content, element.names)
                    // Empty content means the element carries no new script, so the currently
                    // cached copy, if any, is returned instead.
                    if (!TextUtils.isEmpty(content)) {
                        val model = PicassoJsModel().also {
                            it.name = name
                            it.hashCode = hashcode
                            it.content = content
                        }
                        saveModel(model)
                        bundles[name] = content
                    } else {
                        loadModel(name)?.let {
                            bundles[name] = it.content
                        }
                    }
                    if (!names.contains(name)) {
                        names.add(name)
                    }
                    // Removing the name here keeps the final cache read from loading it again.
                    jsNames.remove(name)
                }
            }
            if (!TextUtils.isEmpty(picassoCacheParameters.picassoId)) {
                saveGroup(picassoCacheParameters.picassoId!!, names.toTypedArray())
            }
        } else if (!TextUtils.isEmpty(picassoCacheParameters.picassoId)) {
            val groupNames = getGroupFileNames(picassoCacheParameters.picassoId!!)
            groupNames?.forEach {
                val model = loadModel(it)
                model?.let { picassoJSModel ->
                    bundles[picassoJSModel.name] = picassoJSModel.content
                }
            }
        }

        // 读取缓存
        jsNames.forEach {
            // Only names that no element supplied remain here. On the picassoId path this list is
            // empty.
            val model = loadModel(it)
            model?.let { picassoJSModel ->
                bundles[picassoJSModel.name] = picassoJSModel.content
            }
        }

        return bundles
    }

    /**
     * Returns null for a null name or when neither a usable stored copy nor a shipped file exists.
     */
    fun loadModel(name: String?): PicassoJsModel? {
        if (name != null) {
            var picassoJSFile = loadCachedFile(name)
            // A stored copy that fails VersionUtils.isVersionValid is passed over in favour of the
            // shipped file.
            if (picassoJSFile != null && VersionUtils.isVersionValid(context, picassoJSFile)) {
                val result = PicassoJsModel(picassoJSFile)

                // Restores an index entry for a stored bundle that is missing from the index, for
                // example after the stored index was lost.
                if (isNotCached(result)) {
                    reentrantLock.lock()
                    try {
                        cacheModel(result)
                    } finally {
                        reentrantLock.unlock()
                    }
                }
                return result
            }

            picassoJSFile = loadInternalFile(name)
            if (picassoJSFile != null) {
                val result = PicassoJsModel(picassoJSFile)
                // 对于内部文件，直接执行一次save文件
                saveModel(result)
                return result
            }
        }
        return null
    }
}
