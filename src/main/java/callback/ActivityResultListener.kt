package callback

import android.content.Intent

/**
 * Receives an activity result in place of the activity that asked for it.
 */
interface ActivityResultListener {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
