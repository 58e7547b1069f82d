/*
 * Exercises the meeting file list under Robolectric on a fixed 360×800 dp screen, against a stub
 * server started for each test. Meetings are written as JSON straight into meetDir, and the list
 * is opened the way a user does, from home. Each test then works the rows, the search, the row
 * tools or the export popup. It checks the visible rows, the rewritten JSON, the files written to
 * the public Downloads directory and the share intents. Asynchronous list and file updates are
 * awaited by polling.
 */
package app

import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import audio.ActivityArgs
import audio.ProjectManager
import com.garrodex.xq.pusher2.MainActivity
import com.garrodex.xq.pusher2.R
import com.garrodex.xq.voicehelper.activity.DetailActivity
import com.garrodex.xq.voicehelper.activity.FileActivity
import com.garrodex.xq.voicehelper.asr.data.MeetItem
import com.garrodex.xq.voicehelper.asr.data.Meeting
import com.garrodex.xq.voicehelper.asr.data.RecordText
import com.garrodex.xq.voicehelper.asr.data.Speaker
import com.garrodex.xq.voicehelper.widget.ExportMeetPopup
import com.google.gson.Gson
import org.apache.poi.xwpf.extractor.XWPFWordExtractor
import org.apache.poi.xwpf.usermodel.XWPFDocument
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.StubServer
import java.io.File

/** Meeting files: the file list, its row tools and the export popup. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
class MeetingFilesTest {
    private lateinit var server: StubServer
    private val app get() = RuntimeEnvironment.getApplication()
    private val downloads get() = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)

    @Before
    fun setUp() {
        server = TestSupport.homeSetUp()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * The fifth constructor value is a fixed instant plus minute × 60 000 ms, and the list orders
     * by it newest first: minutes 3, 2 and 1 give 产品评审, 无标题 and 周会.
     */
    private fun save(id: String, title: String, minute: Int, keywords: List<String> = listOf(), summarys: List<String> = listOf()): Meeting {
        val texts = listOf(RecordText("$title 开场。", 0), RecordText("第二句。", 3))
        val meeting = Meeting(id, title, ProjectManager.getVoicePath(id), 65, 1_700_000_000_000 + minute * 60_000L, 1_700_000_000_000,
            arrayListOf(MeetItem(Speaker(0, null, 0, 5, texts))), summarys = ArrayList(summarys), keywords = ArrayList(keywords))
        // Written directly as Gson JSON, the same form the keyword and export tests read back.
        File(ProjectManager.meetDir, "$id.json").writeText(Gson().toJson(meeting)!!)
        return meeting
    }

    /** Opens the file list the way the user does, from home's [button]. */
    private fun openFiles(button: (MainActivity) -> View): FileActivity {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        button(home).performClick()
        // The click must have started FileActivity; its intent is reused to build the list
        // activity itself.
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(FileActivity::class.java.name, intent.component!!.className)
        // Draining the rest keeps a later nextStartedActivity check from returning the permission
        // request.
        while (shadowOf(home).nextStartedActivity != null) Unit // home's permission request
        return Robolectric.buildActivity(FileActivity::class.java, intent).setup().get()
    }

    private fun FileActivity.list() = findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerview)

    private fun FileActivity.row(index: Int): View {
        // Idling first lets pending adapter updates lay the row out, since only laid-out positions
        // have a holder.
        idle()
        return list().findViewHolderForAdapterPosition(index)!!.itemView
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun FileActivity.titles() = (0 until list().adapter!!.itemCount).map { row(it).text(R.id.title) }

    /** Searches for [text] and waits for the list to show [expected]. */
    private fun FileActivity.search(text: String, vararg expected: String) {
        findViewById<EditText>(R.id.searchInput).setText(text)
        findViewById<View>(R.id.searchBtn).performClick()
        // The filtered list may arrive later, so the shown titles are polled rather than read
        // once.
        TestSupport.waitUntil { titles() == expected.toList() }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun openExport(files: FileActivity, index: Int): ExportMeetPopup {
        // The share tool opens the export popup; the looper is idled so the popup is showing
        // before it is fetched.
        files.row(index).findViewById<View>(R.id.toolShare).performClick()
        idle()
        val popup = shadowOf(app).latestPopupWindow as ExportMeetPopup
        assertTrue(popup.isShowing)
        return popup
    }

    @Test
    fun fileListOpensFromHomeSearchesAndOpensTheMeeting() {
        save("a", "周会", 1, keywords = listOf("预算"))
        save("b", "产品评审", 3, summarys = listOf("讨论Budget"))
        save("c", "", 2)
        // The search button also opens the file list; only the second opening, from itemFile, is
        // used below.
        openFiles { it.binding.searchBtn }
        val files = openFiles { it.binding.itemFile }
        // Loading is asynchronous; there are three rows, one per saved JSON file.
        TestSupport.waitUntil { files.list().adapter!!.itemCount == 3 }
        // A blank title is shown as 无标题.
        assertEquals(listOf("产品评审", "无标题", "周会"), files.titles())
        assertEquals(View.VISIBLE, files.row(0).findViewById<View>(R.id.toolContent).visibility)
        TestSupport.screenshot(files, "files")

        // Search matches keywords and summaries: 预算 finds 周会's keyword, budget finds nothing and
        // Budget finds 产品评审's summary, so case matters. A blank query shows every row again.
        files.search("预算", "周会")
        files.search("budget")
        files.search("Budget", "产品评审")
        files.search("  ", "产品评审", "无标题", "周会")

        // Row 2 is meeting a; its Meeting is passed in the intent's ActivityArgs under data.
        files.row(2).findViewById<View>(R.id.item).performClick()
        val detail = shadowOf(files).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, detail.component!!.className)
        assertEquals("a", (ActivityArgs.from(detail)!!.get("data") as Meeting).id)
        // DetailActivity set up from that intent stays open.
        assertFalse(Robolectric.buildActivity(DetailActivity::class.java, detail).setup().get().isFinishing)

        files.findViewById<View>(R.id.back).performClick()
        assertTrue(files.isFinishing)
    }

    @Test
    fun rowToolsEditKeywordsAndDelete() {
        save("a", "周会", 1, summarys = listOf("一", "二", "三", "四"))
        save("b", "复盘", 2)
        val files = openFiles { it.binding.itemFile }
        TestSupport.waitUntil { files.list().adapter!!.itemCount == 2 }

        val row = files.row(1)
        // Row 1 is the older meeting a; only its first three summaries show, each prefixed by a
        // dot and a tab.
        assertEquals(listOf("·\t一", "·\t二", "·\t三"), listOf(R.id.summary1, R.id.summary2, R.id.summary3).map { row.text(it) })
        // Without keywords the keyword area is hidden.
        assertEquals(View.GONE, row.findViewById<View>(R.id.keyView).visibility)
        row.findViewById<View>(R.id.toolKeyword).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val input = dialog.window!!.decorView.touchables.filterIsInstance<EditText>().single()
        // The input holds one keyword per line. The empty line and the trailing newline add none,
        // and the leading space of 乙 is kept, so five keywords are saved.
        input.setText("甲\n\n 乙\n丙\n丁\n戊\n")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The dialog saves asynchronously, so the JSON is polled until the last keyword appears.
        TestSupport.waitUntil { File(ProjectManager.meetDir, "a.json").readText().contains("戊") }
        val saved = Gson().fromJson(File(ProjectManager.meetDir, "a.json").readText(), Meeting::class.java)!!
        assertEquals(listOf("甲", " 乙", "丙", "丁", "戊"), saved.keywords)
        val redrawn = files.row(1)
        // Only four keyword views exist, so the fifth keyword is saved but not shown.
        assertEquals(listOf("甲", " 乙", "丙", "丁"), listOf(R.id.key1, R.id.key2, R.id.key3, R.id.key4).map { redrawn.text(it) })

        openExport(files, 0).dismiss()
        // Row 0 is meeting b; confirming the delete removes both its JSON file and its row.
        files.row(0).findViewById<View>(R.id.toolDelete).performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(File(ProjectManager.meetDir, "b.json").exists())
        assertEquals(listOf("周会"), files.titles())

        // The row that moved up after the delete is the one redrawn with its new keywords.
        files.row(0).findViewById<View>(R.id.toolKeyword).performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).apply {
            window!!.decorView.touchables.filterIsInstance<EditText>().single().setText("己")
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        TestSupport.waitUntil { files.row(0).text(R.id.key1) == "己" }
    }

    /** Clicks [item] and checks the file it wrote in Downloads, the toast and the share intent. */
    private fun export(files: FileActivity, item: Int, name: String): File {
        val popup = openExport(files, 0)
        popup.contentView.findViewById<View>(item).performClick()
        val file = File(downloads, name)
        // The toast names the absolute path in Downloads, and its arrival shows the write has
        // finished.
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "已导出至：${file.absolutePath}" }
        assertFalse(popup.isShowing)
        val send = shadowOf(files).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, send.action)
        // Decoded because the Chinese file name is percent-encoded in the URI's string form.
        assertEquals("content://com.garrodex.xq.voicehelper.FileProvider/download/$name", Uri.decode(send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java).toString()))
        // The read grant lets the receiving app open the content URI.
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        return file
    }

    @Test
    fun exportCopiesAndWritesEachFormat() {
        val meeting = save("a", "周会", 1)
        // A 100-byte WAV file, which the voice export below must copy in full.
        File(meeting.wavFile).writeBytes(ByteArray(100) { it.toByte() })
        val files = openFiles { it.binding.itemFile }
        TestSupport.waitUntil { files.list().adapter!!.itemCount == 1 }

        val copy = openExport(files, 0)
        TestSupport.screenshot(copy.contentView.rootView, "export")
        copy.contentView.findViewById<View>(R.id.itemCopy).performClick()
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        // Copy joins the speaker's texts with no separator: 周会 开场。 followed by 第二句。.
        assertEquals("周会 开场。第二句。", clip.getItemAt(0).text)
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast())
        assertFalse(copy.isShowing)

        assertEquals("周会 开场。第二句。", export(files, R.id.itemTxt, "周会.txt").readText())
        // The JSON export is byte for byte the saved meeting file.
        assertEquals(File(ProjectManager.meetDir, "a.json").readText(), export(files, R.id.itemShare, "周会.json").readText())
        val docx = export(files, R.id.itemDoc, "周会.docx")
        // The docx body, read back with POI, holds the same joined text.
        XWPFDocument(docx.inputStream()).use { assertEquals("周会 开场。第二句。", XWPFWordExtractor(it).text.trim()) }
        assertEquals(100, export(files, R.id.itemVoice, "周会.wav").readBytes().size)
    }

    @Test
    fun aSlashInTheTitleIsWrittenAsUnderscoreInDownloads() {
        save("a", "周会/复盘", 1)
        val files = openFiles { it.binding.itemFile }
        TestSupport.waitUntil { files.list().adapter!!.itemCount == 1 }
        // The slash becomes an underscore only in the file name; the exported text keeps it.
        assertEquals("周会/复盘 开场。第二句。", export(files, R.id.itemTxt, "周会_复盘.txt").readText())
        assertTrue(export(files, R.id.itemDoc, "周会_复盘.docx").length() > 0)
    }

    @Test
    fun exportFailureKeepsPopupAndOutsideTapCloses() {
        save("a", "", 1)
        val files = openFiles { it.binding.itemFile }
        TestSupport.waitUntil { files.list().adapter!!.itemCount == 1 }
        val popup = openExport(files, 0)
        // No WAV was written for this meeting, so the voice export fails: a 导出失败 toast appears,
        // the popup stays and nothing is shared.
        popup.contentView.findViewById<View>(R.id.itemVoice).performClick()
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast()?.startsWith("导出失败：") == true }
        assertTrue(popup.isShowing)
        assertEquals(null, shadowOf(files).nextStartedActivity)

        // Without a title the file is named by the time.
        popup.contentView.findViewById<View>(R.id.itemTxt).performClick()
        TestSupport.waitUntil { !popup.isShowing }
        // The pattern requires exactly 13 digits before .txt, inside the Download directory.
        assertTrue(ShadowToast.getTextOfLatestToast()!!.matches(Regex("已导出至：.*/Download/\\d{13}\\.txt")))

        val other = openExport(files, 0)
        // A tap on the panel itself keeps the popup open; a tap on its outer content view
        // dismisses it.
        other.contentView.findViewById<View>(R.id.window).performClick()
        assertTrue(other.isShowing)
        other.contentView.performClick()
        assertFalse(other.isShowing)
    }
}
