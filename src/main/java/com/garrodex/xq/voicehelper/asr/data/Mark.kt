package com.garrodex.xq.voicehelper.asr.data

/**
 * A note on the seconds [start] to [end] of the recording, both included.
 */
data class Mark(val text: String, val start: Int, val end: Int) {
    /**
     * The marked span as "mm:ss - mm:ss"; minutes are not capped at 59.
     */
    val times: String
        get() = String.format("%02d:%02d - %02d:%02d", start / 60, start % 60, end / 60, end % 60)
}
