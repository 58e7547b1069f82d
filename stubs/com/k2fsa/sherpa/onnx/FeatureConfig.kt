// Stand-in for sherpa-onnx's FeatureConfig (its Kotlin API over the JNI library). No real speech
// recognition: the stand-in recognizer reads only the sample rate, see OnlineRecognizer.kt.
package com.k2fsa.sherpa.onnx

data class FeatureConfig(
    val sampleRate: Int,
    val featureDim: Int,
)

fun getFeatureConfig(sampleRate: Int, featureDim: Int): FeatureConfig {
    return FeatureConfig(sampleRate = sampleRate, featureDim = featureDim)
}
