package com.meituan.ai.speech.fusetts.taskmanager

import com.meituan.ai.speech.fusetts.synthesis.IDataSynthesisListener

/**
 * The task's synthesis callback: the same start, data, end and error events as a data synthesis
 * listener.
 */
typealias ITaskSynthesisCallback = IDataSynthesisListener
