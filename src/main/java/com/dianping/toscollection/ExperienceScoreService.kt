/*
 * Keeps a per-day sampling decision and trace id, then buffers and reports experience-score
 * signals under them. The first use of currentTraceInfo either restores the stored record from
 * shared preferences, if it is from the same calendar day, or samples anew against the report
 * sample rate. While the trace is sampled, recordSignal adds one JSON string per signal to a
 * synchronized list. reportExperienceScore stores the trace record, then sends the buffered
 * entries as a single JSON array on the report executor and clears the buffer. reset clears the
 * buffer and gives the trace a new id once the day has changed.
 */
package com.dianping.toscollection

import android.content.Context
import android.util.Log
import androidx.annotation.RestrictTo
import com.meituan.android.singleton.ContextSingleton
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.Random
import org.json.JSONArray
import org.json.JSONObject

/**
 * 在 TosCollectionReport 的线程池中进行采集的上报
 *
 * 隔天刷新. 已经上传过的不重新上传.
 * traceInfo 为 内存 和 sp 相同
 * */
object ExperienceScoreService {
    private const val PREFS_NAME = "TOS_EXPERIENCE_SCORE"
    private const val KEY_TRACE_ID = "TOS_EXPERIENCE_SCORE_TRACE_ID"
    private const val KEY_END_TIME = "TOS_EXPERIENCE_SCORE_END_TIME"
    private const val KEY_NEED_COLLECTION = "TOS_EXPERIENCE_SCORE_NEED_COLLECTION"
    private const val KEY_RANDOM = "TOS_EXPERIENCE_SCORE_RANDOM"

    /**
     * 惰性加载的私有属性, 用于恢复数据
     * */
    private val currentTraceInfo by lazy {
        // Built when any member first reads it, so preferences and the sample rate are read only
        // once per process; after that, a change of day reaches it only through reset.
        createTraceInfo()
    }

    /**
     * The synchronized wrapper guards single calls such as add and clear, while the iteration in
     * reportExperienceScore locks the list itself.
     */
    private val briefs by lazy {
        Collections.synchronizedList(mutableListOf<String>())
    }

    /**
     * 同一天内沿用 sp 中记录的 traceId 和 needCollection, 否则按采样率重新生成
     * traceId 是生成时的毫秒时间戳, 不包含业务信息
     * */
    private fun createTraceInfo(): TraceInfo {
        val currentTime = System.currentTimeMillis()
        // Drawn on every call and stored in the result, even when a stored traceId is reused.
        val random: Float = Random().nextFloat()
        // A lambda so that sampling runs only when no stored record applies; a negative rate or a
        // draw above the rate gives the unsampled default. Example: with rate 0.1, a draw of 0.05
        // gives needCollection true and 0.3 gives false.
        val newTraceInfo = {
            val default by lazy {
                TraceInfo(
                    needCollection = false,
                    traceId = currentTime,
                    endTime = currentTime,
                    random = random
                )
            }
            val sampleRate = TosCollectionReport.getInstance().sampleRate
            if (sampleRate < 0) {
                default
            } else if (random > sampleRate) {
                default
            } else {
                TraceInfo(
                    needCollection = true,
                    traceId = currentTime,
                    endTime = currentTime,
                    random = random
                )
            }
        }
        // Null when preferences lack a positive traceId or endTime, such as on first run.
        val lastTraceInfo = loadTraceInfo()
        val currentTraceInfo = when {
            lastTraceInfo == null -> newTraceInfo()
            // On the same calendar day the stored sampling decision and traceId are kept, so that
            // day's reports share one trace_id; endTime moves to now.
            isSameDay(currentTime, lastTraceInfo) -> {
                TraceInfo(
                    needCollection = lastTraceInfo.isNeedCollectionFlag,
                    traceId = lastTraceInfo.traceIdValue,
                    endTime = currentTime,
                    random = random
                )
            }
            else -> newTraceInfo()
        }
        logTraceInfo("currentTraceInfo", currentTraceInfo)
        return currentTraceInfo
    }

    /**
     * 判断与上次记录的 endTime 是否为同一天, 用格式化后的日期字符串比较
     * */
    private fun isSameDay(currentTime: Long, lastTraceInfo: TraceInfo): Boolean {
        // Formats in the device's default time zone, so 23:59 and 00:01 local time count as
        // different days despite being two minutes apart.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val current = dateFormat.format(Date(currentTime))
        val last = dateFormat.format(Date(lastTraceInfo.endTimeMillis))
        return current == last
    }

    private fun loadTraceInfo(): TraceInfo? {
        val pref = getPreferences()
        // Missing keys fall back to -1, and the flag to false, which isValid then rejects.
        val traceInfo = TraceInfo(
            needCollection = pref.getBoolean(
                KEY_NEED_COLLECTION, false
            ),
            traceId = pref.getLong(KEY_TRACE_ID, -1),
            endTime = pref.getLong(KEY_END_TIME, -1),
            random = pref.getFloat(KEY_RANDOM, -1F)
        )
        return if (!traceInfo.isValid()) {
            null
        } else {
            return traceInfo
        }
    }

    private fun saveTraceInfo() {
        // Stores endTime as the current time rather than the in-memory endTime, so the next
        // process start compares against the last report; apply() writes in the background.
        getPreferences().edit()
            .putBoolean(KEY_NEED_COLLECTION, currentTraceInfo.isNeedCollectionFlag)
            .putLong(KEY_TRACE_ID, currentTraceInfo.traceIdValue)
            .putLong(KEY_END_TIME, System.currentTimeMillis())
            .putFloat(KEY_RANDOM, currentTraceInfo.randomValue)
            .apply()
        logTraceInfo("stashTraceInfo", currentTraceInfo)
    }

    private fun buildSignalJson(signal: TosSignal): String {
        val optionalData: Map<String, Any>? = signal.optionalData
        // Only an exp_score_type entry equal to the string action marks an action; anything else,
        // including null optionalData, is response.
        val signalType = if (optionalData != null && "action" == optionalData["exp_score_type"]) {
            "action"
        } else {
            "response"
        }
        // A null text or key becomes an empty string, and null or empty values become -1, so each
        // entry carries all five fields.
        return JSONObject()
            .put("ts", signal.timestamp)
            .put("type", signalType)
            .put("message", signal.content.text ?: "")
            .put("key", signal.content.key ?: "")
            .put("value", signal.content.values?.firstOrNull() ?: -1)
            .toString()
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    fun recordSignal(signal: TosSignal?) {
        // Signals are dropped rather than buffered when the day's trace is unsampled.
        if (!currentTraceInfo.isNeedCollectionFlag) return
        if (signal == null) return
        // A failure while building the JSON is printed and that signal is skipped.
        try {
            briefs.add(buildSignalJson(signal))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    fun reportExperienceScore() {
        // Persists before the checks, so the day's trace record is stored even when nothing is
        // sent.
        saveTraceInfo()
        if (!currentTraceInfo.isNeedCollectionFlag) return
        if (briefs.isEmpty()) return
        // Builds the entries and sends them on the shared report executor, off the caller's
        // thread.
        TosCollectionReport.getInstance().reportExecutor.execute {
            val content = JSONArray()
            // Holds the list's lock while iterating, because the synchronized wrapper does not
            // guard iteration.
            synchronized(briefs) {
                briefs.forEach { content.put(JSONObject(it)) }
            }
            // TosSignalContent is a Java class, so its arguments go by position: key, values, text
            val tosContent = TosSignalContent(
                content.toString(),
                emptyList(),
                "EXPERIENCE_SCORE"
            )
            // Sends one Info-state record on the Perf Babel path, with the JSON array as its key
            // and the traceId as trace_id.
            TosCollectionReport.getInstance().reportBusinessDetail(
                TosSignalState.Info.value,
                tosContent,
                "EXPERIENCE_SCORE",
                "p6",
                mapOf("trace_id" to currentTraceInfo.traceIdValue.toString()),
                TosPathOption.Path_Perf_Babel.value
            )
            briefs.clear()
        }
    }

    /**
     * Keeps the sampling decision and random; only traceId and endTime change, and only when the
     * calendar day differs from endTime.
     */
    fun reset() {
        briefs.clear()
        val currentTimeMillis = System.currentTimeMillis()
        if (isSameDay(currentTimeMillis, currentTraceInfo)) {
            logTraceInfo("resetTraceInfo", currentTraceInfo)
            return
        } else {
            currentTraceInfo.setTraceId(currentTimeMillis)
            currentTraceInfo.setEndTime(currentTimeMillis)
        }
        logTraceInfo("resetTraceInfo", currentTraceInfo)
    }

    private fun logTraceInfo(tag: String, traceInfo: TraceInfo) {
        Log.d(TAG, "[$tag] traceId: ${traceInfo.traceIdValue}, needCollection: ${traceInfo.isNeedCollectionFlag}")
    }

    /**
     * Opens the app-private preferences file through the global context on each call.
     */
    private fun getPreferences() =
        ContextSingleton.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Reading either getter initializes currentTraceInfo if nothing has done so yet.
     */
    val random: Float get() = currentTraceInfo.randomValue

    val isNeedCollection: Boolean get() = currentTraceInfo.isNeedCollectionFlag

    private const val TAG = "ExperienceScoreService"
}
