/*
 * Shows a full-screen, focusable popup of the popup_select_qq layout whose only actions close it.
 */
package com.garrodex.xq.voicehelper.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow

import com.garrodex.xq.pusher2.R
import com.garrodex.xq.voicehelper.databinding.PopupSelectQqBinding

class SelectQQPopup(val context: Context) : PopupWindow(View.inflate(context, R.layout.popup_select_qq, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true) {
    var binding: PopupSelectQqBinding

    init {
        setBackgroundDrawable(ColorDrawable(Color.parseColor("#50000000")))
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        // Both closeView and any tap on root outside window close the popup, while window's empty
        // listener absorbs taps inside it so they don't close it.
        binding = PopupSelectQqBinding.bind(contentView)
        binding.run {
            closeView.setOnClickListener { dismiss() }
            window.setOnClickListener { /*拦截点击，避免关闭弹窗*/ }
            root.setOnClickListener { dismiss() }
        }
    }
}
