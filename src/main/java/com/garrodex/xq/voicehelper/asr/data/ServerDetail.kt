package com.garrodex.xq.voicehelper.asr.data

/**
 * A server transcription task: its state (2 when finished) and, once finished, its result.
 */
data class ServerDetail(
    val state: Int,
    val title: String,
    val speakers: List<Speaker>,
    val keywords: List<String>,
    val summarys: List<String>,
)
