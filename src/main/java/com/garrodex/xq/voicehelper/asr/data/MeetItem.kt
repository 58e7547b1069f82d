package com.garrodex.xq.voicehelper.asr.data

/**
 * One speaker's stretch of a meeting with the images taken during it.
 */
data class MeetItem(
    var speaker: Speaker,
    val images: ArrayList<ImageLabel> = arrayListOf(),
)
