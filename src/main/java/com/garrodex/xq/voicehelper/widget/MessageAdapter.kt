/*
 * Shows chat question and answer pairs, one row each, with the question in the user bubble and the
 * answer in the assistant bubble. While a message has no answer yet, a progress indicator shows
 * with empty text. Once the answer is set, the caller must notify the adapter so the row rebinds.
 * The copy button puts the row's answer on the clipboard and shows a toast.
 */
package com.garrodex.xq.voicehelper.widget

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.garrodex.xq.pusher2.R
import com.garrodex.xq.voicehelper.asr.data.AIMessage
import com.garrodex.xq.voicehelper.databinding.WidgetChatMessageBinding

class MessageAdapter(
    val inflater: LayoutInflater,
    val messages: List<AIMessage>
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int {
        return messages.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return object : RecyclerView.ViewHolder(inflater.inflate(R.layout.widget_chat_message, parent, false)) {

        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = WidgetChatMessageBinding.bind(holder.itemView)
        val message = messages[position]

        view.contentUser.text = message.question
        // A null answer means the reply is still pending, and the text is cleared because the view
        // may be recycled.
        if(message.answer == null){
            view.contentAssistantProgress.visibility = VISIBLE
            view.contentAssistant.text = ""
        }else{
            view.contentAssistantProgress.visibility = GONE
            view.contentAssistant.text = message.answer
        }

        view.itemCopy.setOnClickListener {
            // The answer is read when the button is clicked, so the copy uses whatever the message
            // holds at that moment.
            val content = message.answer
            val clipboardManager = inflater.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // "Meet" is only the clip's label; the copied text is the answer.
            val clipboardClip = ClipData.newPlainText("Meet", content)
            clipboardManager.setPrimaryClip(clipboardClip)
            Toast.makeText(inflater.context, "已复制到剪贴板", Toast.LENGTH_SHORT).show()
        }
    }
}
