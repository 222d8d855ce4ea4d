/*
 * Resolves a requested voice name to one whose embedded resource DDDResourceManager reports as
 * present, and chooses a sample rate for a voice name. getEmbedVoiceName runs four lookups in
 * order and stops at the first non-empty result: a caller list, a guess from the parsed name, a
 * second caller list, then fixed defaults. getSampleRate tries the caller's map first, then a
 * built-in table keyed by the parsed first name, then falls back to 24000. Both rely on
 * parseVoiceName, which splits a name into sex, first name and remainder by substring search.
 */
package com.meituan.ai.speech.fusetts.embed

import android.text.TextUtils
import com.meituan.ai.speech.fusetts.embed.dddresource.DDDResourceManager
import com.meituan.ai.speech.fusetts.log.LocalLogger

object EmbedConvertHelper {
    private const val TAG = "EmbedHelper"
    /**
     * Keyed by the firstName that parseVoiceName extracts; any first name outside these four keys
     * ends at the 24000 fallback in getSampleRate.
     */
    private var defaultSampleRates: MutableMap<String, Int> = HashMap<String, Int>().apply {
        put("xiao", 16000)
        put("an", 16000)
        put("wen", 24000)
        put("lr", 16000)
    }

    /**
     * Each setter turns null into "", so the fields read back non-null even though they are
     * declared String?.
     */
    class VoiceNameBean {
        var sex: String? = ""
            set(value) {
                field = value ?: ""
            }
        var firstName: String? = ""
            set(value) {
                field = value ?: ""
            }
        var lastName: String? = ""
            set(value) {
                field = value ?: ""
            }

        override fun toString(): String {
            return "sex=$sex firstName=$firstName lastName=$lastName"
        }
    }

    /**
     * Returns "" only when all four steps fail, including when none of the three default voices
     * exists.
     */
    fun getEmbedVoiceName(voiceName: String, customVoiceNameConvertList: Map<String, List<String>>?,
                          lastVoiceNameConvertList: Map<String, List<String>>?): String {
        LocalLogger.debug(TAG, "getEmbedVoiceNameForNet voiceName=$voiceName " +
                "customVoiceNameConvertList=$customVoiceNameConvertList " +
                "lastVoiceNameConvertList=$lastVoiceNameConvertList")
        //1.自定义在线voice name 列表
        var result = findAvailableVoiceName(voiceName, customVoiceNameConvertList)
        LocalLogger.debug(TAG, "getEmbedVoiceNameForNet find by customVoiceNameConvertList $result")
        //2.String分析1
        if (TextUtils.isEmpty(result)) {
            val voiceNameBean = parseVoiceName(voiceName)
            if (voiceNameBean != null) {
                LocalLogger.debug(TAG,"getEmbedVoiceNameForNet ${voiceNameBean}")
                //匹配最相似的voice name
                val candidates = arrayOf("wen","an", "xiao", "lr")
                for (candidate in candidates) {
                    if (DDDResourceManager.isVoiceNameExist("$candidate${voiceNameBean.lastName}")) {
                        result = "$candidate${voiceNameBean.lastName}"
                        LocalLogger.debug(
                                TAG,"getEmbedVoiceNameForNet find voiceName $candidate $voiceNameBean")
                        break
                    } else {
                        LocalLogger.debug(
                                TAG,
                            "getEmbedVoiceNameForNet VoiceName not exit " + candidate + " " + voiceNameBean
                        )
                    }
                }
            }
        }

        //3.本地voice name 列表
        if (TextUtils.isEmpty(result)) {
            result = findAvailableVoiceName(voiceName, lastVoiceNameConvertList)
            LocalLogger.debug(TAG, "getEmbedVoiceNameForNet find by lastVoiceNameConvertList $result")
        }
        //4.默认
        if (TextUtils.isEmpty(result)) {
            // Tried in this fixed order; the first one that exists wins.
            val defaultVoiceNames = arrayOf("wenyu", "anyu", "xiaoyu")
            for (defaultVoiceName in defaultVoiceNames) {
                if (DDDResourceManager.isVoiceNameExist(defaultVoiceName)) {
                    LocalLogger.debug(
                        TAG,
                        "getEmbedVoiceNameForNet by [wenyu、anyu、xiaoyu] find VoiceName $defaultVoiceName"
                    )
                    result = defaultVoiceName
                    break
                } else {
                    LocalLogger.debug(
                        TAG,
                        "getEmbedVoiceNameForNet by [wenyu、anyu、xiaoyu] VoiceName not exit $defaultVoiceName"
                    )
                }
            }
            LocalLogger.debug(TAG, "getEmbedVoiceNameForNet find by wenyu、anyu、xiaoyu $result")
        }
        return result
    }

    /**
     * A result of 0 means nothing was found yet, so a caller-supplied 0 is treated the same as a
     * missing entry.
     */
    fun getSampleRate(voiceName: String?, customSampleRateConvertList: Map<String, Int>?): Int {
        LocalLogger.debug(TAG,
            "getEmbedVoiceNameForNet voiceName=$voiceName customSampleRateConvertList=$customSampleRateConvertList")
        //1.自定义采样率列表
        var result = 0
        if (customSampleRateConvertList != null) {
            if (voiceName != null && customSampleRateConvertList.containsKey(voiceName)) {
                try {
                    result = customSampleRateConvertList[voiceName] !!.toInt()
                    LocalLogger.debug(TAG,"getEmbedVoiceNameForNet find by customSampleRateConvertList $result")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                LocalLogger.debug(TAG,"getEmbedVoiceNameForNet not find by customSampleRateConvertList")
            }
        }
        if (result == 0) {
            val voiceNameBean = parseVoiceName(voiceName)
            if (voiceNameBean != null) {
                // firstName is "" when no known first name matched, and "" has no entry, so such
                // names end at the 24000 fallback.
                if (defaultSampleRates.containsKey(voiceNameBean.firstName)) {
                    try {
                        result = defaultSampleRates[voiceNameBean.firstName] !!.toInt()
                        LocalLogger.debug(
                            TAG,"getEmbedVoiceNameForNet find by sampleRateConvertList $result")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    LocalLogger.debug(TAG,"getEmbedVoiceNameForNet not find by sampleRateConvertList")
                }
            }
        }
        if (result == 0) {
            LocalLogger.debug(TAG,"getEmbedVoiceNameForNet descSampleRate==0 set 24000")
            result = 24000
        }
        return result
    }

    /**
     * Returns the first listed name that exists, or "" when the map is null, the key is absent, or
     * no listed name exists.
     */
    private fun findAvailableVoiceName(voiceName: String, voiceList: Map<String, List<String>>?): String {
        if (voiceList != null) {
            if (voiceList.containsKey(voiceName)) {
                for (s in voiceList[voiceName] ?: emptyList<String>()) {
                    if (DDDResourceManager.isVoiceNameExist(s)) {
                        return s
                    }
                }
            }
        }
        return ""
    }

    /**
     * Returns null for a null or empty name; otherwise it always returns a bean.
     */
    private fun parseVoiceName(voiceName: String?): VoiceNameBean? {
        var s = voiceName
        if (TextUtils.isEmpty(voiceName)) return null
        val voiceNameBean = VoiceNameBean()
        //拆分字符串["tuan", "mei"]
        for (item in arrayOf("tuan", "mei")) {
            // tuan is tested before mei, and only the first match is used; replace removes every
            // occurrence of it, not just the first.
            if (voiceName?.contains(item) == true) {
                voiceNameBean.sex = item
                s = voiceName.replace(voiceNameBean.sex!!, "")
                LocalLogger.debug(TAG,"getVoiceNameByString by [tuan,mei] $s $item")
                break
            }
        }
        //拆分字符串["duo", "rui", "mi", "fan", "xiao", "an", "wen", "lr"]
        for (item in arrayOf("duo", "rui", "mi", "fan", "xiao", "an", "wen", "lr")) {
            // s is non-null here because voiceName passed the empty check, and s was either left
            // as voiceName or replaced from it.
            if (s!!.contains(item)) {
                voiceNameBean.firstName = item
                s = s.replace(item, "")
                LocalLogger.debug(
                    TAG,"getVoiceNameByString by [duo rui mi fan xiao an wen lr] $s $item")
                break
            }
        }
        // lastName holds whatever remains after removing sex and first name; it is the whole input
        // when neither matched.
        voiceNameBean.lastName = s
        LocalLogger.debug(TAG,"getVoiceNameByString $voiceName $voiceNameBean")
        return voiceNameBean
    }
}
