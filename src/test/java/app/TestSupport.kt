/*
 * Prepares the Robolectric environment that the app tests share, and provides polling and
 * screenshot helpers. freshStorage and startServer must run before an activity is built.
 * freshStorage resets the folders and permissions. startServer starts a StubServer and publishes
 * its URL in the app.server system property. homeSetUp runs both and adds the home permissions.
 * waitUntil alternates main-looper idling with real sleeps, because threads outside the paused
 * looper keep running on their own. answering starts a plain JDK HTTP server that gives one fixed
 * reply.
 */
package app

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Environment
import android.os.Looper
import android.view.View
import androidx.core.content.FileProvider
import audio.ProjectManager
import com.sun.net.httpserver.HttpServer
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowEnvironment
import server.StubServer
import java.io.File
import java.net.InetSocketAddress

/** Helpers shared by the tests: a granted, fresh storage, waiting on background work, screenshots. */
object TestSupport {
    /**
     * Grants all-files access and empties the app's folder, as on a new install. Downloads sits in
     * external storage, as on a device (Robolectric keeps them apart), and FileProvider's static
     * cache of roots is cleared, since each test has its own storage folder.
     */
    fun freshStorage() {
        // Makes public directories resolve under the external storage root, so Downloads lands
        // inside it.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        // Reads the private static field by name; if the field is not present, getDeclaredField
        // throws NoSuchFieldException and every test using this helper fails.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as HashMap<*, *>).clear() }
        val app = RuntimeEnvironment.getApplication()
        // Maps the app's uid to its package name in the shadow package manager, so lookups by uid
        // find the app.
        shadowOf(app.packageManager).setPackagesForUid(app.applicationInfo.uid, app.packageName)
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        ShadowEnvironment.addExternalDir("sdcard")
        ProjectManager.rootDir.deleteRecursively()
        // The parent is created first, so the path exists before createDirs builds the app folders
        // inside it.
        ProjectManager.rootDir.parentFile!!.mkdirs()
        ProjectManager.createDirs()
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs()
    }

    /** The stub server, fresh storage and the permissions home asks for: where most tests start. */
    fun homeSetUp(): StubServer {
        // Order matters: the server URL is published before storage is reset and permissions are
        // granted.
        val server = startServer()
        freshStorage()
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.FOREGROUND_SERVICE_MEDIA_PROJECTION)
        return server
    }

    /** Starts the stub server and points the app's server setting at it. */
    fun startServer(version: Int = 1): StubServer {
        // Port 0 lets the system choose a free port, so repeated starts in one run do not clash.
        val server = StubServer.start(0, version)
        // The property is global to the JVM, so it keeps this URL until the next call to
        // startServer.
        System.setProperty("app.server", server.url())
        return server
    }

    /** Starts a server on this machine answering every request with [body]; a [length] of 0 sends it chunked. */
    fun answering(body: String, length: Long = body.toByteArray().size.toLong()): HttpServer {
        // Binds to loopback on a free port; a backlog of 0 takes the system default.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            ex.sendResponseHeaders(200, length)
            ex.responseBody.use { it.write(body.toByteArray()) }
        }
        server.start()
        return server
    }

    /** Runs the main looper until [condition] holds, while background threads work. */
    fun waitUntil(timeoutMs: Long = 10000, condition: () -> Boolean) {
        // The deadline uses wall-clock time, so slow background work counts against the timeout.
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            // Runs the tasks posted to the main looper, which is where the results of background
            // work arrive.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            // Gives other threads time to progress between checks, about 20 ms per round plus the
            // idling.
            Thread.sleep(20)
        }
        // Throwing AssertionError makes JUnit report a failed test instead of an error.
        throw AssertionError("condition not met in $timeoutMs ms")
    }

    /** Draws the activity's window into target/screens/<name>.png. */
    fun screenshot(activity: Activity, name: String): File = screenshot(activity.window.decorView, name)

    /** Draws [view] into target/screens/<name>.png. */
    fun screenshot(view: View, name: String): File {
        // createBitmap rejects a width or height of 0, which a view that has not been laid out
        // has, so each is raised to at least 1 px.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The path is relative to the test's working directory.
        val file = File("target/screens/$name.png")
        file.parentFile!!.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
