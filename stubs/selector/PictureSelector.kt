// Stand-in for the picture selector library (MeettingActivity): takes a photo with the system
// camera or picks images with the system's picker, and hands the callback the items with their
// file paths, on the main thread.
package selector

import android.content.Intent
import android.provider.MediaStore
import androidx.activity.ComponentActivity
import picker.SystemPicker
import selectorconfig.PickerConfig
import selectorentity.MediaItem
import selectorlistener.ResultCallback
import java.util.ArrayList
import java.util.concurrent.Executor

class PictureSelector private constructor(private val activity: ComponentActivity) {

    companion object {
        fun create(activity: ComponentActivity): PictureSelector = PictureSelector(activity)
    }

    private var config = PickerConfig.create()
    private var camera = false

    fun camera(config: PickerConfig) = apply {
        this.config = config
        camera = true
    }

    fun gallery(config: PickerConfig) = apply {
        this.config = config
        camera = false
    }

    fun maxSelectNum(maxSelectNum: Int) = apply { config.maxSelectNum = maxSelectNum }

    // The executor copies the picked items into files.
    fun subscribeOn(executor: Executor) = apply { config.executor = executor }

    fun forResult(callback: ResultCallback<MediaItem>) {
        val intent = if (camera) {
            Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        } else {
            SystemPicker.galleryIntent(arrayOf("image/*"), config.maxSelectNum)
        }
        SystemPicker.launch(
            activity,
            intent,
            config.maxSelectNum,
            config.executor,
            { paths -> callback.onResult(ArrayList(paths.map { MediaItem(it) })) },
            { callback.onCancel() }
        )
    }
}
