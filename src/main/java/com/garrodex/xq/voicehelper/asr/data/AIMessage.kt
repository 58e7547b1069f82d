package com.garrodex.xq.voicehelper.asr.data

/**
 * A question to the assistant and its answer, null until one arrives.
 */
data class AIMessage(val question: String, var answer: String? = null)
