package com.garrodex.xq.voicehelper.asr.data

/**
 * What one speaker said between [startTime] and [endTime], both in seconds from the start of the
 * recording.
 */
data class Speaker(
    val speakerId: Int,
    var name: String?,
    var startTime: Int,
    var endTime: Int,
    var texts: List<RecordText>,
) {
    /**
     * The given name, or "说话人N" (N = speakerId + 1) while none is set.
     */
    val speakerName: String
        get() = name?.takeIf { it.isNotEmpty() } ?: "说话人${speakerId + 1}"

    /**
     * The start as mm:ss, or HH:mm:ss from one hour on: 75 gives "01:15", 3725 gives "01:02:05".
     */
    val startTimeText: String
        get() {
            val hours = startTime / 3600
            val minutes = startTime % 3600 / 60
            val seconds = startTime % 60
            return if (hours > 0) String.format("%02d:%02d:%02d", hours, minutes, seconds)
            else String.format("%02d:%02d", minutes, seconds)
        }
}
