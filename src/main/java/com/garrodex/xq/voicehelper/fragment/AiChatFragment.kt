/*
 * Shows a chat about a meeting. The robot's stored messages are rendered in a list, three
 * suggested questions are offered, and typed or suggested questions are sent as a streamed chat
 * request. sendMessage appends the question and builds a JSON body from the meeting text and the
 * whole history. It then starts ChatHelper.streamChat on a background thread, whose callbacks fill
 * in the answer, save the robot and refresh the list. The binding, the sending flag and the
 * current request are shared between these paths: the flag blocks overlapping sends, and the stop
 * button cancels the held request. View listeners are routed through companion functions that
 * receive the fragment and binding explicitly.
 */
package com.garrodex.xq.voicehelper.fragment

import android.graphics.Color
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.garrodex.xq.pusher2.R
import com.garrodex.xq.voicehelper.asr.data.AIMessage
import com.garrodex.xq.voicehelper.asr.data.Meeting
import com.garrodex.xq.voicehelper.asr.data.Robot
import com.garrodex.xq.voicehelper.databinding.FragmentChatBinding
import com.garrodex.xq.voicehelper.widget.MessageAdapter

import app.chat.ChatHelper
import chat.ChatRequest

import kotlin.concurrent.thread

import org.json.JSONArray
import org.json.JSONObject

/**
 * robot.messages is the same list the adapter displays, so every change to it here is followed by
 * notifyDataSetChanged.
 */
class AiChatFragment(val robot: Robot, val meeting: Meeting) : Fragment() {

    /**
     * Created only on the first onCreateView and then kept, so later onCreateView calls reuse the
     * same view tree.
     */
    var binding: FragmentChatBinding? = null
    /**
     * Replaced on every send; the stop button cancels whichever request is current.
     */
    private var request: ChatRequest? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Set in sendMessage and cleared only by the last streaming callback.
     */
    private var sending = false

    /**
     * Runs only while robot.simples is null. The result is saved even when its size is not 3, but
     * the buttons are filled only for exactly three items. On failure simples stays null, so a
     * later call tries again.
     */
    private fun loadSimples() {
        if (robot.simples == null) {
            robot
                .genSimples(meeting)
                .success { simples ->
                    val list = simples.toCollection(ArrayList<String>())
                    robot.simples = list
                    robot.save()
                    if (list.size == 3) {
                        binding!!.simple1.text = list[0]
                        binding!!.simple2.text = list[1]
                        binding!!.simple3.text = list[2]
                    }
                }
                .fail(IgnoreErrorHandler)
        }
    }

    /**
     * Runs on every onCreateView, so listeners and a new adapter are attached again to the kept
     * binding.
     */
    fun initView(inflater: LayoutInflater) {
        val binding = this.binding!!

        binding.inputView.setOnFocusChangeListener { view, hasFocus ->
            updateInputBackground(binding, view, hasFocus)
        }
        binding.inputView.addTextChangedListener(SendButtonWatcher(binding))
        // 列表本身不滚动，由外层滚动视图负责
        binding.recyclerview.layoutManager = object : LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        binding.recyclerview.adapter =
            MessageAdapter(inflater, robot.messages)
        binding.inputSend.setOnClickListener { sendInput(binding, this, it) }
        // Uses the same exactly-three rule as loadSimples; if generation is still pending, its
        // success callback fills the buttons later.
        if (robot.simples?.size == 3) {
            binding.simple1.text = robot.simples!![0]
            binding.simple2.text = robot.simples!![1]
            binding.simple3.text = robot.simples!![2]
        }
        binding.clearView.visibility = if (robot.messages.isEmpty()) View.GONE else View.VISIBLE
        binding.clearView.setOnClickListener { showClearDialog(inflater, this, binding, it) }
        binding.simple1.setOnClickListener { onSimple1Clicked(this, binding, it) }
        binding.simple2.setOnClickListener { onSimple2Clicked(this, binding, it) }
        binding.simple3.setOnClickListener { onSimple3Clicked(this, binding, it) }
        binding.stopView.setOnClickListener { cancelRequest(this, it) }
    }

    /**
     * Styles the send button grey and "off" for empty text and white and active otherwise;
     * whitespace-only text still looks active, though sendInput ignores it.
     */
    class SendButtonWatcher(private val binding: FragmentChatBinding) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            if (s == null) {
                return
            }
            binding.inputSend.setTextColor(if (s.isEmpty()) Color.parseColor("#787878") else Color.WHITE)
            binding.inputSend.setBackgroundResource(if (s.isEmpty()) R.drawable.item_chat_send_btn_off else R.drawable.item_chat_send_btn)
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflation and suggestion loading happen once per fragment instance.
        if (binding == null) {
            binding = FragmentChatBinding.inflate(inflater)
            loadSimples()
        }
        initView(inflater)
        return binding!!.root
    }

    /**
     * The question is appended before the history is built, so the history ends with an unanswered
     * user turn. For example, one earlier exchange yields user, assistant, user.
     */
    fun sendMessage(question: String) {
        if (sending) {
            return
        }
        val message = AIMessage(question)
        robot.messages.add(message)
        // Embeds the meeting's string form between triple quotes and tells the model to answer
        // from that text, or to say when the answer does not come from it.
        val prompt =
            "从文档\n\"\"\"\n${meeting}\n\"\"\"\n中找答案，找到答案就仅使用文档语句回答问题，找不到答案就用自身知识回答并且告诉用户该信息不是来自文档。\n不要复述问题，直接开始回答。"
        val history = JSONArray()
        robot.messages.forEach {
            history.put(JSONObject().put("role", "user").put("content", it.question))
            if (it.answer != null) {
                history.put(JSONObject().put("role", "assistant").put("content", it.answer))
            }
        }
        // The body has the shape {"prompt": ..., "messages": [{role, content}, ...]}.
        val body = JSONObject().put("prompt", prompt).put("messages", history).toString()
        request = ChatRequest()
        // A message was just added, so this always makes the clear button visible.
        binding!!.clearView.visibility = if (robot.messages.isEmpty()) View.GONE else View.VISIBLE
        binding!!.stopView.visibility = View.VISIBLE
        binding!!.inputBackground.visibility = View.GONE
        binding!!.recyclerview.adapter?.notifyDataSetChanged()
        // The delay lets the list lay out the new row before the outer scroll view jumps to the
        // bottom.
        binding!!.recyclerview.postDelayed({ scrollToBottom(this@AiChatFragment) }, 300)
        sending = true
        // All three callbacks write into the message appended above. Only the third one clears
        // sending and restores the input. Until it runs, every later send is ignored.
        thread {
            ChatHelper.streamChat(
                body,
                handler,
                request,
                null,
                {
                    // Each callback replaces the answer with the value it receives rather than
                    // appending to it, and saves the robot every time.
                    message.answer = it
                    binding!!.recyclerview.adapter?.notifyDataSetChanged()
                    robot.save()
                    binding!!.recyclerview.postDelayed(
                        { scrollToBottom(this@AiChatFragment) },
                        100
                    )
                },
                {
                    message.answer = it
                    binding!!.recyclerview.adapter?.notifyDataSetChanged()
                    robot.save()
                    binding!!.recyclerview.postDelayed(
                        { scrollToBottom(this@AiChatFragment) },
                        100
                    )
                },
                {
                    message.answer = it
                    binding!!.recyclerview.adapter?.notifyDataSetChanged()
                    robot.save()
                    binding!!.recyclerview.postDelayed(
                        { scrollToBottom(this@AiChatFragment) },
                        100
                    )
                    binding!!.stopView.visibility = View.GONE
                    binding!!.inputBackground.visibility = View.VISIBLE
                    sending = false
                }
            )
        }
    }

    companion object {
        /**
         * The list cannot scroll itself, so the outer scroll view is scrolled instead.
         */
        private fun scrollToBottom(fragment: AiChatFragment) {
            fragment.binding!!.scrollView.fullScroll(View.FOCUS_DOWN)
        }

        private fun updateInputBackground(
            binding: FragmentChatBinding,
            view: View,
            hasFocus: Boolean
        ) {
            // The input frame uses the highlighted drawable only while the input has focus.
            binding.inputBackground.setBackgroundResource(if (hasFocus) R.drawable.item_chat_input_bg_on else R.drawable.item_chat_input_bg)
        }

        /**
         * The text is trimmed, and input that is only whitespace is ignored. The box is cleared
         * before sendMessage runs.
         */
        private fun sendInput(binding: FragmentChatBinding, fragment: AiChatFragment, view: View) {
            val input = binding.inputView.text.toString()
            if (input.trim().isNotEmpty()) {
                binding.inputView.text.clear()
                fragment.sendMessage(input.trim())
            }
        }

        private fun showClearDialog(
            inflater: LayoutInflater,
            fragment: AiChatFragment,
            binding: FragmentChatBinding,
            view: View
        ) {
            // Only the positive button clears the conversation; the negative button only dismisses
            // the dialog.
            AlertDialog.Builder(inflater.context)
                .setTitle("提示")
                .setMessage("确定要清空对话，重新开始吗？")
                .setPositiveButton("确定") { dialog, which ->
                    clearConversation(fragment, binding, dialog, which)
                }
                .setNegativeButton("取消", null)
                .show()
        }

        private fun clearConversation(
            fragment: AiChatFragment,
            binding: FragmentChatBinding,
            dialog: DialogInterface?,
            which: Int
        ) {
            // The emptied conversation is saved. The list view and the clear button then switch
            // to the empty state.
            fragment.robot.messages.clear()
            fragment.robot.save()
            fragment.binding!!.recyclerview.adapter?.notifyDataSetChanged()
            binding.clearView.visibility =
                if (fragment.robot.messages.isEmpty()) View.GONE else View.VISIBLE
        }

        /**
         * Sends the button's current text without trimming or an emptiness check; sendMessage
         * ignores it while a reply is streaming.
         */
        private fun onSimple1Clicked(
            fragment: AiChatFragment,
            binding: FragmentChatBinding,
            view: View
        ) {
            fragment.sendMessage(binding.simple1.text.toString())
        }

        private fun onSimple2Clicked(
            fragment: AiChatFragment,
            binding: FragmentChatBinding,
            view: View
        ) {
            fragment.sendMessage(binding.simple2.text.toString())
        }

        private fun onSimple3Clicked(
            fragment: AiChatFragment,
            binding: FragmentChatBinding,
            view: View
        ) {
            fragment.sendMessage(binding.simple3.text.toString())
        }

        /**
         * Does nothing before the first send, when request is still null.
         */
        private fun cancelRequest(fragment: AiChatFragment, view: View) {
            fragment.request?.cancel(true)
        }
    }

    // 生成示例问题失败时不做处理
    private object IgnoreErrorHandler : (Throwable) -> Unit {
        override fun invoke(error: Throwable) {}
    }
}
