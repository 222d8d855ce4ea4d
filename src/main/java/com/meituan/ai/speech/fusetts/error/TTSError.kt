package com.meituan.ai.speech.fusetts.error

/**
 * 检查失败的结果：错误码与错误描述，交给 CommonCallback.onTtsFailed 回调出去
 */
class TTSError(val errorCode: Int, val errorMessage: String)
