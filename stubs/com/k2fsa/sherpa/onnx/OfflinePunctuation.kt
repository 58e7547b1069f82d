// Stand-in for sherpa-onnx's OfflinePunctuation (CT-Transformer punctuation, JNI with a model file).
// No real speech recognition or punctuation model: a rule on the text puts '，' after every six
// characters and '。' at the end. Like the real library it refuses to start when the model file is
// missing.
package com.k2fsa.sherpa.onnx

import java.io.FileInputStream

data class OfflinePunctuationModelConfig(
    val ctTransformer: String,
    val numThreads: Int,
    val debug: Boolean,
    val provider: String,
)

data class OfflinePunctuationConfig(
    val model: OfflinePunctuationModelConfig,
)

class OfflinePunctuation(val config: OfflinePunctuationConfig) {

    /**
     * Any readable file passes here; sherpa-onnx also fails on a file that is no ONNX model.
     */
    init {
        // Throws FileNotFoundException when the model is missing, as loading the real model fails.
        FileInputStream(config.model.ctTransformer).close()
        if (config.model.debug) {
            println(config)
        }
    }

    fun addPunctuation(text: String): String {
        if (text.isEmpty()) {
            return text
        }
        return text.chunked(6).joinToString("，") + "。"
    }
}
