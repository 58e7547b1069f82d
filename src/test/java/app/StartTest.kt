/*
 * Drives the splash screen and the home activity under Robolectric, against a stub server and a
 * storage folder wiped before each test. setUp starts the server and resets storage, and tearDown
 * stops the server, so every test begins with empty meeting folders. Tests write meeting JSON
 * files straight into ProjectManager.meetDir with saveMeeting, then idle the main looper until the
 * home list's adapter shows them. Permissions are granted or denied on the shadow application
 * before an activity is built, so they are in place when setup() runs the activity's start.
 */
package app

import android.Manifest
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import audio.ProjectManager
import com.garrodex.xq.pusher2.MainActivity
import com.garrodex.xq.pusher2.R
import com.garrodex.xq.voicehelper.activity.SplashActivity
import com.garrodex.xq.voicehelper.asr.data.Meeting
import com.google.gson.Gson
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
import server.StubServer
import java.io.File
import java.time.Duration

/** Start and home: the splash step, the home list and the home permission dialog. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    /**
     * Assigned in setUp before every test and stopped in tearDown, so the lateinit field is always
     * set when used.
     */
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = TestSupport.startServer()
        // Runs after startServer and recreates the app folders, so meetings saved by an earlier
        // test never show up here.
        TestSupport.freshStorage()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * All-files access is granted by freshStorage, so this adds only the microphone and
     * media-projection permissions.
     */
    private fun grantAll() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.RECORD_AUDIO, Manifest.permission.FOREGROUND_SERVICE_MEDIA_PROJECTION
    )

    /**
     * Writes the meeting as meetDir/<id>.json, with createTime passed for both time arguments and
     * the voice path that ProjectManager gives for the id.
     */
    private fun saveMeeting(id: String, title: String, createTime: Long, timeLength: Int) {
        val meeting = Meeting(id, title, ProjectManager.getVoicePath(id), timeLength, createTime, createTime, arrayListOf())
        File(ProjectManager.meetDir, "$id.json").writeText(Gson().toJson(meeting))
    }

    /** The start as a new user sees it: no folders before, all of them after, then home after 2 s. */
    @Test
    fun splashCreatesFoldersAndOpensHome() {
        // Deletes the folders freshStorage made, so the checks below show that the splash itself
        // created them.
        ProjectManager.rootDir.deleteRecursively()
        grantAll()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        TestSupport.screenshot(splash, "splash")
        for (dir in listOf("meet", "voice", "image", "local", "ai", "model")) {
            assertTrue(dir, File(ProjectManager.rootDir, dir).isDirectory)
        }
        // Home is started from a delayed main-looper message, so nothing has been started yet.
        assertEquals(null, shadowOf(splash).nextStartedActivity)
        // Advances the paused looper's clock by 2000 ms, which runs the delayed start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)

        // Saved after the splash has run, so the home list's single item comes from this file.
        saveMeeting("m1", "周会", 1_700_000_000_000, 125)
        // Builds home from the splash's own intent, as the system would.
        val home = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        TestSupport.waitUntil { home.binding.recyclerview.adapter!!.itemCount == 1 }
        TestSupport.screenshot(home, "home")
    }

    @Test
    fun homeListsTheTenNewestMeetingsNewestFirst() {
        grantAll()
        // Meetings are one minute apart and meeting i lasts 60*i+5 s; the newest, m12, has an
        // empty title.
        for (i in 1..12) saveMeeting("m$i", if (i == 12) "" else "会议$i", 1_700_000_000_000 + i * 60_000L, 60 * i + 5)
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = home.binding.recyclerview
        // Only ten of the twelve meetings ever reach the adapter.
        TestSupport.waitUntil { list.adapter!!.itemCount == 10 }
        // RecyclerView creates view holders only after measure and layout; a height of 5000 px
        // leaves room for the first rows to be bound.
        list.measure(1080, 5000)
        list.layout(0, 0, 1080, 5000)
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        // m12 comes first because it is the newest, and its empty title is replaced by the
        // placeholder text.
        assertEquals("无标题", first.findViewById<android.widget.TextView>(R.id.title).text.toString())
        // Duration 60*12+5 = 725 s is shown as 12:05, minutes and seconds.
        assertEquals("12:05", first.findViewById<android.widget.TextView>(R.id.times).text.toString())
        assertTrue(first.findViewById<android.widget.TextView>(R.id.description).text.endsWith(" · APP"))
        val second = list.findViewHolderForAdapterPosition(1)!!.itemView
        // Position 1 holds m11, so the list is ordered by createTime, newest first.
        assertEquals("会议11", second.findViewById<android.widget.TextView>(R.id.title).text.toString())

        // An unreadable meeting file fails the reload, and the list stays as it was.
        File(ProjectManager.meetDir, "broken.json").writeText("{not json")
        Robolectric.buildActivity(MainActivity::class.java).setup().get().let { other ->
            Thread.sleep(300)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(0, other.binding.recyclerview.adapter!!.itemCount)
        }
        // The first activity's adapter still holds ten items, so the failed load in the other
        // activity left it unchanged.
        assertEquals(10, (list.adapter as RecyclerView.Adapter<*>).itemCount)
    }

    @Test
    fun homeAsksForMissingPermissionsAndClosesOnRefusal() {
        // setUp granted all-files access, so it is revoked here and no runtime permission is
        // granted either.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The cast fails if the latest dialog is not an AppCompat AlertDialog.
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Accepting the dialog must lead to a runtime permission request that includes
        // RECORD_AUDIO.
        val request = shadowOf(controller.get()).lastRequestedPermission
        assertTrue(request.requestedPermissions.contains(Manifest.permission.RECORD_AUDIO))

        // The permissions are still missing, so a new home activity shows the dialog again.
        val refused = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val second = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertFalse(refused.isFinishing)
        second.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Only the negative button finishes the activity; the dialog appearing alone does not.
        assertTrue(refused.isFinishing)
    }
}
