/*
 * Holds AI results under an id: a summary, sample questions and chat messages. genSummary and
 * genSimples send the meeting's flattened transcript to ChatHelper and return promises without
 * storing results here, so callers must assign fields before save.
 */
package com.garrodex.xq.voicehelper.asr.data

import audio.ProjectManager
import audio.RxPromise
import app.chat.ChatHelper

data class Robot constructor(
    val id: String,
    var summary: String? = null,
    var simples: ArrayList<String>? = null,
    val messages: ArrayList<AIMessage> = arrayListOf()
) {
    fun genSummary(meeting: Meeting): RxPromise<String, Throwable> {
        val content = meeting.toString()
        val prompt = "你作为一个会议总结员，我将提供一段会议内容给你，你帮我总结并返回其中概要内容。"
        return ChatHelper.createChat(content, prompt)
    }

    fun genSimples(meeting: Meeting): RxPromise<Array<String>, Throwable> {
        val content = meeting.toString()
        return ChatHelper.fetchQuestions(content)
    }

    fun save() = ProjectManager.saveRobot(this)
}
