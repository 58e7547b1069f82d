/*
 * Shows a dimmed full-screen popup for one meeting that either copies its text to the clipboard or
 * exports it as a TXT, JSON, DOCX or voice file and then shares that file. Each action's click
 * handler is wired in the initializer against the view binding. Exports return a Result. On
 * success the popup shows the path, closes and passes the path to toShare. On failure it shows the
 * error and stays open.
 */
package com.garrodex.xq.voicehelper.widget

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.Toast

import androidx.core.content.FileProvider

import com.garrodex.xq.pusher2.R
import com.garrodex.xq.voicehelper.asr.data.Meeting
import com.garrodex.xq.voicehelper.databinding.PopupExportFileBinding

import audio.DocxExporter
import audio.ProjectManager

import java.io.File

/**
 * Full-screen (MATCH_PARENT for both sizes), focusable popup that offers copy and
 * file-export actions for one meeting.
 */
class ExportMeetPopup(
    val context: Context,
    meeting: Meeting
) :
    PopupWindow(View.inflate(context, R.layout.popup_export_file, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true) {
    /**
     * Bound once in init to the inflated content view, so it is non-null for the popup's whole
     * life.
     */
    var binding: PopupExportFileBinding

    init {

        // The ARGB colour is translucent black, which dims whatever lies behind the full-screen
        // popup.
        setBackgroundDrawable(ColorDrawable(Color.parseColor("#50000000")));
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        binding = PopupExportFileBinding.bind(contentView)
        binding.apply {

            // Copies the meeting's toString text as plain text, then closes the popup.
            itemCopy.setOnClickListener {
                val content = meeting.toString()
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("Meet", content)
                clipboard.setPrimaryClip(clip)
                Toast.makeText(context,"已复制到剪贴板", Toast.LENGTH_SHORT).show()
                dismiss()
            }
            window.setOnClickListener {
                // Consumes clicks inside the panel so they don't reach the root and dismiss the popup
            }
            // The root fills the screen, so a tap anywhere outside the inner panel closes the
            // popup.
            root.setOnClickListener {
                dismiss()
            }


            // Failure keeps the popup open, so the user can retry or pick another format.
            itemTxt.setOnClickListener {
                ProjectManager.exportTxt(meeting)
                    .onSuccess {
                        Toast.makeText(context,"已导出至：$it", Toast.LENGTH_SHORT).show()
                        dismiss()
                        toShare(it)
                    }
                    .onFailure {
                        Toast.makeText(context,"导出失败：$it", Toast.LENGTH_SHORT).show()
                    }
            }
            // Despite the share name, this item exports the meeting as JSON.
            itemShare.setOnClickListener {
                ProjectManager.exportJson(meeting)
                    .onSuccess {
                        Toast.makeText(context,"已导出至：$it", Toast.LENGTH_SHORT).show()
                        dismiss()
                        toShare(it)
                    }
                    .onFailure {
                        Toast.makeText(context,"导出失败：$it", Toast.LENGTH_SHORT).show()
                    }
            }
            // The file name is the title, or the current epoch milliseconds when the title is
            // empty. ifEmpty then yields a Long, hence toString.
            itemDoc.setOnClickListener {
                DocxExporter.exportDocx(
                    context,
                    meeting.toString(),
                    meeting.title.ifEmpty { System.currentTimeMillis() }.toString()
                )
                    .onSuccess {
                        Toast.makeText(context,"已导出至：$it", Toast.LENGTH_SHORT).show()
                        dismiss()
                        // DocxExporter returns a File rather than a path, so its absolute path is
                        // passed on.
                        toShare(it.absolutePath)
                    }
                    .onFailure {
                        Toast.makeText(context,"导出失败：$it", Toast.LENGTH_SHORT).show()
                    }
            }
            itemVoice.setOnClickListener {
                ProjectManager.exportVoice(meeting)
                    .onSuccess {
                        Toast.makeText(context,"已导出至：$it", Toast.LENGTH_SHORT).show()
                        dismiss()
                        toShare(it)
                    }
                    .onFailure {
                        Toast.makeText(context,"导出失败：$it", Toast.LENGTH_SHORT).show()
                    }
            }
        }
    }

    /**
     * The authority must match a FileProvider declared for this app, and the file must lie under
     * its configured paths, or getUriForFile throws.
     */
    fun toShare(filePath: String) {
        val file = File(filePath)
        val contentUri = FileProvider.getUriForFile(
            context, "com.garrodex.xq.voicehelper.FileProvider", file
        )

        val intent = Intent(Intent.ACTION_SEND).apply {
            // The wildcard MIME type lets one intent serve every export format.
            type = "*/*"
            putExtra(Intent.EXTRA_STREAM, contentUri)
        }
        context.startActivity(intent)
    }

}
