/*
 * Full-screen, focusable popup for one meeting's display settings and actions. The two checkboxes
 * start from meeting.settings, and each click writes its state back and calls onChanged; nothing
 * is saved here. The AI and submit items close the popup before running their callbacks. Tapping
 * the dimmed area outside the inner window closes the popup.
 */
package com.garrodex.xq.voicehelper.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.view.WindowManager
import android.widget.PopupWindow
import com.garrodex.xq.pusher2.R
import com.garrodex.xq.voicehelper.asr.data.Meeting
import com.garrodex.xq.voicehelper.databinding.PopupSetMeetBinding

class MoreSetttingPopup(
    val context: Context,
    val meeting: Meeting,
    val showAi: () -> Unit,
    val submit:()->Unit,
    val onChanged: () -> Unit
): PopupWindow(View.inflate(context, R.layout.popup_set_meet, null), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true) {
    var binding = PopupSetMeetBinding.bind(contentView)

    init {
        // Gives the full-screen popup a translucent backdrop behind the inner window.
        setBackgroundDrawable(ColorDrawable(Color.parseColor("#50000000")))
        // Resize mode lets the content shrink when the soft keyboard opens.
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE

        binding.closeView.setOnClickListener {
            dismiss()
        }

        binding.showTime.isChecked = meeting.settings.showTime
        binding.showSpeaker.isChecked = meeting.settings.showSpeaker

        // By the time the click listener runs, the box has already toggled, so isChecked holds the
        // new value.
        binding.showTime.setOnClickListener {
            meeting.settings.showTime = binding.showTime.isChecked
            onChanged()
        }
        binding.showSpeaker.setOnClickListener {
            meeting.settings.showSpeaker = binding.showSpeaker.isChecked
            onChanged()
        }

        binding.itemAI.setOnClickListener {
            dismiss()
            showAi()
        }
        binding.itemSubmit.setOnClickListener {
            dismiss()
            submit()
        }

        // 拦截点击，避免点击内容区域时关闭弹窗
        binding.window.setOnClickListener {  }
        // The root fills the screen, so any tap not consumed by the inner window closes the popup.
        binding.root.setOnClickListener {
            dismiss()
        }
    }
}
