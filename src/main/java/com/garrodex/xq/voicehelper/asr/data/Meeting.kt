/*
 * Holds one recorded meeting's audio file, transcript items, images, marks, translation state and
 * generated summaries and keywords, plus helpers that format it for display and save or delete it
 * through ProjectManager. toString joins every speaker text line in item order with no separators,
 * and that flattened transcript is what Robot sends for AI processing.
 */
package com.garrodex.xq.voicehelper.asr.data

import audio.ProjectManager
import java.text.SimpleDateFormat
import java.util.Date

data class Meeting(
    val id: String,
    var title: String,
    val wavFile: String,
    var timeLength: Int,
    var createTime: Long,
    var updateTime: Long,
    var items: ArrayList<MeetItem>,
    var images: ArrayList<ImageLabel> = arrayListOf(),
    var marks: ArrayList<Mark> = arrayListOf(),
    val platform: String = "APP",
    var settings: MeetSetting = MeetSetting(),
    var isSubmitServerTranslate: Boolean = false,
    var translateState: Int = 0, // 翻译进度
    var translateOrder: String = "", // 翻译订单ID
    var hotKeys: String = "", // 自定义热词
    var ossRemoteFile: String = "", // 上传至服务器的远程文件地址
    var scope: String = "",
    var language: String = "中文",
    var summarys: ArrayList<String> = arrayListOf(),
    var keywords: ArrayList<String> = arrayListOf(),
) {
    fun getDescription(): String {
        // Date takes epoch milliseconds, and the pattern uses the device's default locale and time
        // zone, so the same updateTime can display differently across devices.
        val updated = SimpleDateFormat("MM-dd HH:mm").format(Date(updateTime))
        return "$updated · $platform"
    }

    fun getTimes(): String {
        // timeLength is treated as seconds, so 125 gives "02:05"; past 99 minutes the minutes
        // field grows beyond two digits.
        val minutes = timeLength / 60
        val seconds = timeLength % 60
        return String.format("%02d:%02d", minutes, seconds)
    }

    override fun toString(): String {
        val sb = StringBuilder()
        for (item in items) {
            val texts = item.speaker.texts
            for (line in texts)
                sb.append(line.text)
        }
        return sb.toString()
    }

    fun delete() = ProjectManager.deleteMeeting(this)
    fun save() = ProjectManager.saveMeeting(this)
}
