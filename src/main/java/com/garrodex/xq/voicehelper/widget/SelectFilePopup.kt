/*
 * Shows a full-screen, focusable popup with three ways to choose a file. The directory item closes
 * the popup and starts the launcher that callers assign. The photo item opens a single-selection
 * media gallery and passes the chosen file path to onResult. The app item opens SelectQQPopup on
 * top of this popup. Taps inside the inner window are absorbed, and taps elsewhere close the
 * popup.
 */
package com.garrodex.xq.voicehelper.widget

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow

import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity

import com.garrodex.xq.pusher2.R
import com.garrodex.xq.voicehelper.databinding.PopupSelectFileBinding

import java.util.ArrayList

import mediaitem.MediaItem
import resultcallback.ResultCallback

import mediapicker.MediaPicker
import mimetype.MimeTypes
import imageengine.ImageEngines

class SelectFilePopup(
    val context: AppCompatActivity,
    var onResult: (file: String) -> Unit
) : PopupWindow(View.inflate(context, R.layout.popup_select_file, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true) {
    var binding: PopupSelectFileBinding
    /**
     * Stays null until a caller assigns it; while it is null, the directory item only closes the
     * popup.
     */
    var launcher: ActivityResultLauncher<Array<String>>? = null

    init {
        setBackgroundDrawable(ColorDrawable(Color.parseColor("#50000000")))
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        binding = PopupSelectFileBinding.bind(contentView)
        binding.run {
            itemDirectory.setOnClickListener {
                dismiss()
                // The popup closes first, and the launcher is then started with audio and video
                // MIME types as its filter.
                launcher?.launch(arrayOf("audio/*", "video/*"))
            }
            itemApp.setOnClickListener {
                // This popup stays open, and the new popup is shown at the bottom of the
                // activity's decor view.
                SelectQQPopup(context).showAtLocation(context.window.decorView, Gravity.BOTTOM, 0, 0)
            }
            itemPhoto.setOnClickListener {
                MediaPicker.create(context)
                    .openGallery(MimeTypes.media())//mime type：类型
                    .setMaxSelectNum(1)//最大选择数
                    .setImageEngine(ImageEngines.create())
                    .forResult(object : ResultCallback<MediaItem> {
                        override fun onResult(result: ArrayList<MediaItem?>) {
                            val file = result.get(0)
                            // If the item or its path is null, onResult is not called.
                            file?.getFilePath()?.let { onResult.invoke(it) }
                        }

                        override fun onCancel() {
                        }

                    })

            }
            window.setOnClickListener { /*拦截点击，避免关闭弹窗*/ }
            // Taps on window are absorbed by its empty listener, so only taps outside it reach
            // root and close the popup.
            root.setOnClickListener { dismiss() }
        }
    }
}
