/*
 * Runs a live meeting recording screen: once the microphone permission is granted, a Recognizer is
 * built on a worker thread, and its results are split into per-second RecordText blocks held under
 * the first speaker of an in-memory Meeting. A main-thread Handler ticks a seconds counter that
 * stamps text, marks and images, and pausing stops both the ticking and the recognizer. Through
 * renderText, marks highlight the text blocks whose second falls in their range, while pictures
 * from the camera or gallery are saved and shown in a grid. Saving copies the collected texts and
 * images into the meeting, persists it and opens DetailActivity with it.
 */
package com.garrodex.xq.voicehelper.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.garrodex.xq.pusher2.R
import com.garrodex.xq.voicehelper.asr.data.ImageLabel
import com.garrodex.xq.voicehelper.asr.data.Mark
import com.garrodex.xq.voicehelper.asr.data.MeetItem
import com.garrodex.xq.voicehelper.asr.data.Meeting
import com.garrodex.xq.voicehelper.asr.data.RecordText
import com.garrodex.xq.voicehelper.asr.data.Speaker
import com.garrodex.xq.voicehelper.databinding.ActivityMeettingBinding
import com.garrodex.xq.voicehelper.widget.MarksPopup
import com.garrodex.xq.voicehelper.widget.SmallImageAdapter
import audio.ActivityArgs
import audio.ProjectManager
import audio.Schedulers
import speech.Recognizer
import selector.PictureSelector
import selectorconfig.PickerConfig
import selectorentity.MediaItem
import selectorlistener.ResultCallback
import java.util.UUID
import kotlin.concurrent.thread

@SuppressLint("SetTextI18n")
class MeettingActivity : AppCompatActivity() {

    lateinit var binding: ActivityMeettingBinding
    /**
     * Elapsed recording seconds, advanced only by timerRunnable while running; text blocks, marks,
     * images and the saved length all use it as their clock.
     */
    private var seconds = 0
    /**
     * The block still growing for the current second; null between utterances or before any text
     * arrives.
     */
    private var currentText: RecordText? = null
    var recorder: Recognizer? = null
    private val permissions = arrayOf(Manifest.permission.RECORD_AUDIO)
    private val meetingId: String = UUID.randomUUID().toString()
    /**
     * Only items[0] and its speaker are read or written below, and the voice path is taken from
     * the same id as the meeting.
     */
    private val meeting = Meeting(
        meetingId, "", ProjectManager.getVoicePath(meetingId), 0, 0, 0,
        arrayListOf(MeetItem(Speaker(0, "", 0, 0, emptyList())))
    )
    /**
     * Every finished block of the session, in order; the same RecordText objects also sit in
     * pendingTexts until punctuation is applied, so edits made there show up here.
     */
    private val speakerTexts: ArrayList<RecordText> = arrayListOf()
    /**
     * Blocks of the utterance in progress, cleared after each finished result.
     */
    private val pendingTexts: ArrayList<RecordText> = arrayListOf()
    /**
     * Last cumulative recognizer content, so only the new suffix of each update is taken; reset
     * when an utterance ends or the timer restarts.
     */
    private var lastText = ""

    private fun addMark(label: String, start: Int, end: Int) {
        // Empty labels are ignored; otherwise the mark is stored and the text re-rendered so
        // covered blocks get highlighted.
        if (label.isNotEmpty()) {
            meeting.marks.add(Mark(label, start, end))
            renderText()
        }
    }

    private fun addImage(img: String) {
        binding.imageContent.visibility = VISIBLE
        // The id is the list size before adding, so images are numbered 0, 1, 2 in arrival order,
        // and each is stamped with the current second.
        meeting.images.add(ImageLabel(meeting.images.size, img, seconds))
        binding.recyclerviewImage.adapter?.notifyDataSetChanged()
    }

    private fun showLoading() {
        binding.loadingView.visibility = VISIBLE
        binding.contentView.visibility = GONE
    }

    private fun hideLoading() {
        binding.loadingView.visibility = GONE
        binding.contentView.visibility = VISIBLE
        // The recognizer is resumed and the clock starts only once loading ends, because
        // startTimer does both.
        startTimer()
    }

    private fun startRecording() {
        // This runs on a worker thread, so the loading view is posted to the main thread.
        runOnUiThread {
            showLoading()
        }
        recorder = Recognizer(this, meeting)
        recorder?.start()
        // If the user left while the recognizer was being built, it is paused and released instead
        // of receiving a listener.
        if (!this.isDestroyed && !this.isFinishing) {
            recorder?.setResultListener { content, finished, text ->
                if (content.isNotEmpty()) {
                    // content is cumulative within an utterance: going from "hello" to "hello
                    // world" with lastText "hello" gives sub " world".
                    val sub = content.substring(lastText.length)
                    lastText = content
                    if (sub.isNotEmpty()) {
                        val currentTimeText = "${binding.recordTime.text} $sub"
                        println(currentTimeText)
                        if (currentText == null) {
                            // Text arriving while the counter reads 5 is stamped 4, one below the
                            // counter at arrival.
                            currentText = RecordText(sub, seconds - 1)
                        } else {
                            // 判断文字所属的时间
                            if (currentText!!.time == seconds - 1) {
                                // 时间相同表示属于当前时间
                                currentText!!.append(sub)
                            } else {
                                // 时间不相同需要添加新的，将原来的添加进去
                                speakerTexts.add(currentText!!)
                                // Adding to both lists lets the punctuation pass below edit the
                                // same object that speakerTexts keeps.
                                pendingTexts.add(currentText!!)
                                currentText = RecordText(sub, seconds - 1)
                            }
                        }
                    }
                    if (finished) {
                        // 表示为当前说完的话
                        currentText?.let {
                            speakerTexts.add(it)
                            pendingTexts.add(it)
                        }
                        currentText = null
                        lastText = ""
                        println(text)
                        // 获取标点
                        text.forEachIndexed { index, c ->
                            if (c == '_' || c == '，' || c == '。' || c == '？' || c == '、') {
                                // offset is where the current block starts within text; with
                                // blocks "ab" and "cd" and text "ab，cd", the comma at index 2
                                // falls in the first block's 0..2 and makes it "ab，", and later
                                // indices still line up because the grown length is used.
                                var offset = 0
                                // 找到位置
                                // 找出在哪个语音块中，截断语音块之后插入标点
                                pendingTexts.forEach {
                                    val length = it.text.length
                                    // The upper bound is inclusive, so punctuation right at a
                                    // block's end joins that block rather than the start of the
                                    // next.
                                    if (index >= offset && index <= offset + length) {
                                        // 属于这一段
                                        it.text = it.text.substring(0, index - offset) + c + it.text.substring(index - offset)
                                        // Returns from this character's lambda, so each
                                        // punctuation character goes into at most one block and
                                        // the scan moves on to the next character.
                                        return@forEachIndexed
                                    }
                                    offset += length
                                }
                            }
                        }
                        // Cleared so the next utterance's punctuation indices start from its own
                        // first block.
                        pendingTexts.clear()
                    }
                }

                // Rebuilt on every result, finished or not, so the view shows all finished blocks
                // plus the one in progress.
                val allText = StringBuilder()
                speakerTexts.forEach {
                    allText.append(it.toString())
                }
                allText.append(currentText?.text ?: "")
                val speaker = meeting.items[0].speaker
                // A fresh list is given to the speaker, so speakerTexts itself never holds the
                // in-progress block.
                val list = ArrayList<RecordText>()
                list.addAll(speakerTexts)
                currentText?.let { list.add(it) }
                speaker.texts = list
                runOnUiThread {
                    binding.content.text = allText
                    // renderText replaces the plain text just set with the highlighted version.
                    renderText()
                }
            }
            runOnUiThread {
                hideLoading()
            }
        } else {
            recorder?.pause()
            recorder?.release()
        }
    }

    /**
     * Concatenates the speaker's blocks in order while textUpto tracks each block's start offset,
     * so a span covers exactly that block's characters.
     */
    private fun renderText() {
        val text = SpannableStringBuilder()
        var textUpto = 0
        for (textItem in meeting.items[0].speaker.texts) {
            text.append(textItem.text)
            var marked = false
            for (mark in meeting.marks) {
                // Inclusive range: a mark 3..7 highlights blocks stamped 3 through 7, and with
                // several marks any single match is enough.
                if (textItem.time in mark.start..mark.end) {
                    marked = true
                }
            }
            val clickableSpan: ClickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    TODO("Not yet implemented")
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.bgColor = Color.YELLOW
                    ds.isUnderlineText = false //去掉下划线
                    ds.color = Color.BLACK //设置文字颜色
                }
            }
            if (marked) {
                text.setSpan(clickableSpan, textUpto, textUpto + textItem.text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) //设置为可点击文字并设置点击事件
            }
            textUpto += textItem.text.length
        }
        binding.content.text = text
        // 必须加这个才能实现点击事件
        binding.content.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun startTimer() {
        // Cleared so the first result after resuming is taken as new text rather than cut against
        // content from before the pause.
        lastText = ""
        recorder?.resume()
        binding.recordAnimView.visibility = VISIBLE
        // Schedules the first tick a second out; the runnable reschedules itself from then on.
        handler.postDelayed(timerRunnable, 1000)
    }

    private fun stopTimer() {
        recorder?.pause()
        binding.recordAnimView.visibility = GONE
        // Removing the pending callback ends the self-rescheduling loop, while seconds keeps its
        // value so a resume continues from it.
        handler.removeCallbacks(timerRunnable)
    }

    private var timerRunnable: Runnable = object : Runnable {
        override fun run() {
            seconds++
            val minutes = seconds / 60
            val secondsLeft = seconds % 60
            // For example, 75 seconds shows as 01:15.
            binding.recordTime.text = String.format("%02d:%02d", minutes, secondsLeft)
            handler.postDelayed(this, 1000)
        }
    }

    /**
     * Bound to the main looper, so ticks and recordTime updates run on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    private fun setupViews() {
        window.statusBarColor = Color.WHITE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        binding.stopOrStatView.setOnClickListener { onPlayPauseClick(it) }
        binding.recyclerviewImage.layoutManager = GridLayoutManager(this, 4)
        // The adapter is given meeting.images, which addImage appends to before notifying it.
        binding.recyclerviewImage.adapter = SmallImageAdapter(layoutInflater, meeting.images)
        binding.itemMark.setOnClickListener { onMarkClick(it) }
        binding.gone.setOnClickListener { onSaveClick(it) }
        binding.itemImage.setOnClickListener { onPhotoClick(it) }
    }

    private fun onPlayPauseClick(v: View) {
        recorder?.let {
            // The recognizer's running state drives the toggle, so the button does nothing until
            // startRecording has created it.
            if (!it.isRunning()) {
                // 开始录制
                binding.stopOrStatView.setImageResource(R.mipmap.ic_item_pause)
                startTimer()
            } else {
                // 停止录制
                binding.stopOrStatView.setImageResource(R.mipmap.ic_item_voice)
                stopTimer()
            }
        }
    }

    private fun onMarkClick(v: View) {
        // start is captured when the popup opens and end when the label is confirmed; opened at 10
        // and confirmed at 15, the range is 11..15.
        val start = seconds + 1
        val popup = MarksPopup(this, meeting.marks)
        popup.onAddMark = {
            popup.dismiss()
            addMark(it, start, seconds)
        }
        // Called by the popup when a mark changes; a re-render is all this screen needs.
        popup.onMarkUpdate = {
            renderText()
        }
        popup.showAtLocation(binding.root, Gravity.BOTTOM, 0, 0)
    }

    private fun onSaveClick(v: View) {
        // The recognizer is paused and stopped before the meeting is filled in and saved.
        recorder?.pause()
        recorder?.stop()
        meeting.timeLength = seconds
        meeting.createTime = System.currentTimeMillis()
        meeting.updateTime = System.currentTimeMillis()
        val speaker = meeting.items[0].speaker
        speaker.name = ""
        // Start time is the first finished block's second, or 0 with no text; the in-progress
        // block is not in speakerTexts.
        speaker.startTime = speakerTexts.getOrNull(0)?.time ?: 0
        speaker.endTime = seconds
        speaker.texts = speakerTexts
        // Images gathered during recording are also attached to the only item.
        meeting.images.forEach {
            meeting.items[0].images.add(it)
        }
        ProjectManager.saveMeeting(meeting)
        // The saved meeting is passed under the key "data" and this screen finishes, so going back
        // does not return to recording.
        val intent = ActivityArgs.create().put("data", meeting).attach(Intent(this, DetailActivity::class.java))
        startActivity(intent)
        finish()
    }

    private fun onPhotoClick(v: View) {
        AlertDialog.Builder(this)
            .setTitle("请选择")
            .setItems(arrayOf("拍照", "从相册中选取")) { dialog, which ->
                onPhotoSourceSelected(dialog, which)
            }
            .show()
    }

    private fun onPhotoSourceSelected(dialog: DialogInterface, which: Int) {
        // Index 0 is the first dialog item, the camera; any other index opens the gallery limited
        // to one picture.
        if (which == 0) {
            PictureSelector.create(this).camera(PickerConfig.create()).forResult(
                object : ResultCallback<MediaItem> {
                    override fun onResult(result: ArrayList<MediaItem>) {
                        // Only the first result is used; a missing path adds nothing, and a failed
                        // save shows a toast.
                        result[0]?.let { item ->
                            item.path?.let { path ->
                                ProjectManager.saveImage(path).addOnSuccessListener {
                                    addImage(it)
                                }.addOnFailureListener {
                                    Toast.makeText(this@MeettingActivity, "添加失败", Toast.LENGTH_SHORT).show()
                                }
                            }
                        }
                    }

                    override fun onCancel() {

                    }
                })
        } else {
            PictureSelector.create(this).gallery(PickerConfig.create())
                .maxSelectNum(1)
                .subscribeOn(Schedulers.io())
                .forResult(object : ResultCallback<MediaItem> {
                    override fun onResult(result: ArrayList<MediaItem>) {
                        // Same handling as the camera branch: first item only, saved before being
                        // added.
                        result[0]?.let { item ->
                            item.path?.let { path ->
                                ProjectManager.saveImage(path).addOnSuccessListener {
                                    addImage(it)
                                }.addOnFailureListener {
                                    Toast.makeText(this@MeettingActivity, "添加失败", Toast.LENGTH_SHORT).show()
                                }
                            }
                        }
                    }

                    override fun onCancel() {

                    }
                })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMeettingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupViews()

        // 动态获取录音权限
        ActivityCompat.requestPermissions(this, permissions, 200)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the tick loop so it no longer updates the binding after the screen is gone.
        handler.removeCallbacks(timerRunnable)
        recorder?.pause()
        recorder?.release()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is checked, since just one permission is requested.
        if (requestCode == 200 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // startRecording builds the recognizer off the main thread, which is why it posts
            // every view change back to the main thread.
            thread {
                startRecording()
            }
        } else {
            Toast.makeText(this, "请手动给予软件录音权限", Toast.LENGTH_SHORT).show()
            // Without the permission, the screen shows a toast and closes.
            finish()
        }
    }
}
