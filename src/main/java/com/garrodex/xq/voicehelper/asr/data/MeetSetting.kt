package com.garrodex.xq.voicehelper.asr.data

/**
 * How a meeting's transcript is shown: with each speaker's start time, with speaker names.
 */
data class MeetSetting(var showTime: Boolean = true, var showSpeaker: Boolean = true)
