/*
 * Validates text before synthesis: checkText trims the input and returns 0 when it is valid, or a
 * negative code for empty, over 1000 characters, or punctuation only, checked in that order.
 */
package com.meituan.ai.speech.embedtts.utils

import android.text.TextUtils

object TextCheckUtils {
    const val MAX_LENGTH = 1000
    const val ERROR_EMPTY = -1
    const val ERROR_TOO_LONG = -2
    const val ERROR_PUNCTUATION_ONLY = -3
    private val SENTENCE_PUNCTUATION = arrayOf('，', '。', '？', '！', '、', '；', ',', '.', '?', '!', ';', '（', '(')
    private val SYMBOL_PUNCTUATION = arrayOf(
        '：',
        '“',
        '”',
        '‘',
        '’',
        '）',
        '【',
        '】',
        '—',
        '…',
        '～',
        '·',
        '《',
        '》',
        '〈',
        '〉',
        '"',
        '\'',
        ')',
        '[',
        ']',
        '~',
        '-',
        '<',
        '>',
        '$',
        '%',
        '/',
        '\\'
    )

    /**
     * 检查字符是否都是标点符号。
     * @param inputString 目标字符串
     * @return true 所有都是标点符号；false字符串中有一个以上字符不是标点符号
     */
    private fun isAllPunctuation(inputString: String): Boolean {
        var isFullPunctuation = true
        // The two sets are joined on every call; a character counts as non-punctuation only when
        // the scan reaches the last entry without a match.
        val punctuationList = SENTENCE_PUNCTUATION + SYMBOL_PUNCTUATION
        namePunctuation@ for (i in inputString.indices) {
            val ch = inputString[i]
            for (j in punctuationList.indices) {
                if (ch == punctuationList[j]) {
                    break
                }
                if (j == punctuationList.size - 1) {
                    isFullPunctuation = false
                    break@namePunctuation
                }
            }
        }
        return isFullPunctuation
    }

    /**
     * 检查文本输入合法性
     * @param text 待输入文本
     * @return 文本合法性
     * 0 合法
     * -1 返回字符串为空
     * -2 字符串过长
     * -3 只有标点符号
     */
    fun checkText(text: String): Int {
        // Whitespace-only input such as "   " trims to empty and yields -1.
        return if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
            ERROR_EMPTY
        } else {
            val inputStr = text.trim()
            when {
                // Length is measured after trimming, so 999 characters with one space at each end
                // still pass.
                inputStr.length > MAX_LENGTH -> {
                    ERROR_TOO_LONG
                }
                // For example, "。！" returns -3, while "。a" returns 0 because 'a' matches no entry.
                isAllPunctuation(inputStr) -> {
                    ERROR_PUNCTUATION_ONLY
                }
                else -> {
                    0
                }
            }
        }
    }
}
