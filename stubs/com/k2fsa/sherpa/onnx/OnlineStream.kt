// Stand-in for sherpa-onnx's OnlineStream. No real speech recognition: the stream only buffers the
// samples fed to it and holds the state OnlineRecognizer (the stand-in) computes from them.
package com.k2fsa.sherpa.onnx

class OnlineStream {
    internal var pending = FloatArray(0)
    internal var sampleRate = 16000
    internal var lastSample = 0f

    // The current utterance: its words, its length and its silence since the last word, in frames.
    internal val text = StringBuilder()
    internal var frames = 0
    internal var trailingFrames = 0

    // The voiced stretch in progress: its length in frames and its zero crossings.
    internal var voicedFrames = 0
    internal var crossings = 0

    fun acceptWaveform(samples: FloatArray, sampleRate: Int) {
        this.sampleRate = sampleRate
        pending += samples
    }

    internal fun frameLength() = sampleRate / 100

    internal fun clearUtterance() {
        text.setLength(0)
        frames = 0
        trailingFrames = 0
        voicedFrames = 0
        crossings = 0
    }

    /**
     * Only empties the buffers, leaving the stream usable; sherpa-onnx's release frees the native
     * stream.
     */
    fun release() {
        pending = FloatArray(0)
        clearUtterance()
    }
}
