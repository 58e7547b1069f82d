package com.garrodex.xq.voicehelper.asr.data

/**
 * The app's configuration in the update check's response; the app reads none of its fields yet.
 */
class AppConfig
