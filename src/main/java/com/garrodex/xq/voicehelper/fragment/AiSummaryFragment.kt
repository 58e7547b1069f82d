package com.garrodex.xq.voicehelper.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import app.chat.ChatHelper
import com.garrodex.xq.voicehelper.activity.MarkmapActivity
import com.garrodex.xq.voicehelper.asr.data.Meeting
import com.garrodex.xq.voicehelper.asr.data.Robot
import com.garrodex.xq.voicehelper.databinding.FragmentSummaryBinding
import kotlin.concurrent.thread
import org.json.JSONArray
import org.json.JSONObject

/**
 * 创建得到汇总数据
 */
class AiSummaryFragment(val robot: Robot, val meeting: Meeting, val goChat: () -> Unit, val goTodo: () -> Unit, val goTranslate: () -> Unit,) : Fragment() {
    /**
     * Kept after the view is destroyed. onCreateView uses its null state to run the one-time
     * setup.
     */
    var binding: FragmentSummaryBinding? = null
    /**
     * Runs only when the robot has no cached summary. On success it stores the result on the
     * robot, saves it and shows it, so later visits skip generation. On failure it shows an error
     * text and caches nothing.
     */
    private fun requestSummary() {
        if (robot.summary == null) robot.genSummary(meeting).onSuccess {
            robot.summary = it
            robot.save()
            binding!!.summaryText.setText(it)
        }.onFailure {
            binding!!.summaryText.setText("生成摘要失败。")
        }
    }
    private fun setupViews() = binding!!.apply {
        // Shows a waiting message while requestSummary is still running, and otherwise the cached
        // summary.
        summaryText.setText(if (robot.summary == null) "正在生成摘要，请稍后..." else robot.summary)
        itemPPT.setOnClickListener { view -> Toast.makeText(view.context, "暂未开发", Toast.LENGTH_SHORT).show() }
        itemChat.setOnClickListener { view -> goChat() }
        itemTranslate.setOnClickListener { view -> Toast.makeText(view.context, "暂未开发", Toast.LENGTH_SHORT).show() }
        itemTranslate.setOnClickListener { view -> goTranslate() }
        itemWait.setOnClickListener { view -> goTodo() }
        itemMind.setOnClickListener {
            generateMindMap(it)
        }
    }

    /**
     * The first call inflates and starts the summary request. Later calls reuse the same binding
     * and only reattach the click handlers.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        if (binding == null) {
            binding = FragmentSummaryBinding.inflate(inflater)
            requestSummary()
        }
        setupViews()
        return binding!!.root
    }


    //********************************************************************************************//
    //********************************************************************************************//
    //****************************************生成思维导图代码*************************************//
    //********************************************************************************************//
    //********************************************************************************************//

    @SuppressLint("SetTextI18n")
    private fun generateMindMap(view: View) {
        // Shared by the dialog button and the stream callbacks. It holds whatever text
        // MarkmapActivity should receive.
        var text = ""
        AlertDialog.Builder(view.context).apply {
            setTitle("请稍后,正在生成文案")
            setCancelable(false)
            // The empty handler is needed to create the button. Its real behaviour is set after
            // show().
            setPositiveButton("立即查看") { _, _ -> }
            setMessage("")
        }.show().apply {
            val dialog = this
            // getButton only returns the button once the dialog is shown. The button stays
            // disabled until a result arrives.
            val button = getButton(AlertDialog.BUTTON_POSITIVE)
            button.isEnabled = false
            // Setting the click listener on the button directly replaces the dialog's default
            // handling, so a tap opens the map with the current text instead of just dismissing
            // the dialog.
            button.setOnClickListener {
                view.context.startActivity(
                    Intent(view.context, MarkmapActivity::class.java)
                        .putExtra("text", text)
                )
            }
            // The request is built off the main thread. It sends the fixed prompt plus the
            // meeting's toString() as a single user message.
            thread { // 你是一位文本处理助手，我将提供一段信息文本给你，你需要仔细阅读并提取信息生成思维导图给我。
                // 注意事项：
                // 1、确保输出格式符合markdown格式。
                val request = JSONObject()
                    .put(
                        "prompt", """
你是一位文本处理助手，我将提供一段信息文本给你，你需要仔细阅读并提取信息生成思维导图给我。
注意事项：
1、确保输出格式符合markdown格式。
                """.trimIndent()
                    )
                    .put("messages", JSONArray().put(JSONObject().put("role", "user").put("content", meeting.toString())))
                    .toString()
                // Receives a handler on the main looper. onUpdate replaces the dialog message with
                // each partial text. onError turns the button into a close action. onFinal stores
                // the result, opens the map and dismisses the dialog.
                ChatHelper.streamChat(request, Handler(Looper.getMainLooper()),
                    onStart = {
                        dialog.setMessage("...")
                    }, onUpdate = { partial ->
                        dialog.setMessage(partial)
                    }, onError = { err ->
                        text = err
                        button.isEnabled = true
                        button.text = "关闭"
                        dialog.setTitle("生成失败")
                        dialog.setMessage(err)
                        button.setOnClickListener {
                            dialog.dismiss()
                        }
                    }, onFinal = { result ->
                        dialog.setTitle("生成成功!")
                        dialog.setMessage(result)
                        text = result
                        button.isEnabled = true
                        view.context.startActivity(
                            Intent(view.context, MarkmapActivity::class.java)
                                .putExtra("text", text)
                        )
                        dialog.dismiss()
                    })
            }
        }
    }
}
