/*
 * Shows a full-screen popup that lists the caller's marks and lets the user add or delete them.
 * Deleting removes the entry from the passed-in list itself, refreshes the list view and then
 * calls onMarkUpdate. Adding only hands the input text to onAddMark and leaves both the list and
 * the adapter unchanged, so the caller has to update marks and refresh the view. A tap on the
 * dimmed area outside the inner window closes the popup.
 */
package com.garrodex.xq.voicehelper.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garrodex.xq.pusher2.R
import com.garrodex.xq.voicehelper.asr.data.Mark
import com.garrodex.xq.voicehelper.databinding.ListMarkBinding
import com.garrodex.xq.voicehelper.databinding.PopupMarksBinding

import java.util.ArrayList

/**
 * Both sizes of MATCH_PARENT make the popup fill the screen; focusable true lets the input get
 * the keyboard.
 */
class MarksPopup(val context: Context, val marks: ArrayList<Mark>) : PopupWindow(View.inflate(context,R.layout.popup_marks,null),ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true) {

    var binding: PopupMarksBinding

    var onAddMark : ((content: String) -> Unit)? = null
    var onMarkUpdate : (() -> Unit)? = null

    init {
        // A translucent black backdrop dims the screen behind the popup.
        setBackgroundDrawable(ColorDrawable(Color.parseColor("#50000000")))
        // Resize mode shrinks the window so the input stays above the keyboard.
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE

        binding = PopupMarksBinding.bind(contentView)

        binding.gone.setOnClickListener {
            // Blank or whitespace-only input is ignored; other input is passed on untrimmed, and
            // the field is not cleared here.
            if (binding.markInput.text.toString().trim().isNotEmpty()) {
                onAddMark?.invoke(binding.markInput.text.toString())
            }
        }

        // Swallow clicks on the window so they don't reach the root's dismiss
        binding.window.setOnClickListener {  }
        binding.root.setOnClickListener { dismiss() }

        val inflater = LayoutInflater.from(context)

        binding.recyclerview.layoutManager = LinearLayoutManager(context)
        binding.recyclerview.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int
            ): RecyclerView.ViewHolder {
                // The holder keeps no views; each row is bound again by position in
                // onBindViewHolder.
                return object : RecyclerView.ViewHolder(inflater.inflate(R.layout.list_mark,parent,false)) { }
            }

            override fun getItemCount(): Int {
                return marks.size
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val bd = ListMarkBinding.bind(holder.itemView)
                bd.content.text = marks[position].text
                bd.time.text = marks[position].times
                bd.content.setOnLongClickListener {
                    AlertDialog.Builder(context)
                        .setTitle("提示")
                        .setMessage("您是需要删除这条备注吗？")
                        .setPositiveButton("确定删除") { dialog, which ->
                            marks.removeAt(holder.absoluteAdapterPosition)
                            // A full refresh redraws every row, so each remaining row shows the
                            // text and time now at its position.
                            notifyDataSetChanged()
                            onMarkUpdate?.invoke()
                        }.setNegativeButton("取消",null).show()
                    true
                }

            }
        }

    }



}
