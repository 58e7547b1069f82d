/*
 * Binds one meeting to the process-wide speech engine: start must run before resume, since it
 * loads the models and opens the writer the captured audio goes into, and pause and resume then
 * only toggle capture on that engine. Because the engine outlives any one Recognizer, the listener
 * set here is remembered so release clears the engine's callback only while it is still this one.
 */
package speech

import android.content.Context
import com.garrodex.xq.voicehelper.asr.SpeechRecognizer
import com.garrodex.xq.voicehelper.asr.data.Meeting
import java.io.File

/**
 * A meeting's recording on the shared SpeechRecognizer: start loads the models and opens the
 * meeting's WAV (meeting.wavFile); resume and pause capture the microphone into it; stop closes it.
 */
class Recognizer(val context: Context, val meeting: Meeting) {

    private val engine = SpeechRecognizer.getInstance()
    /**
     * Null until setResultListener is called; release compares it with the engine's callback by
     * reference.
     */
    private var listener: ((String, Boolean, String) -> Unit)? = null

    // Loading the models blocks, so callers run this off the main thread.
    fun start() {
        engine.initModels(context)
        engine.setSourceType(0)
        engine.createWriter(File(meeting.wavFile))
    }

    fun pause() {
        engine.stopRecording()
    }

    fun resume() {
        engine.startRecording()
    }

    fun stop() {
        engine.release()
    }

    // The engine is shared, so only this recognizer's own listener is removed from it.
    fun release() {
        engine.release()
        if (engine.getResultCallback() == listener) {
            engine.setResultCallback(null)
        }
    }

    fun isRunning(): Boolean {
        return engine.isRunning()
    }

    fun setResultListener(listener: (text: String, isEnd: Boolean, punctuated: String) -> Unit) {
        this.listener = listener
        engine.setResultCallback(listener)
    }
}
