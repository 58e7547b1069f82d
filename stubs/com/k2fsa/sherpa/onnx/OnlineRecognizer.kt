// Stand-in for sherpa-onnx's OnlineRecognizer (streaming recognizer, JNI with model files). No real
// speech recognition: the audio is cut into 10 ms frames; a stretch of voiced frames (by energy) at
// least 100 ms long becomes one syllable, picked from a fixed table by the stretch's dominant
// frequency (from its zero crossings), so different audio gives different text. Silence after the
// last syllable makes an endpoint by the endpoint rules. Like the real library it refuses to start
// when the model file its config names is missing.
package com.k2fsa.sherpa.onnx

import audio.ProjectManager
import java.io.File
import java.io.FileInputStream
import kotlin.math.sqrt

data class EndpointRule(
    val mustContainNonSilence: Boolean,
    val minTrailingSilence: Float,
    val minUtteranceLength: Float,
)

data class EndpointConfig(
    val rule1: EndpointRule,
    val rule2: EndpointRule,
    val rule3: EndpointRule,
)

data class OnlineTransducerModelConfig(
    val encoder: String = "",
)

data class OnlineParaformerModelConfig(
    val encoder: String = "",
)

data class OnlineModelConfig(
    val transducer: OnlineTransducerModelConfig = OnlineTransducerModelConfig(),
    val paraformer: OnlineParaformerModelConfig = OnlineParaformerModelConfig(),
)

/**
 * featConfig is never read here, while sherpa-onnx computes its fbank features by its sample rate
 * and feature dimension.
 */
data class OnlineRecognizerConfig(
    val featConfig: FeatureConfig,
    val modelConfig: OnlineModelConfig,
    val endpointConfig: EndpointConfig,
    val enableEndpoint: Boolean,
)

class OnlineRecognizerResult(val text: String)

// 0: the small bilingual streaming zipformer, read from the app's model folder.
fun getModelConfig(type: Int): OnlineModelConfig? {
    return when (type) {
        0 -> {
            val modelDir = File(ProjectManager.modelDir, "sherpa-onnx-streaming-zipformer-small-bilingual-zh-en-2023-02-16")
            // Only the encoder path is filled in; sherpa-onnx's own getModelConfig also names the
            // model's decoder, joiner and tokens files.
            OnlineModelConfig(
                transducer = OnlineTransducerModelConfig(encoder = "$modelDir/encoder-epoch-99-avg-1.onnx"),
            )
        }
        else -> null
    }
}

fun getEndpointConfig(): EndpointConfig {
    return EndpointConfig(
        rule1 = EndpointRule(false, 2.4f, 0.0f),
        rule2 = EndpointRule(true, 1.4f, 0.0f),
        rule3 = EndpointRule(false, 0.0f, 20.0f),
    )
}

class OnlineRecognizer(val config: OnlineRecognizerConfig) {

    companion object {
        // A frame is voiced when its RMS is at least this (about -34 dBFS).
        private const val VOICED_RMS = 0.02
        private const val MIN_WORD_FRAMES = 10

        // One syllable per 100 Hz band of dominant frequency; higher ones take the last.
        private const val SYLLABLES = "的一是在不了有人我他这中大来上个们到说时地也子就道要出会可你对生能而"
    }

    /**
     * Only the transducer encoder is opened, so a config that names only a paraformer model throws
     * here, while sherpa-onnx loads a streaming paraformer.
     */
    init {
        // Throws FileNotFoundException when the model is missing, as loading the real model fails.
        FileInputStream(config.modelConfig.transducer.encoder).close()
    }

    fun createStream(): OnlineStream = OnlineStream()

    fun isReady(stream: OnlineStream): Boolean = stream.pending.size >= stream.frameLength()

    // Decodes one frame.
    fun decode(stream: OnlineStream) {
        val length = stream.frameLength()
        val frame = stream.pending.copyOfRange(0, length)
        stream.pending = stream.pending.copyOfRange(length, stream.pending.size)

        var energy = 0.0
        var crossings = 0
        var previous = stream.lastSample
        for (sample in frame) {
            energy += sample * sample
            if ((previous < 0f) != (sample < 0f)) {
                crossings++
            }
            previous = sample
        }
        stream.lastSample = previous
        stream.frames++

        if (sqrt(energy / length) >= VOICED_RMS) {
            stream.voicedFrames++
            stream.crossings += crossings
            return
        }
        if (stream.voicedFrames >= MIN_WORD_FRAMES) {
            // Two crossings per period: crossings / 2 / seconds gives the frequency in Hz.
            val seconds = stream.voicedFrames / 100.0
            val hertz = stream.crossings / 2 / seconds
            stream.text.append(SYLLABLES[minOf((hertz / 100).toInt(), SYLLABLES.length - 1)])
            stream.trailingFrames = 0
        }
        stream.voicedFrames = 0
        stream.crossings = 0
        stream.trailingFrames++
    }

    fun isEndpoint(stream: OnlineStream): Boolean {
        if (!config.enableEndpoint) {
            return false
        }
        val trailingSilence = stream.trailingFrames / 100f
        val utteranceLength = stream.frames / 100f
        return listOf(config.endpointConfig.rule1, config.endpointConfig.rule2, config.endpointConfig.rule3).any {
            (stream.text.isNotEmpty() || !it.mustContainNonSilence) &&
                    trailingSilence >= it.minTrailingSilence &&
                    utteranceLength >= it.minUtteranceLength
        }
    }

    fun getResult(stream: OnlineStream): OnlineRecognizerResult = OnlineRecognizerResult(stream.text.toString())

    fun reset(stream: OnlineStream) {
        stream.clearUtterance()
    }
}
