/*
 * Drives the app's recording screens through Robolectric against a StubServer, with the microphone
 * read from a queue the test fills with generated 16 kHz PCM. Each test opens home, taps an entry
 * and follows the started intents into the next activity. It then waits on background recognition
 * with until while advancing the main looper clock to move timers. say adds to fed, the byte count
 * that recordAMeeting later checks against the saved WAV header. The reader installed in setUp
 * drains queue and rest. Static state is reset between tests: storage, permissions, the audio
 * source and the server.
 */
package app

import android.Manifest.permission.RECORD_AUDIO
import android.app.*
import android.content.*
import android.content.pm.PackageManager.*
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.media.*
import android.media.projection.*
import android.os.*
import android.net.Uri
import android.provider.Settings
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.*
import android.widget.*
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.RecyclerView
import audio.*
import com.garrodex.xq.pusher2.*
import com.garrodex.xq.voicehelper.activity.*
import com.garrodex.xq.voicehelper.asr.*
import com.garrodex.xq.voicehelper.asr.data.Meeting
import com.google.gson.Gson
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.*
import java.io.File
import java.nio.*
import java.time.Duration.*
import java.util.concurrent.*
import kotlin.math.sin

/** Recording and live recognition. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RecordingTest {
    /**
     * Reassigned when modelDownload restarts the server, so tearDown stops whichever instance is
     * current.
     */
    private lateinit var server: server.StubServer
    /**
     * Getters rather than stored values, so each test reads the application, looper and recognizer
     * singleton as they are at the moment of use.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val looper get() = shadowOf(Looper.getMainLooper())
    private val engine get() = SpeechRecognizer.getInstance()

    // The microphone plays what the test says.
    private val queue = LinkedBlockingQueue<ByteArray>()
    /**
     * Remainder of the chunk currently being handed to the recorder; a new chunk is taken from
     * queue only once this is empty.
     */
    private var rest = ByteArray(0)
    /**
     * Total bytes passed to say; the WAV data size written by the recorder must equal it.
     */
    private var fed = 0
    /**
     * Counts bytes before queueing, so fed is already up to date when the reader may consume them.
     */
    private fun say(vararg parts: ByteArray) = parts.forEach { fed += it.size; queue.put(it) }
    private fun silence(ms: Int) = tone(0, ms)
    /**
     * 300 ms tone, 200 ms silence, 300 ms tone, 100 ms silence: 9600 + 6400 + 9600 + 3200 = 28800
     * bytes.
     */
    private fun sayTwoWords() = say(tone(440, 300), silence(200), tone(880, 300), silence(100))
    /**
     * 16 samples per millisecond at 16000 Hz, two bytes each, hence ms * 32 bytes; tone(440, 300)
     * is 4800 samples in 9600 bytes, and hz 0 gives all zeros.
     */
    private fun tone(hz: Int, ms: Int) = ByteBuffer.allocate(ms * 32).order(ByteOrder.LITTLE_ENDIAN).apply {
        for (i in 0 until ms * 16) putShort((9830 * sin(2 * Math.PI * hz * i / 16000)).toInt().toShort())
    }.array()

    @Before
    fun setUp() {
        // Must run before any activity is built, because the screens reach the server and storage
        // as soon as they are created.
        server = TestSupport.startServer()
        TestSupport.freshStorage()
        // Granted up front; recordAMeeting still calls onRequestPermissionsResult itself to drive
        // the denied and granted paths.
        shadowOf(app).grantPermissions(RECORD_AUDIO)
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(data: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
                // Waits at most 10 ms for new audio and returns 0 bytes when nothing was said, so
                // the recorder thread never blocks indefinitely.
                if (rest.isEmpty()) rest = queue.poll(10, TimeUnit.MILLISECONDS) ?: return 0
                // Copies at most size bytes and keeps the tail in rest; a 9600-byte chunk read
                // with size 3200 is delivered over three calls.
                return minOf(size, rest.size).also { rest.copyInto(data, offset, 0, it); rest = rest.copyOfRange(it, rest.size) }
            }
        })
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Index 0 is the file the punctuation button downloads and index 1 the file the recognition
     * button downloads; liveSubtitles also replaces index 1 with a pipe.
     */
    private val models get() = listOf("sherpa-onnx-punct-ct-transformer-zh-en-vocab272727-2024-04-12/model.onnx",
        "sherpa-onnx-streaming-zipformer-small-bilingual-zh-en-2023-02-16/encoder-epoch-99-avg-1.onnx").map { File(ProjectManager.modelDir, it) }
    /**
     * Writes a short non-empty file at each path so the app finds both models present and skips
     * the download screen.
     */
    private fun makeModels() = models.forEach { it.parentFile!!.mkdirs(); it.writeText("model") }

    /**
     * setup() runs the activity through create, start, post-create and resume, so its views are
     * laid out and shown.
     */
    private inline fun <reified T : Activity> start(intent: Intent? = null) = Robolectric.buildActivity(T::class.java, intent).setup()
    private fun home() = start<MainActivity>().get()
    /**
     * Idles the main looper after the click so posted work, such as dialogs and started intents,
     * is visible right away.
     */
    private fun click(view: View) = view.performClick().also { looper.idle() }
    /**
     * Returns the next intent the home activity started, or null if the tap started nothing.
     */
    private fun tap(home: MainActivity, id: Int) = click(home.findViewById(id)).let { shadowOf(home).nextStartedActivity }
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    /**
     * Polls condition through TestSupport.waitUntil with a limit of 10000.
     */
    private fun until(condition: () -> Boolean) = TestSupport.waitUntil(10000, condition)
    private fun TextView.shows(text: String) = this.text.toString() == text
    private fun name(intent: Intent) = intent.component!!.className
    private inline fun <reified T> name(): String = T::class.java.name
    /**
     * A dynamic proxy for the interface type: Boolean-returning methods (including primitive
     * boolean) answer true, String ones answer "fake", and every other call returns null.
     */
    private fun <T> fake(type: Class<T>): T = type.cast(java.lang.reflect.Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, _ ->
        mapOf(Boolean::class.java to true, String::class.java to "fake")[method.returnType]
    })

    @Test
    fun modelDownload() {
        val home = home()
        // With no model files, all four home entries lead to the download screen.
        for (id in listOf(R.id.startMeet, R.id.item_meet, R.id.item_help, R.id.itemFloat)) assertEquals(name<DownloadActivity>(), name(tap(home, id)))
        val download = start<DownloadActivity>(tap(home, R.id.startMeet)).get()
        val (punctuation, recognition) = download.binding.run { button1 to button2 }
        val texts = arrayListOf<String>()
        punctuation.doAfterTextChanged { texts.add(it.toString()) }
        // Stopping the server first makes the first download fail; the screen must report the
        // failure and stay open.
        server.stop()
        punctuation.performClick()
        until { punctuation.text.startsWith("下载失败") && !download.isFinishing }

        server = TestSupport.startServer()
        punctuation.performClick()
        until { punctuation.shows("下载完成") }
        // The progress text must have passed through both 0% and 100%, and only the first model
        // file may have been written.
        assertTrue(texts.containsAll(listOf("下载中 0%", "下载中 100%")) && models[0].length() > 0 && !models[1].exists())
        recognition.performClick()
        // Downloading the second model finishes the download screen on its own.
        until { download.isFinishing && models[1].length() > 0 }
        // Once both files exist, the same home entries open the meeting and subtitle screens
        // directly.
        assertEquals(listOf(name<MeettingActivity>(), name<TitleActivity>()), listOf(R.id.startMeet, R.id.item_help).map { name(tap(home, it)) })
    }

    @Test
    fun recordAMeeting() {
        makeModels()
        val home = home()
        // The first screen is refused the permission: it must show the toast and finish without
        // recording.
        val refused = start<MeettingActivity>(tap(home, R.id.startMeet)).get()
        refused.onRequestPermissionsResult(200, arrayOf(RECORD_AUDIO), intArrayOf(PERMISSION_DENIED))
        assertTrue(ShadowToast.getTextOfLatestToast() == "请手动给予软件录音权限" && refused.isFinishing)
        val controller = start<MeettingActivity>(tap(home, R.id.startMeet))
        val meet = controller.get()
        val b = meet.binding
        val request = shadowOf(meet).lastRequestedPermission
        assertTrue(request.requestCode == 200 && RECORD_AUDIO in request.requestedPermissions)
        meet.onRequestPermissionsResult(200, request.requestedPermissions, intArrayOf(PERMISSION_GRANTED))
        // Recording only starts after the grant; until then the loading view is shown instead of
        // the content.
        until { b.contentView.isShown && b.recordAnimView.isShown && !b.loadingView.isShown && meet.recorder!!.isRunning() }
        // The recording timer follows the looper clock, so one simulated second shows 00:01.
        looper.idleFor(ofSeconds(1))
        assertTrue(b.recordTime.shows("00:01"))
        sayTwoWords()
        until { b.content.shows("不我") }
        // 1600 ms of silence ends the sentence, and the recognizer then appends the full stop.
        say(silence(1600))
        until { b.content.shows("不我。") }

        b.stopOrStatView.performClick()
        // Three looper seconds pass while stopped, and the timer must not count them.
        looper.idleFor(ofSeconds(3))
        assertTrue(!meet.recorder!!.isRunning() && !b.recordAnimView.isShown && b.recordTime.shows("00:01"))
        Thread.sleep(100)
        b.stopOrStatView.performClick()
        looper.idleFor(ofSeconds(1))
        // Resuming continues from 00:01, so one more second shows 00:02.
        assertTrue(meet.recorder!!.isRunning() && b.recordTime.shows("00:02"))

        // A mark over seconds 3 (tap) to 4 (confirm) highlights the words said then.
        fun marks() = click(b.itemMark).let { shadowOf(app).latestPopupWindow.contentView }
        // The mark popup opens about 00:02, the clock then moves to about 00:04, and the tone is
        // said before the mark is confirmed.
        val popup = marks()
        looper.idleFor(ofSeconds(2))
        say(tone(660, 300), silence(1600))
        // Waits until the recorder has consumed every queued byte, so the sentence falls inside
        // the mark's time range.
        until { b.content.shows("不我。有。") && queue.isEmpty() && rest.isEmpty() }
        // A blank mark is rejected and leaves the popup open; a non-blank one is saved and closes
        // it.
        for (mark in listOf("  ", "重点")) {
            popup.findViewById<EditText>(R.id.markInput).setText(mark)
            popup.findViewById<View>(R.id.gone).performClick()
            assertEquals(mark.isBlank(), shadowOf(app).latestPopupWindow.isShowing)
        }
        // Collects the text covered by each ClickableSpan, which is how marked sentences are shown
        // in the transcript.
        fun marked() = (b.content.text as Spanned).let { t -> t.getSpans(0, t.length, ClickableSpan::class.java).map { t.substring(t.getSpanStart(it), t.getSpanEnd(it)) } }
        assertEquals(listOf("有。"), marked())
        val list = marks().findViewById<RecyclerView>(R.id.recyclerview)
        // Long-pressing a saved mark offers deletion; confirming removes both the list item and
        // its highlight.
        list.getChildAt(0).findViewById<View>(R.id.content).performLongClick()
        looper.idle()
        click(dialog().getButton(DialogInterface.BUTTON_POSITIVE))
        assertTrue(list.adapter!!.itemCount == 0 && marked().isEmpty())

        val photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)
        val picked = File(app.cacheDir, "picked.png").apply { photo.compress(Bitmap.CompressFormat.PNG, 100, outputStream()) }
        // Choice 0 returns a Bitmap in the data extra; choice 1 returns the URI of a PNG file.
        for ((which, data) in listOf(0 to Intent().putExtra("data", photo), 1 to Intent().setData(Uri.fromFile(picked)))) {
            click(b.itemImage)
            dialog().listView.let { it.performItemClick(it, which, 0) }
            looper.idle()
            shadowOf(meet).receiveResult(shadowOf(meet).nextStartedActivityForResult.intent, Activity.RESULT_OK, data)
            until {
                // Images load off the main thread, so each check also advances the looper 20 ms to
                // let their results be posted.
                looper.idleFor(ofMillis(20))
                b.recyclerviewImage.getChildAt(which)?.findViewById<ImageView>(R.id.imageView)?.drawable != null
            }
        }

        // Leaving saves the meeting, opens DetailActivity with it and finishes the recording
        // screen.
        click(b.gone)
        val detail = shadowOf(meet).nextStartedActivity
        assertTrue(name(detail) == name<DetailActivity>() && meet.isFinishing)
        // The JSON file is named after the meeting id carried in the detail intent, and it is
        // written asynchronously.
        val json = File(ProjectManager.meetDir, "${(ActivityArgs.from(detail)!!.get("data") as Meeting).id}.json")
        until { json.length() > 0 }
        val meeting = Gson().fromJson(json.readText(), Meeting::class.java)!!
        assertEquals("不我。有。", meeting.toString())
        assertEquals(2, meeting.items[0].images.size)
        val wav = File(meeting.wavFile).readBytes()
        val header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN)
        // WAV header fields: format at offset 22 is PCM (1), 16000 Hz at 24, 16 bits at 34, data
        // length at 40, then the 44-byte header plus all fed bytes.
        assertEquals(listOf(1, 16000, 16, fed, 44 + fed), listOf(header.getShort(22).toInt(), header.getInt(24), header.getShort(34).toInt(), header.getInt(40), wav.size))

        // Once the screen is gone its timer stops.
        val time = b.recordTime.text.toString()
        // Timer ticks posted after destruction must not change the text, even as two more seconds
        // pass.
        controller.pause().stop().destroy()
        looper.idleFor(ofSeconds(2))
        assertTrue(b.recordTime.shows(time))
    }

    @Test
    fun liveSubtitles() {
        makeModels()
        // The model loads once the test writes to it (a named pipe).
        val encoder = models[1].apply { delete() }
        ProcessBuilder("mkfifo", encoder.path).start().waitFor()
        val controller = start<TitleActivity>(tap(home(), R.id.item_help))
        val (title, b) = controller.get().let { it to it.binding }
        b.start.performClick()
        // Tapping start while the model is still loading shows the waiting toast and keeps the
        // settings view visible.
        assertTrue(ShadowToast.getTextOfLatestToast() == "请稍后，正在初始化" && b.setView.isShown)
        encoder.outputStream().close()
        // Keeps tapping start until one tap lands after loading has finished and hides the
        // settings view.
        until { b.start.performClick(); !b.setView.isShown }
        sayTwoWords()
        until { b.title.shows("不我") }
        say(silence(1600))
        until { b.title.shows("不我。") }

        // The seek bar progress is applied directly as the subtitle text size, here 48.
        shadowOf(b.viewTextSize).onSeekBarChangeListener.onProgressChanged(b.viewTextSize, 48, true)
        assertEquals(48f, b.title.textSize)
        fun pick(item: View, hex: String) = click(item).also {
            // Colour swatches are found by their content description, which is the hex text, and
            // must match exactly one view.
            ArrayList<View>().apply { dialog().window!!.decorView.findViewsWithText(this, hex, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION) }.single().performClick()
        }
        pick(b.itemTextColor, "#FFEB3B")
        pick(b.itemBackgroundColor, "#3F51B5")
        // The background colour is also applied to the status and navigation bars.
        val colors = listOf(b.title.currentTextColor, (b.title.background as ColorDrawable).color, title.window.statusBarColor, title.window.navigationBarColor)
        assertEquals(listOf(0xFFFFEB3B, 0xFF3F51B5, 0xFF3F51B5, 0xFF3F51B5).map { it.toInt() }, colors)
        TestSupport.screenshot(title, "title")
        controller.pause().stop().destroy()
        // Destroying the subtitle screen must stop the shared recognizer.
        assertFalse(engine.isRunning())
    }

    @Test
    fun floatingWindow() {
        makeModels()
        val controller = start<MainActivity>()
        val home = controller.get()
        // Without overlay permission, the confirmation dialog sends the user to the overlay
        // settings page for this package.
        ShadowSettings.setCanDrawOverlays(false)
        click(home.binding.itemFloat)
        click(dialog().getButton(DialogInterface.BUTTON_POSITIVE))
        val settings = shadowOf(home).nextStartedActivity.let { it.action to it.dataString }
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION to "package:${app.packageName}", settings)

        ShadowSettings.setCanDrawOverlays(true)
        // Floating windows are recognised as root views that contain a closeView.
        fun windows() = WindowManagerGlobal.getInstance().windowViews.filter { it.findViewById<View>(R.id.closeView) != null }
        click(home.binding.itemFloat)
        val window = windows().single()
        val content = window.findViewById<TextView>(R.id.content)
        until { engine.isRunning() }
        // The service is built from the intent the window started, so its onCreate posts the
        // foreground notification.
        val service = Robolectric.buildService(AudioService::class.java, shadowOf(app).nextStartedService).create()
        assertEquals("实时语音识别", shadowOf(service.get()).lastForegroundNotification.extras.getString(Notification.EXTRA_TITLE))
        say(tone(440, 300), silence(1600))
        until { content.shows("不。") }
        // Larger, then smaller twice: a net one step down, leaving 11.
        for (id in listOf(R.id.large, R.id.small, R.id.small)) window.findViewById<View>(id).performClick()
        assertEquals(11f, content.textSize)
        // Action 0 is ACTION_DOWN at (100, 200) and action 2 is ACTION_MOVE to (130, 230); the
        // 30-pixel drag leaves the window at (30, 30).
        for ((action, d) in listOf(0 to 0f, 2 to 30f)) window.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100 + d, 200 + d, 0))
        assertEquals(30 to 30, (window.layoutParams as WindowManager.LayoutParams).let { it.x to it.y })

        // System audio: refused, back to the microphone, then granted.
        val source = window.findViewById<TextView>(R.id.source)
        // Selecting system audio opens ScreenRequestActivity, which asks for capture consent for a
        // result; that result is delivered and the screen must then finish.
        fun consent(code: Int, data: Intent?) {
            source.performClick()
            until { source.shows("系统内部") }
            val screen = start<ScreenRequestActivity>(shadowOf(home).nextStartedActivity).get()
            val request = shadowOf(screen).nextStartedActivityForResult
            shadowOf(screen).receiveResult(request.intent, code, data)
            assertTrue(screen.isFinishing)
        }
        // A refused consent reports the failure in the window; tapping the source again returns to
        // the microphone with recognition running.
        consent(Activity.RESULT_CANCELED, null)
        assertTrue(content.shows("获取权限失败，请给予权限"))
        source.performClick()
        until { source.shows("麦克风") && engine.isRunning() }
        // On consent: a projection, and an audio service taking the capture.
        val projection = Binder().apply { attachInterface(fake(IMediaProjection::class.java), IMediaProjection::class.java.name) }
        val audioService = AudioManager::class.java.getDeclaredField("sService").apply { isAccessible = true }
        audioService.set(null, fake(IAudioService::class.java))
        consent(Activity.RESULT_OK, Intent().putExtras(Bundle().apply { putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, projection) }))
        val started = shadowOf(app).allStartedServices.last { name(it) == name<SystemAudioService>() }
        // startCommand runs the capture service, whose audio then comes from the same queue as the
        // microphone.
        Robolectric.buildService(SystemAudioService::class.java, started).create().startCommand(0, 1)
        say(tone(880, 300), silence(100))
        until { content.shows("我") }
        audioService.set(null, null)

        // The next home tap closes the window; so does a new one's closeView.
        fun stopped() = generateSequence { shadowOf(app).nextStoppedService }.map { name(it) }.toList()
        click(home.binding.itemFloat)
        assertTrue(windows().isEmpty() && !engine.isRunning())
        click(home.binding.itemFloat)
        until { engine.isRunning() }
        click(windows().single().findViewById(R.id.closeView))
        assertTrue(windows().isEmpty() && !engine.isRunning())
        // Closing must stop both the microphone service and the system-audio service and leave no
        // bindings.
        assertEquals(listOf(name<AudioService>(), name<SystemAudioService>()), stopped().takeLast(2))
        assertEquals(listOf<ServiceConnection>(), shadowOf(app).boundServiceConnections)

        // Home closing takes its window with it (home's first tap forgets the window closed above).
        click(home.binding.itemFloat)
        click(home.binding.itemFloat)
        until { engine.isRunning() }
        controller.pause().stop().destroy()
        looper.idle()
        assertTrue(windows().isEmpty() && !engine.isRunning() && shadowOf(app).boundServiceConnections.isEmpty())
    }
}
