// Shared by the two media picker stand-ins (mediapicker.MediaPicker, selector.PictureSelector),
// which stand in for picker libraries: starts the system's picker or camera for a result through
// the activity's ActivityResultRegistry, turns what comes back into file paths on the given
// executor, and hands them over on the main thread.
package picker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.OpenableColumns
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import java.io.File
import java.util.UUID
import java.util.concurrent.Executor

object SystemPicker {
    private val mainHandler = Handler(Looper.getMainLooper())
    private var next = 0

    fun galleryIntent(mimeTypes: Array<String>, maxSelectNum: Int): Intent {
        return Intent(Intent.ACTION_GET_CONTENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType(mimeTypes.singleOrNull() ?: "*/*")
            .putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectNum > 1)
    }

    fun launch(
        activity: ComponentActivity,
        intent: Intent,
        maxSelectNum: Int,
        executor: Executor,
        onResult: (List<String>) -> Unit,
        onCancel: () -> Unit
    ) {
        lateinit var launcher: ActivityResultLauncher<Intent>
        launcher = activity.activityResultRegistry.register(
            "picker#${next++}", ActivityResultContracts.StartActivityForResult()
        ) { result ->
            launcher.unregister()
            val data = result.data
            if (result.resultCode != Activity.RESULT_OK || data == null) {
                onCancel()
                return@register
            }
            executor.execute {
                val paths = toPaths(activity, data).take(maxSelectNum)
                mainHandler.post { if (paths.isEmpty()) onCancel() else onResult(paths) }
            }
        }
        launcher.launch(intent)
    }

    private fun toPaths(context: Context, data: Intent): List<String> {
        // The camera, given no output file, hands back a thumbnail.
        @Suppress("DEPRECATION")
        val bitmap = data.getParcelableExtra<Bitmap>("data")
        if (bitmap != null) {
            val file = File(context.cacheDir, "picker-${UUID.randomUUID()}.jpg")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            return listOf(file.absolutePath)
        }
        val clip = data.clipData
        val uris = if (clip != null) (0 until clip.itemCount).map { clip.getItemAt(it).uri } else listOfNotNull(data.data)
        return uris.map { if (it.scheme == "file") it.path!! else copy(context, it) }
    }

    // A content:// item has no path of its own, so it is copied into a folder of its own in the
    // cache, under the name the system's picker gives it.
    private fun copy(context: Context, uri: Uri): String {
        val name = context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            ?.use { if (it.moveToFirst()) it.getString(0) else null } ?: uri.lastPathSegment
        val file = File(File(context.cacheDir, "picker-${UUID.randomUUID()}").apply { mkdirs() }, name!!.substringAfterLast('/'))
        context.contentResolver.openInputStream(uri)!!.use { input ->
            file.outputStream().use { input.copyTo(it) }
        }
        return file.absolutePath
    }
}
