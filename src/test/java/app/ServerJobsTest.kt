/*
 * Exercises server-side transcription: picking an audio file from home, filling the form and
 * uploading it, and polling submitted meetings on a home refresh. It also covers task queries,
 * token caching, failed submits, the update dialog with its installer download, and a quiet home
 * start. Each test starts from TestSupport.homeSetUp, which provides a StubServer. Results are
 * read from the saved meeting JSON files, from the server's recorded requests and from Robolectric
 * shadows. Asynchronous work is awaited by polling with TestSupport.waitUntil, or with
 * advanceUntil where the main looper clock must also move. RxPromise results are adapted into
 * Result through await.
 */
package app

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.*
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.doAfterTextChanged
import app.chat.OssClient
import app.chat.TaskService
import audio.ProjectManager
import audio.RxPromise
import com.garrodex.xq.pusher2.MainActivity
import com.garrodex.xq.pusher2.R
import com.garrodex.xq.voicehelper.activity.AsrActivity
import com.garrodex.xq.voicehelper.asr.data.Meeting
import com.garrodex.xq.voicehelper.databinding.*
import com.garrodex.xq.voicehelper.widget.*
import com.google.gson.Gson
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.*
import server.StubServer
import java.io.ByteArrayInputStream
import java.io.File
import java.net.*
import java.nio.*
import java.time.Duration
import kotlin.math.sin

/** File transcription on the server, refresh on home, the update check and the ad stand-in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ServerJobsTest {
    /**
     * Replaced by newerVersionOffersTheUpdate with a server on version 2; tearDown stops whichever
     * instance is current.
     */
    private lateinit var server: StubServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = TestSupport.homeSetUp()
    }

    @After
    fun tearDown() = server.stop()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A 16 kHz mono WAV: a tone in each odd second, silence in each even one. */
    private fun wav(seconds: Int): ByteArray {
        // For wav(4), n is 64000 samples, giving 44 + 128000 bytes with tone in seconds 1 and 3.
        val n = 16000 * seconds
        val buf = ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN)
        // Standard 44-byte PCM header: RIFF size 36 + data, fmt chunk of 16 bytes, format 1, one
        // channel, 16000 Hz, 32000 bytes per second, block align 2, 16 bits, then the data length.
        buf.put("RIFF".toByteArray()).putInt(36 + 2 * n).put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
            .putInt(16000).putInt(32000).putShort(2).putShort(16).put("data".toByteArray()).putInt(2 * n)
        // Sample i falls in second i / 16000; odd seconds carry a sine of amplitude 8000 and even
        // seconds stay zero.
        for (i in 0 until n) buf.putShort(if ((i / 16000) % 2 == 1) (8000 * sin(i * 0.1)).toInt().toShort() else 0)
        return buf.array()
    }

    /** What [a] started, less the home's permission request. */
    private fun started(a: Activity) = generateSequence { shadowOf(a).nextStartedActivity }
        .filter { it.action != "android.content.pm.action.REQUEST_PERMISSIONS" }.toList()

    private fun home() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun meeting(file: File) = Gson().fromJson(file.readText(), Meeting::class.java)

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun choose(view: View, index: Int) {
        view.performClick()
        idle()
        // Picks the list row at index directly, without touching the dialog's views.
        dialog().listView.performItemClick(null, index, 0)
        idle()
    }

    private fun popup(item: View): PopupSelectFileBinding {
        item.performClick()
        idle()
        // Binds the popup that the tap just showed, so its items can be clicked by name.
        return PopupSelectFileBinding.bind(shadowOf(app).latestPopupWindow.contentView)
    }

    /** Picks [uri] in [choice]'s picker; the AsrActivity started. */
    private fun pick(home: MainActivity, choice: View, uri: Uri): AsrActivity {
        choice.performClick()
        val picker = started(home).single()
        assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
        // Delivers the chosen URI as the picker's result; home then copies or inspects the file
        // off the main thread before starting AsrActivity.
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, Intent().setData(uri))
        var next: Intent? = null
        // Captures the first single intent that appears, since it is posted asynchronously after
        // the result.
        TestSupport.waitUntil { started(home).singleOrNull()?.also { next = it } != null }
        assertEquals(AsrActivity::class.java.name, next!!.component!!.className)
        return Robolectric.buildActivity(AsrActivity::class.java, next).setup().get()
    }

    @Test
    fun fileFromHomeIsUploadedAndSubmitted() {
        val audio = wav(4)
        val uri = Uri.parse("content://media/external/audio/周会录音.wav")
        // The content resolver serves the WAV bytes for this URI, and its last path segment
        // becomes the default title.
        shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { ByteArrayInputStream(audio) }
        val home = home()
        val files = popup(home.binding.itemAsr)
        // This choice only shows a guide popup, and its closeView must dismiss it.
        files.itemApp.performClick()
        val guide = shadowOf(app).latestPopupWindow
        assertTrue(guide.isShowing)
        PopupSelectQqBinding.bind(guide.contentView).closeView.performClick()
        assertFalse(guide.isShowing)

        val asr = pick(home, files.itemDirectory, uri)
        TestSupport.waitUntil { asr.binding.title.text.toString() == "周会录音.wav" }
        asr.binding.title.performClick()
        idle()
        (dialog().currentFocus as EditText).setText("产品周会")
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Index 3 of the scope list and index 2 of the language list are saved as the values
        // asserted below.
        choose(asr.binding.scope, 3)
        choose(asr.binding.language, 2)
        asr.binding.modePerson.performClick()
        asr.binding.hotKeys.setText("定价 渠道")

        asr.binding.submit.performClick()
        val seen = HashSet<String>()
        // Records each progress message shown while uploading, until the screen finishes after a
        // successful submit.
        TestSupport.waitUntil {
            (ShadowDialog.getLatestDialog() as? ProgressDialog)?.let { seen.add(shadowOf(it).message.toString()) }
            asr.isFinishing
        }
        assertTrue(seen.any { it.startsWith("正在上传: ") })
        assertEquals("上传成功，预计在5分钟以内转录完成！", ShadowToast.getTextOfLatestToast())
        val meeting = meeting(ProjectManager.meetDir.listFiles()!!.single())
        assertEquals(listOf("产品周会", "金融", "中英混合", "定价 渠道", true), listOf(meeting.title, meeting.scope, meeting.language, meeting.hotKeys, meeting.isSubmitServerTranslate))
        // The picked audio is copied byte for byte into ProjectManager.localDir, and the same
        // bytes are uploaded to the bucket path under ossRemoteFile.
        assertEquals(ProjectManager.localDir, File(meeting.wavFile).parentFile)
        assertArrayEquals(audio, File(meeting.wavFile).readBytes())
        assertArrayEquals(audio, URL("${server.url()}/yfoo-voice-meet/${meeting.ossRemoteFile}").readBytes())
        // The translateOrder saved in the meeting must name a task the server knows.
        assertTrue(URL("${server.url()}/asr/taskQuery?taskId=${meeting.translateOrder}").readText().contains("\"code\":200"))
        // The media picker hands over a copy of the picked file by its path, under its display name.
        val doc = Uri.parse("content://com.android.providers.media.documents/document/audio%3A1002")
        shadowOf(app.contentResolver).registerInputStreamSupplier(doc) { ByteArrayInputStream(audio) }
        // The cursor answers every column with the display name, which is used to name the local
        // copy.
        shadowOf(app.contentResolver).setCursor(doc, object : org.robolectric.fakes.BaseCursor() {
            override fun moveToFirst() = true
            override fun getString(column: Int) = "周会录音.wav"
            override fun close() {}
        })
        val picked = pick(home, popup(home.binding.itemAsrLong).itemPhoto, doc)
        // The started intent's data is a plain file path to that copy, holding the picked bytes.
        assertArrayEquals(audio, File(picked.intent.dataString!!).readBytes())
        TestSupport.waitUntil { picked.binding.title.text.toString() == "周会录音.wav" }
    }

    /** Uploads [data] to the stub server and creates its task. */
    private fun task(key: String, data: ByteArray): String {
        // Runs a blocking request on the calling thread and returns the body text.
        fun call(method: String, path: String, body: ByteArray) =
            OkHttpClient().newCall(Request.Builder().url(server.url() + path).method(method, body.toRequestBody()).build()).execute().body!!.string()
        call("PUT", "/yfoo-voice-meet/$key", data)
        // The task id is read from data.taskId in the createTask answer.
        return JSONObject(call("POST", "/asr/createTask", "{\"audioUrl\":\"$key\"}".toByteArray())).getJSONObject("data").getString("taskId")
    }

    /** Runs the main looper's clock on (animations) until [condition] holds. */
    private fun advanceUntil(condition: () -> Boolean) =
        TestSupport.waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); condition() }

    private fun <T> await(promise: RxPromise<T, Throwable>): Result<T> {
        var result: Result<T>? = null
        // Whichever callback fires first sets result; waitUntil then polls until it is set.
        promise.onResolve { result = Result.success(it) }.onReject { result = Result.failure(it) }
        TestSupport.waitUntil { result != null }
        return result!!
    }

    @Test
    fun pullingHomeSyncsSubmittedMeetings() {
        // Task a holds decodable audio, while task b holds bytes that are not audio and so ends in
        // failure.
        val done = task("t/a.wav", wav(4))
        val broken = task("t/b.wav", "not audio".toByteArray())
        // Meetings a and b are marked submitted with their task ids; c has no task id and stays
        // local only.
        for ((id, title, order) in listOf(Triple("a", "", done), Triple("b", "保留的标题", broken), Triple("c", "本地会议", ""))) {
            await(Meeting(id, title, "", 60, 0, 0, arrayListOf(), isSubmitServerTranslate = order != "", translateOrder = order).save())
        }
        val home = home()
        val list = home.binding.recyclerview
        TestSupport.waitUntil { list.adapter!!.itemCount == 3 }
        // Measuring and laying out first makes the RecyclerView bind a view holder for the row
        // being looked up.
        fun row(id: String): View {
            list.measure(1080, 8000)
            list.layout(0, 0, 1080, 8000)
            return list.findViewHolderForAdapterPosition((list.adapter as MeetingAdapter).data.indexOfFirst { it.id == id })!!.itemView
        }
        fun icon(id: String) = shadowOf(row(id).findViewById<ImageView>(R.id.stateView).drawable).createdFromResId
        fun saved(id: String) = meeting(File(ProjectManager.meetDir, "$id.json"))

        // The first pull only moves both submitted meetings into state 1, shown as the in-progress
        // icon; the local meeting shows no state icon.
        home.binding.refreshLayout.autoRefresh()
        advanceUntil { saved("a").translateState == 1 && saved("b").translateState == 1 }
        assertEquals(R.mipmap.ic_ing, icon("a"))
        assertEquals(View.GONE, row("c").findViewById<View>(R.id.stateView).visibility)

        // The second pull finishes a (state 2) and fails b (state 3).
        home.binding.refreshLayout.autoRefresh()
        advanceUntil { saved("a").translateState == 2 && saved("b").translateState == 3 }
        val a = saved("a")
        // The empty title of a is replaced by one built from the 4-second length and the two
        // speaker segments, while b keeps its own title.
        assertEquals(listOf("录音 00:04 · 2段发言", listOf(0, 1), 5, "保留的标题"), listOf(a.title, a.items.map { it.speaker.speakerId }, a.keywords.size, saved("b").title))
        // The row icon only changes after its animation runs, hence advancing the clock.
        advanceUntil { icon("a") == R.mipmap.ic_success }
        assertEquals(R.mipmap.ic_error, icon("b"))
        // The row shows the first four keywords and the third summary behind a bullet and a tab.
        assertEquals(a.keywords.take(4), listOf(R.id.key1, R.id.key2, R.id.key3, R.id.key4).map { row("a").findViewById<TextView>(it).text.toString() })
        assertEquals("·\t" + a.summarys[2], row("a").findViewById<TextView>(R.id.summary3).text.toString())
        TestSupport.screenshot(home, "home_synced")

        // Nothing left to poll: a further pull sends no request.
        val before = server.received().size
        home.binding.refreshLayout.autoRefresh()
        advanceUntil { !home.binding.refreshLayout.isRefreshing }
        assertEquals(before, server.received().size)
    }

    @Test
    fun queryTaskAnswersOneTask() {
        val id = task("q/a.wav", wav(6))
        // The first query reports state 1 and no title; the next one reports the finished task.
        assertEquals(listOf(1, ""), await(TaskService.queryTask(id)).getOrThrow().let { listOf(it.state, it.title) })
        val done = await(TaskService.queryTask(id)).getOrThrow()
        // wav(6) has tone in seconds 1, 3 and 5, giving 3 speaker segments; the first runs from 1
        // to 2.
        assertEquals(listOf(2, 3, 1, 2), listOf(done.state, done.speakers.size, done.speakers[0].startTime, done.speakers[0].endTime))
        assertTrue(await(TaskService.queryTask("nope")).exceptionOrNull()!!.message!!.contains("no such task"))
    }

    @Test
    fun tokenIsKeptUntil600SecondsBeforeExpiry() {
        // Compared as lists, so two tokens count as equal when all their fields match.
        fun token() = await(OssClient.requireToken(app)).getOrThrow().toList()
        val first = token()
        assertEquals(first, token())
        // Expiry is stored in seconds; 599 seconds left is inside the 600-second margin, so the
        // next request fetches a new token.
        app.getSharedPreferences("oss_token", 0).edit().putLong("expire", System.currentTimeMillis() / 1000 + 599).commit()
        assertNotEquals(first, token())
        // Exactly two createToken calls: one for the first fetch, then one after the forced
        // expiry.
        assertEquals(2, server.received().count { it == "GET /api/createToken" })
    }

    @Test
    fun aServerAnswerOtherThan200FailsTheSubmitAndSavesNothing() {
        val busy = TestSupport.answering("{\"code\":500,\"msg\":\"服务繁忙\"}")
        // The app.server property redirects the app's requests to a server that answers code 500.
        System.setProperty("app.server", "http://127.0.0.1:${busy.address.port}")
        val file = File(app.cacheDir, "电话.wav").apply { writeBytes(wav(2)) }
        val asr = Robolectric.buildActivity(AsrActivity::class.java, Intent().setData(Uri.parse(file.path))).setup().get()
        asr.binding.submit.performClick()
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() != null }
        busy.stop(0)
        // The msg of a non-200 answer becomes the message of a RuntimeException, which the toast
        // shows; the screen stays open and no meeting is saved.
        assertEquals("失败：java.lang.RuntimeException: 服务繁忙", ShadowToast.getTextOfLatestToast())
        assertFalse(asr.isFinishing)
        assertEquals(0, ProjectManager.meetDir.listFiles()!!.size)

        // A file that can't be read fails the submit and closes the progress dialog.
        System.setProperty("app.server", server.url())
        // Deleting the file makes the next submit fail while reading it, before anything is
        // uploaded.
        file.delete()
        asr.binding.submit.performClick()
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast().startsWith("失败：java.io.FileNotFoundException") }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(0, ProjectManager.meetDir.listFiles()!!.size)
    }

    @Test
    fun newerVersionOffersTheUpdate() {
        server.stop()
        // A server on version 2 makes the home check find a newer version than the app's 1.
        server = TestSupport.startServer(2)
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).apply { mkdirs() }
        val home = home()
        TestSupport.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val update = dialog()
        assertEquals("有新版本：2.0", update.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        assertTrue(update.findViewById<TextView>(android.R.id.message)!!.text.startsWith("当前版本 1，最新版本 2"))
        // The negative button opens the web download page in a browser.
        update.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        assertEquals(listOf("${server.url()}/app/web"), started(home).map { it.dataString })

        val install = update.getButton(AlertDialog.BUTTON_POSITIVE)
        val shown = LinkedHashSet<String>()
        install.doAfterTextChanged { shown.add(it.toString()) }
        // The positive button downloads while showing a percentage, then turns into an install
        // button and starts the package installer.
        install.performClick()
        TestSupport.waitUntil { install.text.toString() == "安装" }
        assertTrue(shown.any { it.matches(Regex("已下载：\\d+%")) })
        val intent = started(home).single()
        assertEquals(listOf(Intent.ACTION_VIEW, "application/vnd.android.package-archive", "com.garrodex.xq.voicehelper.FileProvider"),
            listOf(intent.action, intent.type, intent.data!!.authority))
        // The APK is saved under Downloads as the package name followed by -2.0.apk, with the
        // bytes the server holds.
        assertArrayEquals(URL("${server.url()}/app/apk/app-2.apk").readBytes(), File(downloads, "${app.packageName}-2.0.apk").readBytes())
        // The download first goes through the page and file lookups, then fetches the APK itself;
        // query strings are ignored when comparing.
        assertTrue(server.received().map { it.substringBefore('?') }.containsAll(listOf("POST /ajaxm.php", "GET /file/", "GET /app/apk/app-2.apk")))
        // Once downloaded, the button installs the saved file.
        install.performClick()
        assertEquals(intent.data, started(home).single().data)
        assertEquals("安装", install.text.toString())

        // The neutral button closes the dialog.
        update.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        idle()
        assertFalse(update.isShowing)
    }

    @Test
    fun aFailingLanZouPageFallsBackToTheDirectUrl() {
        val dist = File(app.cacheDir, "u.apk").path
        var done: String? = null
        // The first URL fails to resolve, so the download falls back to the direct URL with
        // exactly these two requests.
        Installer.download(DownloadData("${server.url()}/lanzou/igone", "${server.url()}/app/apk/app-1.apk"), dist, onSuccess = { done = it })
        TestSupport.waitUntil { done == dist }
        assertEquals(listOf("GET /lanzou/igone", "GET /app/apk/app-1.apk"), server.received())

        // A body of unknown length (chunked) is saved whole, with no progress made up for it.
        val chunked = TestSupport.answering("1".repeat(5000), 0)
        val progress = ArrayList<Int>()
        done = null
        Installer.download(DownloadData("${server.url()}/lanzou/igone", "http://127.0.0.1:${chunked.address.port}/a.apk"), dist,
            onProgress = { progress.add(it) }, onSuccess = { done = it })
        TestSupport.waitUntil { done == dist }
        chunked.stop(0)
        assertEquals(5000L, File(dist).length())
        assertTrue(progress.all { it in 0..100 })
    }

    @Test
    fun homeStartWithoutNewerVersionShowsNothing() {
        val home = home()
        // Waits until the config request arrives, then allows 300 ms of real time and idles the
        // looper so any resulting dialog, toast or activity would have appeared.
        TestSupport.waitUntil { server.received().contains("GET /app/config") }
        Thread.sleep(300)
        idle()
        // Neither the update check nor the ad stand-in shows anything.
        assertEquals(null, ShadowDialog.getLatestDialog())
        assertEquals(null, ShadowToast.getLatestToast())
        assertEquals(listOf<Intent>(), started(home))
    }
}
