/*
 * Renders one meeting transcript in a RecyclerView: adapter position 0 is a header showing the
 * title, description, times, mark count, keywords and image grid, and each later position shows
 * one entry of data.items, whose speech is built into clickable text spans. Playback progress
 * comes in through updatePosition, which stores the current second, scrolls to the item whose time
 * range holds it and rebinds so that the matching span is highlighted. Tapping a span reports its
 * time through onSeekPosition and, in editMode, opens a dialog to edit that text. The title,
 * speaker-name and text dialogs write straight into data, call data.save(), then notify the
 * adapter. A search hit passed to jumpToSearchPosition is painted over the time spans on the next
 * bind.
 */
package com.garrodex.xq.voicehelper.widget

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.garrodex.xq.pusher2.R
import com.garrodex.xq.voicehelper.asr.data.Meeting
import com.garrodex.xq.voicehelper.asr.data.RecordText
import com.garrodex.xq.voicehelper.asr.data.Speaker
import com.garrodex.xq.voicehelper.databinding.LayoutSpearkTopBinding
import com.garrodex.xq.voicehelper.databinding.ListSpeakerBinding
import com.garrodex.xq.voicehelper.databinding.ListSpeakerImageBinding

/**
 * Holds no copy of the meeting: every edit assigns into the passed data object and is persisted
 * through data.save().
 */
class MeetAdapter(
    val context: Context,
    val recyclerView: RecyclerView,
    val data: Meeting,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Picked by speakerId modulo the array size, so with seven colors speakerId 9 maps to index 2
     * and gets colorSpeaker2.
     */
    private val nameColors = arrayOf(
        R.color.colorSpeaker0,
        R.color.colorSpeaker1,
        R.color.colorSpeaker2,
        R.color.colorSpeaker3,
        R.color.colorSpeaker4,
        R.color.colorSpeaker5,
        R.color.colorSpeaker6,
    )
    private val layoutInflater = LayoutInflater.from(context)
    /**
     * A time in the same units as RecordText.time, set only by updatePosition. -1 means no text is
     * selected yet.
     */
    private var currentPosition = -1
    /**
     * An item index, not an adapter position. It stops updatePosition from scrolling again on each
     * tick while playback stays inside the same item.
     */
    private var lastScrollPosition = -1
    /**
     * Read only when a time span is tapped, to decide whether the text edit dialog opens after the
     * seek callback.
     */
    var editMode = false
    /**
     * Each callback is optional and is skipped while null. This one receives the text of the
     * tapped keyword chip in the header.
     */
    var onPeekKeyword: ((String) -> Unit)? = null
    /**
     * Receives the RecordText.time of the tapped span.
     */
    var onSeekPosition: ((sec: Int) -> Unit)? = null
    /**
     * Fires after the marks popup reports a change, once the marks are saved and the list is
     * rebound.
     */
    var onMarkUpdate: (() -> Unit)? = null
    
    /**
     * Each entry is (item index, (start, end)) with an inclusive end offset into that item's
     * joined text. It holds at most one entry, because jumpToSearchPosition clears the list before
     * adding.
     */
    private val searchPositions = arrayListOf<Pair<Int, Pair<Int, Int>>>()
    /**
     * Passing null removes the current search highlight. Both cases rebind the whole list so the
     * old hit disappears.
     */
    fun jumpToSearchPosition(item: Pair<Int, Pair<Int, Int>>?) {
        searchPositions.clear()
        if (item != null) {
            searchPositions.add(item)
            // Adds 1 to step over the header row. Posted, so a list that shrinks in this same
            // step (the search bar appearing) is laid out before the scroll measures it.
            recyclerView.post { recyclerView.smoothScrollToPosition(item.first + 1) }
        }
        notifyDataSetChanged()
    }

    /**
     * The highlight flags are fixed when the span is built, so changing a highlight means
     * rebuilding the text in bindClickSpan.
     */
    class TimeSeekClickSpan(
        val text: RecordText,
        val isSelect: Boolean,
        val isInMark: Boolean,
        val onClick: View.OnClickListener,
    ) : ClickableSpan() {
        override fun onClick(widget: View) {
            System.out.println("click ${text}")
            onClick.onClick(widget)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false
            ds.color = Color.BLACK
            // The selection color is assigned second, so a selected text inside a mark shows the
            // selection color.
            if (isInMark) {
                ds.bgColor = Color.parseColor("#ffc338")
            }
            if (isSelect) {
                ds.bgColor = Color.parseColor("#70b0ff")
            }
        }
    }

    /**
     * Its click does nothing. It only paints the background of a search hit.
     */
    class SearchSpan : ClickableSpan() {
        override fun onClick(widget: View) {
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false
            ds.color = Color.BLACK
            ds.bgColor = Color.parseColor("#b4009e")
        }
    }

    /**
     * Joins every RecordText of the speaker into one string, and lastLength tracks where each
     * piece starts so that its span covers exactly that piece. For texts "ab" and "cde" the spans
     * cover [0,2) and [2,5).
     */
    private fun bindClickSpan(view: TextView, speaker: Speaker, holder: RecyclerView.ViewHolder) {
        val spannable = SpannableStringBuilder()
        var lastLength = 0
        speaker.texts.forEach { text ->
            spannable.append(text.text)
            var isInMark = false
            // The range is inclusive, so a time equal to mark.end still counts as marked.
            data.marks.forEach { mark ->
                if (text.time in mark.start..mark.end) {
                    isInMark = true
                }
            }
            // Exact equality, so only the text whose time equals the last second given to
            // updatePosition is highlighted.
            val isSelect: Boolean = currentPosition == text.time
            spannable.setSpan(
                TimeSeekClickSpan(text, isSelect, isInMark) {
                    onSeekPosition?.invoke(text.time)
                    if (editMode) {
                        handleEditText(holder, text)
                    }
                },
                lastLength,
                lastLength + text.text.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            lastLength += text.text.length
        }
        // Search hits are stored against the item index, which is the adapter position minus the header
        val position = holder.absoluteAdapterPosition
        searchPositions.forEach { item ->
            println(item)
            if (item.first == position - 1) {
                // The +1 turns the stored inclusive end into setSpan's exclusive end. A hit (3, 5)
                // covers characters 3 to 5 through setSpan(3, 6).
                spannable.setSpan(
                    SearchSpan(),
                    item.second.first,
                    item.second.second + 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        view.text = spannable
        // Without LinkMovementMethod, the ClickableSpans would receive no taps.
        view.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Type 1 is the header and type 0 is a speaker item.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) 1 else 0
    }

    /**
     * The +1 is the header row, so a meeting with no items still shows its header.
     */
    override fun getItemCount(): Int {
        return data.items.size + 1
    }

    /**
     * Renames every item whose speaker has this id, not only the tapped row. Any row may show that
     * speaker, so the whole list is rebound.
     */
    private fun handleEditSpeakerName(name: String, speakerId: Int) {
        val editText = AppCompatEditText(context)
        val frameLayout = FrameLayout(context)
        editText.setText(name)
        frameLayout.addView(editText, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            leftMargin = 20.getDp()
            rightMargin = 20.getDp()
            topMargin = 20.getDp()
            bottomMargin = 20.getDp()
        })
        // Cancel closes the dialog and leaves data untouched.
        AlertDialog.Builder(context)
            .setTitle("修改说话人名称")
            .setView(frameLayout)
            .setPositiveButton("确定") { _: DialogInterface, _: Int ->
                data.items.forEach {
                    if (it.speaker.speakerId == speakerId) {
                        it.speaker.name = editText.text?.toString()
                    }
                }
                data.save()
                notifyDataSetChanged()
            }
            .setNegativeButton("取消", null)
            .show()
        editText.requestFocus()
    }

    /**
     * Replaces the text of one RecordText. Rebinding its row recomputes all span offsets from the
     * new text lengths.
     */
    private fun handleEditText(holder: RecyclerView.ViewHolder, recordText: RecordText) {
        val editText = AppCompatEditText(context)
        val frameLayout = FrameLayout(context)
        editText.setText(recordText.text)
        frameLayout.addView(editText, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            leftMargin = 20.getDp()
            rightMargin = 20.getDp()
            topMargin = 20.getDp()
            bottomMargin = 20.getDp()
        })
        AlertDialog.Builder(context)
            .setView(frameLayout)
            .setPositiveButton("确定") { _: DialogInterface, _: Int ->
                recordText.text = editText.text.toString()
                data.save()
                // The position is read when OK is pressed, so it reflects where the holder sits at
                // that moment.
                notifyItemChanged(holder.absoluteAdapterPosition)
            }
            .setNegativeButton("取消", null)
            .show()
        editText.requestFocus()
    }

    /**
     * The title appears only in the header, so only position 0 is rebound after saving.
     */
    private fun handleEditTitle() {
        val editText = AppCompatEditText(context)
        val frameLayout = FrameLayout(context)
        editText.setText(data.title)
        frameLayout.addView(editText, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            leftMargin = 20.getDp()
            rightMargin = 20.getDp()
            topMargin = 20.getDp()
            bottomMargin = 20.getDp()
        })
        AlertDialog.Builder(context)
            .setTitle("请输入标题内容")
            .setView(frameLayout)
            .setPositiveButton("确定") { _: DialogInterface, _: Int ->
                data.title = editText.text.toString()
                data.save()
                notifyItemChanged(0)
            }
            .setNegativeButton("取消", null)
            .show()
        editText.requestFocus()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = when (viewType) {
            0 -> {
                layoutInflater.inflate(R.layout.list_speaker, parent, false)
            }
            1 -> {
                layoutInflater.inflate(R.layout.layout_speark_top, parent, false)
            }
            else -> {
                layoutInflater.inflate(R.layout.list_speaker_image, parent, false)
            }
        }
        // An empty holder. Views are found again through the binding classes on every bind.
        return object : RecyclerView.ViewHolder(view) {}
    }

    @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Position 0 is the header; speaker items start at position 1
        if (position == 0) {
            val top = LayoutSpearkTopBinding.bind(holder.itemView)
            top.description.text = data.getDescription()
            // A blank or whitespace-only title shows the placeholder. Any other title is shown
            // untrimmed.
            top.titleView.text = data.title.trim().let { if (it.isEmpty()) "无标题" else data.title }
            top.titleView.setOnClickListener {
                handleEditTitle()
            }
            top.timesView.text = data.getTimes()
            top.marks.text = data.marks.size.toString()
            top.itemMarks.setOnClickListener {
                // A new popup is built on each tap. Its callback rebinds every row, because marks
                // change the header count and the span colors in all items. The cast below
                // requires layoutInflater.context to be an Activity, or it throws.
                MarksPopup(layoutInflater.context, data.marks).apply {
                    onMarkUpdate = {
                        data.save()
                        notifyDataSetChanged()
                        this@MeetAdapter.onMarkUpdate?.invoke()
                    }
                }.let {
                    it.showAtLocation((layoutInflater.context as Activity).window.decorView, Gravity.BOTTOM, 0, 0)
                }
            }
            if (data.keywords.isNullOrEmpty()) {
                top.keywordView.visibility = View.GONE
            } else {
                top.keywordView.visibility = View.VISIBLE
                // The header can be rebound many times through notifyDataSetChanged, so old chips
                // are removed before the keywords are added again.
                top.flowLayout.removeAllViews()
                data.keywords.forEach { keyword ->
                    TextView(context).apply {
                        text = keyword
                        setPadding(20, 10, 20, 10)
                        setBackgroundResource(R.drawable.search_bg)
                        setOnClickListener {
                            onPeekKeyword?.invoke(keyword)
                        }
                    }.let { textView ->
                        top.flowLayout.addView(textView, MarginLayoutParams(
                            MarginLayoutParams.WRAP_CONTENT,
                            MarginLayoutParams.WRAP_CONTENT
                        ).apply {
                            leftMargin = 12.getDp()
                            topMargin = 8.getDp()
                        })
                    }
                }
            }
            top.imageContent.isVisible = data.images.isNotEmpty()
            if (data.images.isNotEmpty()) {
                // The layout manager and image adapter are replaced on every header bind, in four
                // columns.
                top.recyclerviewImage.layoutManager = GridLayoutManager(layoutInflater.context, 4)
                // The callback receives an index into data.images and looks for an item holding an
                // image with the same id. The break leaves only the inner loop, so later items are
                // still checked.
                top.recyclerviewImage.adapter = SmallImageAdapter(layoutInflater, data.images) {
                    val image = data.images[it]
                    // Scroll to the speaker item that contains the tapped image
                    for (index in 0 until data.items.size) {
                        for (imageIndex in 0 until data.items[index].images.size) {
                            if (data.items[index].images[imageIndex].id == image.id) {
                                recyclerView.smoothScrollToPosition(index + 1)
                                break
                            }
                        }
                    }
                }
            }
            // The header is done, and the speaker binding below must not run for it.
            return
        }
        // Adapter position minus one is the item index, so position 1 shows data.items[0].
        if (getItemViewType(position) == 0) {
            val speaker = data.items[position - 1].speaker
            val images = data.items[position - 1].images
            ListSpeakerBinding.bind(holder.itemView).also {
                it.speakerName.text = speaker.speakerName
                it.speakerName.setOnClickListener {
                    handleEditSpeakerName(speaker.speakerName, speaker.speakerId)
                }
                it.speakerStartTime.text = speaker.startTimeText
                it.speakerName.setTextColor(context.resources.getColor(
                    nameColors[speaker.speakerId % nameColors.size]))
                it.speakerStartTime.isVisible = data.settings.showTime
                it.speakerName.isVisible = data.settings.showSpeaker
                bindClickSpan(it.content, speaker, holder)
                // A recycled row still holds the previous item's images, so they are cleared
                // before the current ones are added.
                it.imagesView.removeAllViews()
                images.forEach { image ->
                    ListSpeakerImageBinding.inflate(layoutInflater).also { binding ->
                        it.imagesView.addView(binding.root)
                        Glide.with(layoutInflater.context)
                            .load(image.src)
                            .centerCrop()
                            .into(binding.imageView)
                    }
                }
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updatePosition(second: Int) {
        currentPosition = second
        for (index in data.items.indices) {
            if (second in data.items[index].speaker.startTime..data.items[index].speaker.endTime) {
                if (lastScrollPosition != index) {
                    recyclerView.smoothScrollToPosition(index + 1)
                    println("smoothScrollToPosition : $index")
                }
                lastScrollPosition = index
                break
            }
        }
        notifyDataSetChanged()
    }

}
