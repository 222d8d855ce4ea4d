/*
 * Keeps process-wide SDK settings in one object. init copies appId, uuid and the debug flag from
 * an ITTSEnvironment, reads the host app's version name, and turns local logging on or off to
 * match the debug flag. buildSessionId reads uuid, so init should run first for the uuid to appear
 * in session ids.
 */
package com.meituan.ai.speech.fusetts.config

import android.content.Context
import android.content.pm.PackageInfo
import android.text.TextUtils
import com.meituan.ai.speech.fusetts.BuildConfig
import com.meituan.ai.speech.fusetts.log.LocalLogger
import com.meituan.android.time.SntpClock
import kotlin.random.Random

/**
 * 保存基础配置信息
 */
internal object EnvironmentInfo {
    val protocolVersion = 399

    var appId: Int = -1

    var uuid: String = ""

    var sdkVersionCode = BuildConfig.SDK_VERSION_CODE

    var sdkVersionName = "1.2.2.12.1"

    var extraTag: String = ""

    val isDebugEnabled: Boolean
        get() = isDebug

    val mappingName: String
        get() = "mapping_$sdkVersionName"

    /**
     * Mode 0 maps to synthesis_play, 1 to only_synthesis and anything else to other. An empty uuid
     * is left out, so mode 1 gives fusetts_android_session_only_synthesis_<millis>_<suffix>.
     */
    fun buildSessionId(ttsTaskMode: Int): String {
        val taskName = when (ttsTaskMode) {
            0 -> "synthesis_play"
            1 -> "only_synthesis"
            else -> "other"
        }
        val randomSuffix = randomSuffix()
        return if (TextUtils.isEmpty(uuid)) {
            "fusetts_android_session_${taskName}_${SntpClock.currentTimeMillis()}_${randomSuffix}"
        } else {
            "fusetts_android_session_${taskName}_${uuid}_${SntpClock.currentTimeMillis()}_$randomSuffix"
        }
    }

    private fun randomSuffix(): Int {
        // The upper bound is exclusive, so the suffix is 0 to 99999.
        return Random.nextInt(0, 100000)
    }

    var isDebug: Boolean = false

    var appVersionName: String? = null

    fun readVersionName(ctx: Context): String? {
        var packInfo: PackageInfo? = null
        try {
            packInfo = ctx.packageManager.getPackageInfo(ctx.packageName, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Returns an empty string, not null, when the lookup throws or versionName is null.
        return packInfo?.versionName ?: ""
    }

    internal fun init(
            context: Context,
            ttsEnvironment: ITTSEnvironment
    ) {
        this.appId = ttsEnvironment.getAppId()
        this.uuid = ttsEnvironment.getUUID()
        this.isDebug = ttsEnvironment.isDebug()
        this.appVersionName = readVersionName(context)

        LocalLogger.setLogEnabled(isDebug)
    }
}
