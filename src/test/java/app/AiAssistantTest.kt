/*
 * Drives the meeting screen's AI popup end to end under Robolectric, against a stub server started
 * for each test. Each test builds DetailActivity around a generated meeting, taps the AI button
 * and waits for the pager's summary and chat pages. It then works those pages and checks what
 * reached the server and what was saved to the meeting's robot file. Asynchronous work is awaited
 * by polling with TestSupport.waitUntil. Reopening the popup after closing it shows which results
 * were reloaded from that file rather than requested again.
 */
package app

import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.chat.ChatHelper
import audio.ActivityArgs
import audio.ProjectManager
import com.garrodex.xq.pusher2.R
import com.garrodex.xq.voicehelper.activity.DetailActivity
import com.garrodex.xq.voicehelper.activity.MarkmapActivity
import com.garrodex.xq.voicehelper.asr.data.MeetItem
import com.garrodex.xq.voicehelper.asr.data.Meeting
import com.garrodex.xq.voicehelper.asr.data.RecordText
import com.garrodex.xq.voicehelper.asr.data.Speaker
import com.garrodex.xq.voicehelper.fragment.AiChatFragment
import com.garrodex.xq.voicehelper.fragment.AiSummaryFragment
import com.garrodex.xq.voicehelper.widget.AiPopup
import com.garrodex.xq.voicehelper.widget.NoStateFragmentViewPagerAdapter
import org.json.JSONObject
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.StubServer
import java.io.File

/** The AI popup of the meeting screen (summary, samples, chat, shortcuts) and the mind map. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AiAssistantTest {
    private lateinit var server: StubServer
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Five sentences ending in 。, so the summary test can check a cut to the first three.
     */
    private val text = "本周会议讨论了新版本的发布计划。产品组负责整理需求文档，周五之前提交。测试组需要在下周一开始回归测试，重点检查录音和导出功能。" +
        "市场部准备发布会的宣传材料，包括海报和视频。下次会议定在下周三上午十点。"

    @Before
    fun setUp() {
        server = TestSupport.homeSetUp()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Counts log entries equal to the method and path, so a test can prove a second opening sent
     * no new request.
     */
    private fun requests(path: String) = server.received().count { it == "POST $path" }

    /**
     * The id picks both the voice path and the robot file name, so tests with different ids share
     * no saved AI results; said becomes the single speaker's only text.
     */
    private fun detail(id: String = "m1", said: String = text): DetailActivity {
        val meeting = Meeting(id, "周会", ProjectManager.getVoicePath(id), 60, 1L, 1L,
            arrayListOf(MeetItem(Speaker(0, null, 0, 60, listOf(RecordText(said, 0))))))
        val intent = ActivityArgs.create().put("data", meeting).attach(Intent(app, DetailActivity::class.java))
        return Robolectric.buildActivity(DetailActivity::class.java, intent).setup().get()
    }

    /** Taps the meeting screen's AI button and waits for the popup's two pages. */
    private fun openAi(detail: DetailActivity, before: (AiPopup) -> Unit = {}): AiPopup {
        detail.findViewById<View>(R.id.itemRobot).performClick()
        // before gets the popup right after the click, while the pager has no pages yet, so hooks
        // on the pager see the first pages being added.
        val popup = (shadowOf(app).latestPopupWindow as AiPopup).also(before)
        TestSupport.waitUntil { popup.binding.viewPager.childCount == 2 }
        return popup
    }

    private fun AiPopup.page(i: Int) = (binding.viewPager.adapter as NoStateFragmentViewPagerAdapter).fragments[i]
    private fun AiPopup.summary() = page(0) as AiSummaryFragment
    private fun AiPopup.chat() = page(1) as AiChatFragment
    /**
     * Idle needs both the stop view gone and every message answered, so a question whose answer is
     * still pending never counts as done.
     */
    private fun AiChatFragment.idle() = binding!!.stopView.visibility == View.GONE && robot.messages.all { it.answer != null }
    private fun AlertDialog.text(id: Int) = findViewById<TextView>(id)!!.text.toString()
    private val TITLE = androidx.appcompat.R.id.alertTitle
    /**
     * The per-meeting file under aiDir where, as these tests show, the summary, the sample
     * questions and the conversation are saved.
     */
    private fun robotFile(id: String = "m1") = File(ProjectManager.aiDir, "$id.json")

    @Test
    fun summaryIsShownSavedAndReusedOnReopening() {
        val detail = detail()
        // What the summary page shows when the pager adds it, before any answer can arrive.
        val first = ArrayList<String>()
        val popup = openAi(detail) {
            it.binding.viewPager.setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
                override fun onChildViewAdded(parent: View, child: View) {
                    child.findViewById<TextView>(R.id.summaryText)?.let { first.add(it.text.toString()) }
                }
                override fun onChildViewRemoved(parent: View, child: View) {}
            })
        }
        // Exactly one placeholder proves the summary page first drew before any answer and was
        // added only once.
        assertEquals(listOf("正在生成摘要，请稍后..."), first)
        val summary = popup.summary().binding!!.summaryText
        TestSupport.waitUntil { summary.text.startsWith("概要：") }
        // Worked example: of the five sentences, the first three are everything before 市场部, and
        // the trailing note states 5 and 3.
        assertEquals("概要：" + text.substringBefore("市场部") + "（全文共5句，以上为开头3句。）", summary.text.toString())
        // Saving follows display asynchronously, so the file is polled until it contains the shown
        // summary.
        TestSupport.waitUntil { robotFile().takeIf { it.exists() }?.readText()?.contains(summary.text) == true }
        TestSupport.screenshot(popup.contentView, "ai_summary")

        popup.binding.close.performClick()
        val again = openAi(detail).summary().binding!!.summaryText
        assertEquals(summary.text.toString(), again.text.toString())
        // One chatCreate over two openings shows the second summary came from the robot file.
        assertEquals(1, requests("/api/chatCreate"))
    }

    @Test
    fun sampleQuestionsAndChatAreAnsweredSavedAndCopied() {
        val detail = detail()
        val popup = openAi(detail)
        val chat = popup.chat()
        val b = chat.binding!!
        TestSupport.waitUntil { b.simple3.text.isNotEmpty() }
        // The first sample quotes the transcript's first sentence without its full stop.
        assertEquals("“本周会议讨论了新版本的发布计划”具体指什么？", b.simple1.text.toString())
        assertTrue(b.simple3.text.contains("下周三上午十点"))
        TestSupport.waitUntil { robotFile().exists() && robotFile().readText().contains(b.simple2.text) }

        b.simple1.performClick()
        // The stop view shows as soon as a question is sent, before its answer streams in.
        assertEquals(View.VISIBLE, b.stopView.visibility)
        TestSupport.waitUntil { chat.idle() }
        // The padding spaces are trimmed: the stored question below has none.
        b.inputView.setText("  测试组什么时候开始回归测试？ ")
        b.inputSend.performClick()
        assertEquals("", b.inputView.text.toString())
        TestSupport.waitUntil { chat.idle() }
        val messages = chat.robot.messages.map { it.question to it.answer }
        assertEquals(listOf(b.simple1.text.toString(), "测试组什么时候开始回归测试？"), messages.map { it.first })
        // The stub answers the first sample with the sentence it quotes.
        assertEquals("本周会议讨论了新版本的发布计划。", messages[0].second)
        assertTrue(messages[1].second!!.contains("测试组需要在下周一开始回归测试"))
        assertEquals(View.VISIBLE, b.clearView.visibility)
        TestSupport.screenshot(b.root, "ai_chat")

        // Row 1 is the typed question's answer; its copy tool puts that answer on the clipboard
        // and shows a toast.
        b.recyclerview.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.itemCopy).performClick()
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        assertEquals(messages[1].second, clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast())

        // Reopened: samples and conversation come from the robot file, the samples were asked once.
        TestSupport.waitUntil { robotFile().readText().contains(messages[1].second!!) }
        popup.binding.close.performClick()
        val reopened = openAi(detail).chat()
        TestSupport.waitUntil { reopened.binding!!.recyclerview.childCount == 2 }
        assertEquals(b.simple2.text.toString(), reopened.binding!!.simple2.text.toString())
        assertEquals(messages, reopened.robot.messages.map { it.question to it.answer })
        // Two openings but one chatQuestion request: the reopened popup read the samples from the
        // robot file.
        assertEquals(1, requests("/api/chatQuestion"))
    }

    @Test
    fun chatIgnoresBlankAndBusySendsStopsAndClears() {
        val detail = detail()
        val popup = openAi(detail)
        val chat = popup.chat()
        val b = chat.binding!!
        // Whitespace-only input sends nothing, so no message appears and the clear button stays
        // hidden.
        b.inputView.setText("   ")
        b.inputSend.performClick()
        assertTrue(chat.robot.messages.isEmpty())
        assertEquals(View.GONE, b.clearView.visibility)

        b.inputView.setText("发布会准备了什么？")
        b.inputSend.performClick()
        // This question is sent while the first answer is still pending, so it is dropped: only
        // one message is recorded below.
        b.inputView.setText("第二个问题")
        b.inputSend.performClick()
        // Stopping ends the pending answer and stores 已停止生成 in its place.
        b.stopView.performClick()
        TestSupport.waitUntil { chat.idle() }
        assertEquals(listOf("发布会准备了什么？"), chat.robot.messages.map { it.question })
        assertEquals("已停止生成", chat.robot.messages[0].answer)

        b.clearView.performClick()
        // Clearing asks for confirmation first; only the positive button empties the conversation.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("确定要清空对话，重新开始吗？", dialog.text(android.R.id.message))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestSupport.waitUntil { chat.robot.messages.isEmpty() && b.clearView.visibility == View.GONE }
        // The cleared conversation is saved, so reopening shows none.
        TestSupport.waitUntil { !robotFile().readText().contains("发布会准备了什么？") }
        popup.binding.close.performClick()
        assertTrue(openAi(detail).chat().robot.messages.isEmpty())
    }

    @Test
    fun shortcutsSwitchToChatAndSendTheirRequests() {
        val popup = openAi(detail())
        val s = popup.summary().binding!!
        val chat = popup.chat()
        // The PPT shortcut only shows the toast 暂未开发 and leaves the pager on the summary page.
        s.itemPPT.performClick()
        assertEquals("暂未开发", ShadowToast.getTextOfLatestToast())
        s.itemChat.performClick()
        assertEquals(1, popup.binding.viewPager.currentItem)
        // tab1 takes the pager back to page 0, where the summary shortcuts are.
        popup.binding.tab1.performClick()
        assertEquals(0, popup.binding.viewPager.currentItem)

        // Each of these shortcuts switches to the chat page and sends its fixed question. The chat
        // must be idle before the next tap, because a send while busy is dropped.
        s.itemWait.performClick()
        assertEquals(1, popup.binding.viewPager.currentItem)
        TestSupport.waitUntil { chat.idle() }
        popup.binding.tab1.performClick()
        s.itemTranslate.performClick()
        assertEquals(1, popup.binding.viewPager.currentItem)
        TestSupport.waitUntil { chat.idle() }
        val questions = chat.robot.messages.map { it.question }
        assertEquals(listOf("帮我整理其中待办事项。", "帮我翻译整篇文档。如果文档是英文，请翻译为中文。如果文档是中文，请翻译为英文。"), questions)
        assertTrue(chat.robot.messages.all { !it.answer.isNullOrEmpty() })
    }

    @Test
    fun mindMapStreamsAnOutlineOpensMarkmapAndExportsItsSvg() {
        val detail = detail()
        openAi(detail).summary().binding!!.itemMind.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The dialog opens at once with its title set and the positive button disabled while the
        // outline streams.
        assertEquals("请稍后,正在生成文案", dialog.text(TITLE))
        val button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        assertFalse(button.isEnabled)
        // The message grows with the streamed text, which opens with a markdown fence and the
        // first sentence as the top heading.
        TestSupport.waitUntil { dialog.text(android.R.id.message).startsWith("```markdown\n# 本周会议") }
        // When the stream completes, the dialog closes itself and starts MarkmapActivity with the
        // whole outline as the text extra.
        TestSupport.waitUntil { !dialog.isShowing }
        val started = shadowOf(detail).nextStartedActivity
        assertEquals(MarkmapActivity::class.java.name, started.component!!.className)
        val outline = started.getStringExtra("text")!!
        assertTrue(outline, outline.startsWith("```markdown\n# 本周会议讨论了新版本的发布计划\n## 产品组负责整理需求文档\n- 周五之前提交\n"))
        button.performClick()
        assertEquals(outline, shadowOf(detail).nextStartedActivity.getStringExtra("text"))

        val markmap = Robolectric.buildActivity(MarkmapActivity::class.java, started).setup().get()
        val webView = markmap.findViewById<WebView>(R.id.main)
        val web = shadowOf(webView)
        assertEquals("file:///android_asset/markmap/index.html", web.lastLoadedUrl)
        assertTrue(markmap.assets.open("markmap/index.html").reader().readText().contains("function setContent("))
        // Robolectric's WebView does not run the page, so onPageFinished is called by hand to make
        // the activity push the outline.
        web.webViewClient.onPageFinished(webView, web.lastLoadedUrl)
        val markdown = outline.removePrefix("```markdown").removeSuffix("```")
        // The fences are stripped and the rest is passed as a JSON-quoted string, so newlines and
        // quotes stay intact inside the JavaScript call.
        assertEquals("setContent(${JSONObject.quote(markdown)})", web.lastEvaluatedJavascript)

        // The SVG button asks the page, through a javascript: URL, to hand the markmap element's
        // inner HTML to the app bridge.
        markmap.findViewById<TextView>(R.id.svgBtn).performClick()
        assertEquals("javascript:window.app.downloadSvg(document.getElementsByClassName('markmap')[0].innerHTML)", web.lastLoadedUrl)
        // The page answers that URL by calling the bridge:
        val bridge = web.getJavascriptInterface("app")
        // getJavascriptInterface returns the bridge as a plain object, so downloadSvg is looked up
        // and invoked by reflection.
        bridge.javaClass.getMethod("downloadSvg", String::class.java).apply { isAccessible = true }
            .invoke(bridge, "<g><text>本周会议</text></g>")
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast()?.startsWith("已导出至：") == true }
        val file = File(ShadowToast.getTextOfLatestToast().removePrefix("已导出至："))
        // The saved file wraps the received markup in an svg root element carrying the SVG
        // namespace.
        assertTrue(file.readText().let { it.startsWith("<svg xmlns=\"http://www.w3.org/2000/svg\"") && it.endsWith("<g><text>本周会议</text></g></svg>") })
        val share = shadowOf(markmap).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        val uri = share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // The share intent points at the file through the FileProvider's download path, and
        // resolving that URI yields the same content.
        assertEquals("content://com.garrodex.xq.voicehelper.FileProvider/download/${file.name}", uri.toString())
        assertEquals(file.readText(), app.contentResolver.openInputStream(uri)!!.reader().readText())
    }

    @Test
    fun aFailingServerFailsTheSummaryAndTheMindMap() {
        // The server refuses an empty document (code 400 for chatCreate, status 400 for the stream).
        val popup = openAi(detail("m2", ""))
        val s = popup.summary().binding!!
        TestSupport.waitUntil { s.summaryText.text.toString() == "生成摘要失败。" }
        // A failed summary writes no robot file for m2.
        assertFalse(robotFile("m2").exists())

        s.itemMind.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // On failure the title changes, and the positive button becomes an enabled 关闭 that
        // dismisses the dialog.
        TestSupport.waitUntil { dialog.text(TITLE) == "生成失败" }
        val button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        assertEquals("关闭", button.text.toString())
        assertTrue(button.isEnabled)
        button.performClick()
        assertFalse(dialog.isShowing)

        // An error line in the chat stream reaches onError, and the stream still ends.
        val errors = TestSupport.answering("data: [ERROR]\n\n")
        // Pointing the app.server property at a server with one canned reply makes streamChat post
        // there.
        System.setProperty("app.server", "http://127.0.0.1:${errors.address.port}")
        val seen = ArrayList<String>()
        ChatHelper.streamChat("{}", Handler(Looper.getMainLooper()), onError = { seen.add("error $it") }, onFinal = { seen.add("final $it") })
        // The callbacks go through the main-looper Handler, so they run only when the looper is
        // idled. The expected order is the error first, then final with empty text.
        errors.stop(0)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("error [ERROR]", "final "), seen)
    }
}
