/*
 * Binds a mutable list of meetings to cards that show the title, times, description, a
 * server-translation status icon, an image thumbnail grid, up to four keywords and up to three
 * summary lines. Every bind also wires the row's buttons: share opens an export popup, delete asks
 * for confirmation and then removes the record, the keyword button opens an edit dialog that saves
 * and refreshes the row, and tapping the card opens the detail screen. toolMode is read on each
 * bind, so a change only shows on rows after they are rebound.
 */
package com.garrodex.xq.voicehelper.widget

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import audio.ActivityArgs
import com.garrodex.xq.pusher2.R
import com.garrodex.xq.voicehelper.activity.DetailActivity
import com.garrodex.xq.voicehelper.asr.data.Meeting
import com.garrodex.xq.voicehelper.databinding.ListMeetBinding

class MeetingAdapter(
    val layoutInflater: LayoutInflater,
    val data: ArrayList<Meeting>
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * 是否显示工具栏
     */
    var toolMode = false

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // The holder is an empty anonymous subclass, and child views are looked up through the
        // binding on every bind instead of being cached here.
        return object : RecyclerView.ViewHolder(layoutInflater.inflate(
            R.layout.list_meet, parent, false)) {

        }
    }

    /**
     * Takes the position and meeting as arguments because the dialog outlives the bind call that
     * opened it.
     */
    private fun handleEditKeywords(context:Context, index: Int, data: Meeting){
        val editText = AppCompatEditText(context)

        val layout = FrameLayout(context)
        val tags = StringBuilder()
        // Null keywords leave the field empty, and each keyword is followed by a newline, so the
        // text always ends with one.
        data.keywords?.forEach {
            tags.append(it).append("\n")
        }
        editText.setText(tags)
        val editTextParams = FrameLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        editTextParams.leftMargin = getDp(20)
        editTextParams.rightMargin = getDp(20)
        editTextParams.topMargin = getDp(20)
        editTextParams.bottomMargin = getDp(20)
        layout.addView(editText, editTextParams)
        // Wrapping the field in a FrameLayout is what lets the margins apply inside the dialog.
        AlertDialog.Builder(context)
            .setTitle("请输入标签，一行一个")
            .setView(layout)
            .setPositiveButton("确定"){p,w->
                val keywords = ArrayList<String>()

                // Blank lines are dropped but kept lines are not trimmed, for example "a\n \nb\n"
                // becomes ["a", "b"].
                editText.text.toString().split("\n").forEach{
                    if(it.trim().length > 0){
                        keywords.add(it)
                    }
                }
                // If every line was blank, an empty list is stored, and the next bind hides the
                // keyword row.
                data.keywords = keywords
                data.save()
                notifyItemChanged(index)
            }
            .setNegativeButton("取消", null)
            .show()
        // Focus is requested after show() so the cursor lands in the field when the dialog opens.
        editText.requestFocus()
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = ListMeetBinding.bind(holder.itemView)
        val data = data[position]

        view.description.text = data.getDescription()
        // A title made only of whitespace shows the placeholder instead.
        view.titleView.text = if(data.title.trim().length == 0) "无标题" else data.title
        view.timesView.text = data.getTimes()

        // States 0 and 1 both show the in-progress icon, 2 shows success and 3 shows error.
        if(data.isSubmitServerTranslate) {
            view.stateView.visibility = VISIBLE
            when (data.translateState) {
                0, 1 -> {
                    view.stateView.setImageResource(R.mipmap.ic_ing)
                }
                2 -> {
                    view.stateView.setImageResource(R.mipmap.ic_success)
                }
                3 -> {
                    view.stateView.setImageResource(R.mipmap.ic_error)
                }
            }
        }else {
            view.stateView.visibility = GONE
        }

        // A fresh four-column grid manager and adapter are created on every bind for this
        // meeting's images.
        if(data.images.size > 0){
            view.recyclerviewImage.visibility = VISIBLE
            val manager = GridLayoutManager(layoutInflater.context, 4)
            view.recyclerviewImage.layoutManager = manager
            view.recyclerviewImage.adapter = SmallImageAdapter(layoutInflater, data.images)
        }else{
            view.recyclerviewImage.visibility = GONE
        }

        if(toolMode){
            view.toolContent.visibility = VISIBLE
        }else{
            view.toolContent.visibility = GONE
        }

        // Listeners are set again on every bind so each one captures the meeting now shown in this
        // recycled view.
        view.toolShare.setOnClickListener {
            ExportMeetPopup(layoutInflater.context, data).showAtLocation(view.root, Gravity.BOTTOM, 0, 0)
        }

        // The stored record is deleted first, and then the row is removed from the list at the
        // holder's position at click time.
        view.toolDelete.setOnClickListener {
            AlertDialog.Builder(layoutInflater.context)
                .setTitle("提示")
                .setMessage("您确定要删除吗？一旦删除将无法恢复！！！")
                .setPositiveButton("确定") { di, w ->
                    data.delete();
                    // Inside this method, data is the meeting of this row, so this.data is needed
                    // to reach the adapter's list.
                    this.data.removeAt(holder.absoluteAdapterPosition);
                    notifyItemRemoved(holder.absoluteAdapterPosition);
                }.setNegativeButton("取消", null).show();
        }

        view.toolKeyword.setOnClickListener {
            // The position is read at click time, not bind time, so it stays correct after earlier
            // rows are removed.
            handleEditKeywords(layoutInflater.context, holder.absoluteAdapterPosition, data)
        }

        // Each keyword slot is set to either shown or GONE, because a recycled view may still show
        // slots from an earlier meeting; with two keywords, key1 and key2 are shown and key3 and
        // key4 are hidden.
        if(data.keywords == null || data.keywords!!.isEmpty()){
            view.keyView.visibility = GONE
        }else{
            view.keyView.visibility = VISIBLE
            if(data.keywords!!.size > 0){
                view.key1.visibility = VISIBLE
                view.key1.text = "${data.keywords!![0]}"
            }else{
                view.key1.visibility = GONE
            }
            if(data.keywords!!.size > 1){
                view.key2.visibility = VISIBLE
                view.key2.text = "${data.keywords!![1]}"
            }else{
                view.key2.visibility = GONE
            }
            if(data.keywords!!.size > 2){
                view.key3.visibility = VISIBLE
                view.key3.text = "${data.keywords!![2]}"
            }else{
                view.key3.visibility = GONE
            }
            if(data.keywords!!.size > 3){
                view.key4.visibility = VISIBLE
                view.key4.text = "${data.keywords!![3]}"
            }else{
                view.key4.visibility = GONE
            }
        }

        // Up to three summary lines are shown, each starting with a bullet and a tab, and unused
        // slots are hidden for the same reason as the keywords.
        if(data.summarys == null || data.summarys!!.isEmpty()){
            view.summaryView.visibility = GONE
        }else{
            view.summaryView.visibility = VISIBLE
            if(data.summarys!!.size > 0){
                view.summary1.visibility = VISIBLE
                view.summary1.text = "·	${data.summarys!![0]}"
            }else{
                view.summary1.visibility = GONE
            }
            if(data.summarys!!.size > 1){
                view.summary2.visibility = VISIBLE
                view.summary2.text = "·	${data.summarys!![1]}"
            }else{
                view.summary2.visibility = GONE
            }
            if(data.summarys!!.size > 2){
                view.summary3.visibility = VISIBLE
                view.summary3.text = "·	${data.summarys!![2]}"
            }else{
                view.summary3.visibility = GONE
            }
        }

        view.itemCard.setOnClickListener {
            // The meeting is passed under the key "data" on the intent that starts the detail
            // screen.
            layoutInflater.context.startActivity(ActivityArgs.builder()
                .put("data", data)
                .attach(Intent(layoutInflater.context, DetailActivity::class.java)))
        }
    }

    /**
     * Clears and refills the same list object the adapter was built with, then redraws all rows.
     */
    fun reset(meetings: List<Meeting>){
        data.clear()
        data.addAll(meetings)
        notifyDataSetChanged()
    }
}
