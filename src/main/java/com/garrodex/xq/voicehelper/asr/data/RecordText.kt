/*
 * Transcript text with a time; append grows the text in place.
 */
package com.garrodex.xq.voicehelper.asr.data

data class RecordText(var text: String, val time: Int) {
    fun append(text: String) {
        this.text += text
    }

    override fun toString() = text
}
