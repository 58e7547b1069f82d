package com.garrodex.xq.voicehelper.asr.data

/**
 * The settings of a file transcription: the audio, its title, language, subject scope, hot words,
 * and mode (0 AI, 1 human).
 */
data class AsrData(
    var audio: String,
    var title: String,
    var language: String,
    var scope: String,
    var hotKeys: String,
    var mode: Int,
)
