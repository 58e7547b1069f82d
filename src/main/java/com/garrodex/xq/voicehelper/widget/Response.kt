/*
 * Bundles version data, update and cancel flags, a message, links and a config payload of generic
 * type.
 */
package com.garrodex.xq.voicehelper.widget

data class Response<Config>(
    val version: Int,
    val versionName: String,
    val needUpdate: Boolean, // 是否需要更新
    val cancel: Boolean,
    val message: String,
    val webUrl: String, // 官网链接
    val download: DownloadData, // 安装包下载地址
    val config: Config // 配置内容
)
