package com.garrodex.xq.voicehelper.widget

/**
 * Where an update can be downloaded: a LanZou share link, and a direct URL to fall back on.
 */
data class DownloadData(val lanzou: String, val url: String)
