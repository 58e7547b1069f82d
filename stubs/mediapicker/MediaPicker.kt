// Stand-in for the media picker library (SelectFilePopup): opens the system's picker for the mime
// types given and hands the callback the picked items with their file paths.
package mediapicker

import androidx.activity.ComponentActivity
import imageengine.ImageEngines
import mediaitem.MediaItem
import picker.SystemPicker
import resultcallback.ResultCallback
import java.util.ArrayList
import kotlin.concurrent.thread

class MediaPicker private constructor(private val activity: ComponentActivity) {

    companion object {
        fun create(activity: ComponentActivity): MediaPicker = MediaPicker(activity)
    }

    private var mimeTypes = arrayOf("*/*")
    private var maxSelectNum = 1
    private var imageEngine: ImageEngines? = null

    fun openGallery(mimeTypes: Array<String>) = apply { this.mimeTypes = mimeTypes }

    fun setMaxSelectNum(maxSelectNum: Int) = apply { this.maxSelectNum = maxSelectNum }

    fun setImageEngine(engine: ImageEngines) = apply { imageEngine = engine }

    fun forResult(callback: ResultCallback<MediaItem>) {
        SystemPicker.launch(
            activity,
            SystemPicker.galleryIntent(mimeTypes, maxSelectNum),
            maxSelectNum,
            { thread { it.run() } },
            { paths -> callback.onResult(ArrayList<MediaItem?>(paths.map { MediaItem(it) })) },
            { callback.onCancel() }
        )
    }
}
