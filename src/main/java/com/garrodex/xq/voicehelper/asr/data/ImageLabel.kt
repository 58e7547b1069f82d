package com.garrodex.xq.voicehelper.asr.data

/**
 * An image added to a meeting: its index, its file path and the second of the recording it was
 * taken at.
 */
data class ImageLabel(val id: Int, val src: String, val time: Int)
