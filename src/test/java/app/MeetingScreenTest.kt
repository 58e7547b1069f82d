/*
 * Covers the meeting detail screen under Robolectric. saveMeeting writes one fixed 10-second
 * meeting as JSON, optionally with a matching WAV, and registers a player duration. open reaches
 * that meeting from the home list, so DetailActivity receives it as it would for a user. clickCard
 * sets the controller and the binding b, which the row helpers share; list row 0 is the header and
 * rows 1 to 3 are the speakers. Looper time is advanced explicitly, so playback, highlighting and
 * subtitles are checked at chosen seconds.
 */
package app

import android.content.DialogInterface
import android.graphics.Bitmap
import android.os.Looper
import android.text.Spanned
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import audio.ActivityArgs
import audio.ProjectManager
import com.garrodex.xq.pusher2.MainActivity
import com.garrodex.xq.pusher2.R
import com.garrodex.xq.voicehelper.activity.AsrActivity
import com.garrodex.xq.voicehelper.activity.DetailActivity
import com.garrodex.xq.voicehelper.activity.FileActivity
import com.garrodex.xq.voicehelper.asr.data.*
import com.garrodex.xq.voicehelper.databinding.*
import com.garrodex.xq.voicehelper.widget.*
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import server.StubServer
import wav.WavWriter
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date

/** The meeting screen: open, play, search, edit, subtitles, more, share and marks. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MeetingScreenTest {
    private lateinit var server: StubServer
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<DetailActivity>
    private lateinit var b: ActivityDetailBinding

    @Before
    fun setUp() {
        server = TestSupport.homeSetUp()
    }

    @After
    fun tearDown() = server.stop()

    /** Saves a 10 s meeting: speaker 1, speaker 2, speaker 1 again, a mark on 3..4 s, a photo, a keyword. */
    private fun saveMeeting(wav: Boolean) {
        val photo = File(ProjectManager.imageDir, "p.png")
        // A real 40×40 PNG, so the image label points at a file that can be decoded.
        photo.outputStream().use { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val image = ImageLabel(0, photo.path, 2)
        val items = arrayListOf(
            MeetItem(Speaker(0, null, 0, 5, listOf(RecordText("大家好，", 0), RecordText("今天讨论预算。", 3))), arrayListOf(image)),
            MeetItem(Speaker(1, null, 6, 8, listOf(RecordText("预算已经批了。", 6)))),
            MeetItem(Speaker(0, null, 9, 10, listOf(RecordText("好的。", 9)))),
        )
        val t = 1_700_000_000_000
        val m = Meeting("m1", "", ProjectManager.getVoicePath("m1"), 10, t, t, items, arrayListOf(image),
            arrayListOf(Mark("预算", 3, 4)), keywords = arrayListOf("预算"))
        // At 16 kHz, 16-bit mono that is 32 000 bytes a second, so 320 000 bytes make the 10 s the
        // meeting declares.
        if (wav) WavWriter(File(m.wavFile)).apply { write(ByteArray(320_000)); close() }
        // Registered even without a WAV, so Robolectric's player reports this 10 000 ms duration
        // for the path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(m.wavFile), ShadowMediaPlayer.MediaInfo(10_000, 0))
        File(ProjectManager.meetDir, "m1.json").writeText(Gson().toJson(m))
    }

    private fun saved() = Gson().fromJson<Meeting>(File(ProjectManager.meetDir, "m1.json").readText(), Meeting::class.java)

    /**
     * Waits for the single card, taps it and builds DetailActivity from the intent that the tap
     * started.
     */
    private fun clickCard(list: RecyclerView, from: android.app.Activity): DetailActivity {
        TestSupport.waitUntil { list.adapter!!.itemCount == 1 }
        ListMeetBinding.bind(holder(list, 0)).itemCard.performClick()
        controller = Robolectric.buildActivity(DetailActivity::class.java, shadowOf(from).nextStartedActivity).setup()
        // Set here so every helper below reads the activity that was just opened.
        b = ActivityDetailBinding.bind(controller.get().findViewById(R.id.main))
        idle()
        return controller.get()
    }

    /** Opens the saved meeting from the home list, as a user does. */
    private fun open(wav: Boolean = true): DetailActivity {
        saveMeeting(wav)
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        return clickCard(home.binding.recyclerview, home)
    }

    private fun holder(list: RecyclerView, i: Int): View {
        // Scrolls and idles first, since RecyclerView only has holders for laid-out positions.
        list.scrollToPosition(i)
        idle()
        return list.findViewHolderForAdapterPosition(i)!!.itemView
    }
    private fun row(i: Int) = ListSpeakerBinding.bind(holder(b.recyclerview, i))
    private fun top() = LayoutSpearkTopBinding.bind(holder(b.recyclerview, 0))
    /**
     * One TimeSeekClickSpan per text, in order: row 1 has two, for 0 s and 3 s.
     */
    private fun spans(i: Int) = (row(i).content.text as Spanned).let { it.getSpans(0, it.length, MeetAdapter.TimeSeekClickSpan::class.java) }
    /**
     * idleFor moves the looper clock forward, running timed posts such as playback progress.
     */
    private fun idle(ms: Long = 50) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun popup() = shadowOf(app).latestPopupWindow
    private fun text(v: View) = (v as android.widget.TextView).text.toString()
    /**
     * Depth first: returns the first EditText found in the view tree.
     */
    private fun View.edit(): EditText? = this as? EditText ?: (this as? android.view.ViewGroup)?.children?.firstNotNullOfOrNull { it.edit() }

    /** Types [value] into the latest dialog's input and confirms it. */
    private fun answer(value: String) {
        idle()
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        d.window!!.decorView.edit()!!.setText(value)
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun opensFromHomeAndFileListWithHeaderRowsAndMarks() {
        val detail = open()
        TestSupport.screenshot(detail, "detail")
        val top = top()
        assertEquals("无标题", text(top.titleView))
        // The date is formatted in the JVM's time zone, so the check builds it the same way.
        assertEquals(SimpleDateFormat("MM-dd HH:mm").format(Date(1_700_000_000_000)) + " · APP", text(top.description))
        assertEquals("00:10", text(top.timesView))
        assertEquals("1", text(top.marks))
        assertEquals("预算", text(top.flowLayout.getChildAt(0)))
        assertEquals(1, top.recyclerviewImage.adapter!!.itemCount)
        // Speaker 0 appears twice, in rows 1 and 3, both times as 说话人1.
        assertEquals(listOf("说话人1", "说话人2", "说话人1"), (1..3).map { text(row(it).speakerName) })
        // Row 2's speaker has id 1 and is shown as 说话人2, yet colored colorSpeaker1: the displayed
        // number counts from 1 while the color follows the id.
        assertEquals(app.getColor(R.color.colorSpeaker1), row(2).speakerName.currentTextColor)
        assertEquals("00:06", text(row(2).speakerStartTime))
        assertEquals("大家好，今天讨论预算。", text(row(1).content))
        // The 3..4 s mark covers only the text that starts at 3 s.
        assertEquals(listOf(false, true), spans(1).map { it.isInMark })
        assertEquals(1, row(1).imagesView.childCount)
        b.back.performClick()
        assertTrue(detail.isFinishing)

        val files = Robolectric.buildActivity(FileActivity::class.java).setup().get()
        clickCard(ActivityFileBinding.bind(files.findViewById(R.id.main)).recyclerview, files)
        // Opened from the file list: the header plus three speaker rows.
        assertEquals(4, b.recyclerview.adapter!!.itemCount)
        assertEquals("预算已经批了。", text(row(2).content))
    }

    @Test
    fun playsTheWavWithSeekSpeedAndHighlight() {
        val players = arrayListOf<ShadowMediaPlayer>()
        // Collects every player the screen creates, so the single one can be inspected.
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
        val detail = open()
        assertEquals("00:10", text(b.totalTime))
        assertEquals(10, b.timerSeek.maxValue)
        // The seek bar marks the mark's start second.
        assertEquals(listOf(3), b.timerSeek.marks)
        val lm = b.recyclerview.layoutManager as LinearLayoutManager
        // -1 means no row is completely visible yet; after 3.2 s of playback the list has scrolled
        // so that one is.
        assertEquals(-1, lm.findLastCompletelyVisibleItemPosition())
        b.playOrStop.performClick()
        assertEquals(DataSource.toDataSource(ProjectManager.getVoicePath("m1")), players.single().dataSource)
        assertEquals(ShadowMediaPlayer.State.STARTED, players[0].state)
        idle(3200)
        assertEquals("00:03", text(b.currentTime))
        assertTrue(lm.findLastCompletelyVisibleItemPosition() >= 1)
        // At 3.2 s the text that started at 3 s is selected.
        assertEquals(listOf(false, true), spans(1).map { it.isSelect })
        // The text started at 3 s stays highlighted while it is spoken.
        idle(1000)
        assertEquals("00:04", text(b.currentTime))
        assertEquals(listOf(false, true), spans(1).map { it.isSelect })
        // Forward jumps 5 s: 4 becomes 9.
        b.forward.performClick()
        idle()
        assertEquals("00:09", text(b.currentTime))

        // Backward twice from 9: first 4, then 0 rather than -1.
        b.backward.performClick()
        b.backward.performClick()
        assertEquals("00:00", text(b.currentTime))
        idle()
        // The player position is checked only after idling, once the seek has reached the player.
        assertEquals(0, players[0].currentPositionRaw / 1000)
        // Speed cycles through five steps: the first tap gives 1.25x and four more return to 1.0x.
        b.speed.performClick()
        assertEquals("1.25x", text(b.speed))
        repeat(4) { b.speed.performClick() }
        assertEquals("1.0x", text(b.speed))

        // Dragging the seek bar's thumb from 2.5 to 7.6 units seeks to 7 s.
        val bar = b.timerSeek
        // The bar runs vertically: value v sits at pad + v × unit, where unit is the padded height
        // split into the 10 seconds; x is just inside the right edge.
        val pad = getDp(16).toFloat()
        val unit = (bar.height - 2 * pad) / 10
        for ((action, v) in listOf(MotionEvent.ACTION_DOWN to 2.5f, MotionEvent.ACTION_MOVE to 7.6f, MotionEvent.ACTION_UP to 7.6f)) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, bar.width - 5f, pad + v * unit, 0))
        }
        // 7.6 units give 00:07, so the drag value is rounded down to whole seconds.
        assertEquals("00:07", text(b.currentTime))
        idle()
        assertEquals(7, players[0].currentPositionRaw / 1000)

        // Tapping the second row's text seeks to its 6 s and highlights it.
        spans(2)[0].onClick(row(2).content)
        idle()
        assertEquals("00:06", text(b.currentTime))
        assertTrue(spans(2)[0].isSelect)
        // A second tap on play pauses the player.
        b.playOrStop.performClick()
        assertEquals(ShadowMediaPlayer.State.PAUSED, players[0].state)
        TestSupport.screenshot(detail, "detail-play")
    }

    @Test
    fun searchFindsEveryHitAndMovesThroughThem() {
        open()
        b.itemSearch.performClick()
        assertTrue(b.searchContent.isVisible)
        // A first hit below the visible rows is scrolled into view as the next/previous bar appears.
        val lm = b.recyclerview.layoutManager as LinearLayoutManager
        assertTrue(lm.findLastVisibleItemPosition() < 3)
        b.searchInput.setText("好的")
        // The idle lets the scroll to the hit in row 3 happen.
        idle(1000)
        assertEquals("1/1", text(b.searchControllerText))
        assertEquals(3, lm.findLastCompletelyVisibleItemPosition())
        b.searchInput.setText("预算")
        // Start offsets of the search highlights in a row's text.
        fun hits(i: Int) = (row(i).content.text as Spanned).let { t -> t.getSpans(0, t.length, MeetAdapter.SearchSpan::class.java).map { t.getSpanStart(it) } }
        assertEquals("1/2", text(b.searchControllerText))
        // Only the current hit is highlighted: 预算 at offset 8 of 大家好，今天讨论预算。 in row 1, and none in
        // row 2 until next moves there.
        assertEquals(listOf(8), hits(1))
        assertEquals(listOf<Int>(), hits(2))
        b.searchControllerNext.performClick()
        assertEquals("2/2", text(b.searchControllerText))
        assertEquals(listOf<Int>(), hits(1))
        assertEquals(listOf(0), hits(2))
        // Next wraps from 2/2 to 1/2, and last wraps from 1/2 back to 2/2.
        b.searchControllerNext.performClick()
        assertEquals("1/2", text(b.searchControllerText))
        b.searchControllerLast.performClick()
        assertEquals("2/2", text(b.searchControllerText))
        b.searchInput.setText("会议")
        assertEquals("0/0", text(b.searchControllerText))
        b.searchCancel.performClick()
        // Cancel hides both bars and removes the highlight.
        assertFalse(b.searchContent.isVisible || b.searchControllerContent.isVisible)
        assertEquals(listOf<Int>(), hits(2))

        // Tapping a keyword chip in the header searches for that keyword.
        top().flowLayout.getChildAt(0).performClick()
        assertTrue(b.searchContent.isVisible)
        assertEquals("预算", b.searchInput.text.toString())
        assertEquals("1/2", text(b.searchControllerText))
    }

    @Test
    fun editsTextTitleAndSpeakerIntoTheSavedJson() {
        open()
        b.itemEdit.performClick()
        assertTrue(b.editContent.isVisible)
        // In edit mode, tapping a text opens an input for that text alone.
        spans(1)[0].onClick(row(1).content)
        answer("各位好，")
        top().titleView.performClick()
        answer("周会")
        // Renaming row 3's speaker renames speaker 0 everywhere, so row 1 changes too.
        row(3).speakerName.performClick()
        answer("张三")
        b.editSubmit.performClick()
        assertFalse(b.editContent.isVisible)
        assertEquals("周会", text(top().titleView))
        assertEquals(listOf("张三", "说话人2", "张三"), (1..3).map { text(row(it).speakerName) })
        assertEquals("各位好，今天讨论预算。", text(row(1).content))
        // Saving is asynchronous, so the JSON is polled until the last renamed item carries the
        // name.
        TestSupport.waitUntil { saved().items[2].speaker.name == "张三" }
        val json = saved()
        assertEquals("周会", json.title)
        // The untouched speaker keeps a null name; 说话人2 is only its displayed default.
        assertEquals(listOf("张三", null, "张三"), json.items.map { it.speaker.name })
        assertEquals("各位好，", json.items[0].speaker.texts[0].text)
    }

    @Test
    fun subtitlesFollowThePlayPosition() {
        open()
        b.itemZimu.performClick()
        assertTrue(b.zimuView.isVisible)
        b.playOrStop.performClick()
        idle(3200)
        // At 3.2 s the subtitle is the text that started at 3 s; at 6.2 s it is row 2's text,
        // which starts at 6 s.
        assertEquals("今天讨论预算。", text(b.zimuView))
        idle(3000)
        assertEquals("预算已经批了。", text(b.zimuView))
        b.itemZimu.performClick()
        assertFalse(b.zimuView.isVisible)
    }

    @Test
    fun moreSwitchesAiAndServerSubmit() {
        val detail = open()
        // Before submission the submit tip and button show, and the translated tip is hidden.
        assertTrue(b.tipSubmit.isVisible && b.submitServer.isVisible)
        assertFalse(b.tipTrans.isVisible)
        b.itemMoreSet.performClick()
        val more = popup() as MoreSetttingPopup
        more.binding.showTime.performClick()
        more.binding.showSpeaker.performClick()
        assertFalse(row(1).speakerStartTime.isVisible || row(1).speakerName.isVisible)
        // Hiding the time and the speaker is saved as the meeting's settings.
        TestSupport.waitUntil { saved().settings == MeetSetting(false, false) }
        more.binding.itemAI.performClick()
        // The AI item closes the more popup and opens the AI popup.
        assertFalse(more.isShowing)
        assertTrue(popup() is AiPopup)

        b.submitServer.performClick()
        assertEquals(AsrActivity::class.java.name, shadowOf(detail).nextStartedActivity.component!!.className)
        b.itemMoreSet.performClick()
        (popup() as MoreSetttingPopup).binding.itemSubmit.performClick()
        val intent = shadowOf(detail).nextStartedActivity
        assertEquals("m1", (ActivityArgs.from(intent)!!.get("data") as Meeting).id)
        val asr = Robolectric.buildActivity(AsrActivity::class.java, intent).setup().get()
        ActivityAsrBinding.bind(asr.findViewById(R.id.main)).submit.performClick()
        TestSupport.waitUntil { asr.isFinishing }
        // The screen shows the submission only after a pause and resume, once AsrActivity has
        // finished and saved it.
        controller.pause().resume()
        assertFalse(b.tipSubmit.isVisible || b.submitServer.isVisible)
        assertTrue(b.tipTrans.isVisible)
        assertTrue(saved().isSubmitServerTranslate)
    }

    @Test
    fun shareRobotAndMarksPopups() {
        open()
        b.itemShare.performClick()
        assertTrue(popup() is ExportMeetPopup)
        b.itemRobot.performClick()
        assertTrue(popup() is AiPopup)
        top().itemMarks.performClick()
        val marks = popup() as MarksPopup
        idle()
        // A long press on the mark followed by a confirmation deletes it: the spans, the count,
        // the seek bar marks and the saved JSON all clear.
        ListMarkBinding.bind(holder(marks.binding.recyclerview, 0)).content.performLongClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(listOf(false, false), spans(1).map { it.isInMark })
        assertEquals("0", text(top().marks))
        assertEquals(listOf<Int>(), b.timerSeek.marks)
        TestSupport.waitUntil { saved().marks.isEmpty() }
    }

    @Test
    fun meetingWithoutItsWavShowsAMessage() {
        val detail = open(wav = false)
        b.playOrStop.performClick()
        assertEquals("未找到会议录音文件", ShadowToast.getTextOfLatestToast())
        b.forward.performClick()
        // Without a player, forward still moves the clock by 5 s, from 0 to 5.
        assertEquals("00:05", text(b.currentTime))
        assertFalse(detail.isFinishing)
    }
}
