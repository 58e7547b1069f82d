package recognition

import android.content.Context
import android.os.Binder
import com.garrodex.xq.voicehelper.asr.SpeechRecognizer

/**
 * Live recognition from the microphone on the shared SpeechRecognizer (TitleActivity), and the
 * binder AudioService hands out. Results: text so far, whether the utterance ended, and at its end
 * the punctuated text.
 */
class VoiceRecognizer(val context: Context) : Binder() {

    private val engine = SpeechRecognizer.getInstance()
    private var listener: ((String, Boolean, String) -> Unit)? = null

    // Loading the models blocks, so callers run this off the main thread.
    fun initialize() {
        engine.initModels(context)
    }

    fun setOnResultListener(listener: (text: String, isEnd: Boolean, punctuated: String) -> Unit) {
        this.listener = listener
        engine.setResultCallback(listener)
    }

    fun start() {
        engine.setSourceType(0)
        engine.startRecording()
    }

    fun stop() {
        engine.stopRecording()
    }

    // The engine is shared, so only this recognizer's own listener is removed from it.
    fun release() {
        engine.release()
        if (engine.getResultCallback() == listener) {
            engine.setResultCallback(null)
        }
    }
}
