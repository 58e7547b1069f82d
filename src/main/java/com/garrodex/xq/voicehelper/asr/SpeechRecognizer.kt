/*
 * Captures 16 kHz mono 16-bit PCM audio and streams it into a sherpa-onnx online recognizer on a
 * background thread. The audio comes either from the microphone or, on API 29 and up, from other
 * apps' playback through a MediaProjection. Each chunk read can also be written to a WAV writer,
 * and recognized text goes to one callback. Call initModels first, because startRecording does
 * nothing while the recognizer is null. setSourceType and setProjection pick the source before
 * recording starts. stopRecording clears the shared running flag, which ends the loop thread.
 */
package com.garrodex.xq.voicehelper.asr

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioPlaybackCaptureConfiguration
import android.media.AudioRecord
import android.media.MediaRecorder
import android.media.projection.MediaProjection
import android.os.Build

import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat

import com.k2fsa.sherpa.onnx.OfflinePunctuation
import com.k2fsa.sherpa.onnx.OfflinePunctuationConfig
import com.k2fsa.sherpa.onnx.OfflinePunctuationModelConfig
import com.k2fsa.sherpa.onnx.OnlineRecognizer
import com.k2fsa.sherpa.onnx.OnlineRecognizerConfig
import com.k2fsa.sherpa.onnx.getEndpointConfig
import com.k2fsa.sherpa.onnx.getFeatureConfig
import com.k2fsa.sherpa.onnx.getModelConfig
import com.garrodex.xq.pusher2.BaseApplication

import java.io.File
import java.io.FileNotFoundException

import kotlin.concurrent.thread

import wav.WavWriter

import audio.ProjectManager

class SpeechRecognizer {

    companion object {
        private var instance: SpeechRecognizer? = null

        /**
         * Shared single instance, created on the first call and reused on every later call.
         */
        fun getInstance(): SpeechRecognizer {
            if (instance == null) {
                instance = SpeechRecognizer()
            }
            return instance!!
        }
    }

    private var recognizer: OnlineRecognizer? = null
    private var punctuation: OfflinePunctuation? = null
    /**
     * Written by the caller's thread in startRecording and stopRecording, and read by the
     * recordLoop thread, so each write must be visible across threads.
     */
    @Volatile
    private var running = false

    //录制音频, 0 麦克风, 1 扬声器
    private var sourceType = 0

    //麦克风
    private val channelConfig: Int = AudioFormat.CHANNEL_IN_MONO
    private val audioSource: Int = MediaRecorder.AudioSource.MIC
    private val audioFormat: Int = AudioFormat.ENCODING_PCM_16BIT
    private val sampleRate = 16000
    /**
     * Set by initMicrophone or initPlaybackRecord, and read by recordLoop to size its byte buffer.
     */
    private var bufferSize: Int = 0
    private var audioRecord: AudioRecord? = null
    private var projection: MediaProjection? = null

    //wav 写入
    private var wavWriter: WavWriter? = null

    /**
     * Replaces the current writer. While one is set, recordLoop appends every chunk read to it,
     * and release closes it.
     */
    @Throws(FileNotFoundException::class)
    fun createWriter(file: File = ProjectManager.newVoiceFile()) {
        wavWriter = WavWriter(file)
    }

    /**
     * Arguments are the recognized text, whether the utterance is final, and the punctuated text,
     * which is empty for partial results.
     */
    private var resultCallback: ((String, Boolean, String) -> Unit)? = null

    fun setResultCallback(callback: ((String, Boolean, String) -> Unit)?) {
        resultCallback = callback
    }

    fun getProjection(): MediaProjection? {
        return projection
    }

    fun getResultCallback(): ((String, Boolean, String) -> Unit)? {
        return resultCallback
    }

    //麦克风
    @SuppressLint("MissingPermission")
    fun initMicrophone(): Boolean {
        // Without RECORD_AUDIO this returns false, and startRecording then returns without
        // recording.
        if (ContextCompat.checkSelfPermission(
                BaseApplication.getContext(),
                Manifest.permission.RECORD_AUDIO
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return false
        }
        bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat)
        println("buffer size in milliseconds: ${bufferSize * 1000.0f / sampleRate}")
        audioRecord = AudioRecord(
            audioSource,
            sampleRate,
            channelConfig,
            audioFormat,
            bufferSize
        )
        return true
    }

    fun setProjection(projection: MediaProjection?) {
        this.projection = projection
    }

    fun setSourceType(type: Int) {
        sourceType = type
    }

    //扬声器
    @RequiresApi(Build.VERSION_CODES.Q)
    @SuppressLint("MissingPermission")
    fun initPlaybackRecord(): Boolean {

        // setProjection must have supplied a projection first, since playback capture is built
        // from it.
        if (projection == null) {
            return false
        }

        if (ContextCompat.checkSelfPermission(
                BaseApplication.getContext(),
                Manifest.permission.RECORD_AUDIO
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return false
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return false
        }

        bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat)

        val format = AudioFormat.Builder()
            .setEncoding(audioFormat)
            .setSampleRate(sampleRate)
            .setChannelMask(channelConfig)
            .build()
        // Only playback whose usage is media or game is captured, so other kinds of audio are
        // excluded.
        val config = AudioPlaybackCaptureConfiguration
            .Builder(projection!!)
            .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
            .addMatchingUsage(AudioAttributes.USAGE_GAME)
            .build()
        audioRecord = AudioRecord.Builder()
            .setAudioFormat(format)
            .setBufferSizeInBytes(bufferSize)
            .setAudioPlaybackCaptureConfig(config)
            .build()
        return true
    }

    fun initModels(context: Context) {
        // getModelConfig returns a nullable config, and `!!` throws if type 0 yields none.
        val config = OnlineRecognizerConfig(
            featConfig = getFeatureConfig(sampleRate = sampleRate, featureDim = 80),
            modelConfig = getModelConfig(type = 0)!!,
            endpointConfig = getEndpointConfig(),
            enableEndpoint = true,
        )
        recognizer = OnlineRecognizer(
            config = config,
        )
        //标点
        val model = "${ProjectManager.modelDir.absolutePath}/sherpa-onnx-punct-ct-transformer-zh-en-vocab272727-2024-04-12/model.onnx"
        val modelConfig = OfflinePunctuationModelConfig(
            ctTransformer = model,
            1,
            true,
            "cpu",
        )

        val punctuationConfig = OfflinePunctuationConfig(
            model = modelConfig
        )
        punctuation = OfflinePunctuation(
            config = punctuationConfig
        )
    }

    /**
     * Recording stops first, so running is false before the projection and the writer are dropped.
     */
    fun release() {
        stopRecording()
        projection?.stop()
        projection = null
        wavWriter?.close()
        wavWriter = null
    }

    fun isRunning(): Boolean {
        return running
    }

    fun setRunning(run: Boolean) {
        running = run
    }

    /**
     * Returns silently in three cases: models not initialized, already running, or the chosen
     * source fails to initialize.
     */
    fun startRecording() {
        if (recognizer == null) {
            return
        }
        if (running) {
            return
        }
        if (sourceType == 0) {
            if (!initMicrophone()) {
                return
            }
        } else {
            if (!initPlaybackRecord()) {
                return
            }
        }
        // Set before the thread starts, so recordLoop does not see false and exit at once.
        running = true
        try {
            audioRecord!!.startRecording()
            println("state: ${audioRecord?.state}")
            thread {
                recordLoop()
            }
        } catch (e: Exception) {
            println("cannot start record : $e")
            running = false
            audioRecord?.release()
            audioRecord = null
        }
    }

    fun stopRecording() {
        // Clearing the flag first lets the loop end after its current pass. With audioRecord null,
        // any further read yields null and is skipped.
        running = false
        audioRecord?.stop()
        audioRecord?.release()
        audioRecord = null
    }

    private fun recordLoop() {
        val stream = recognizer!!.createStream()
        // Sized in bytes, so each read returns at most bufferSize / 2 samples.
        val buffer = ByteArray(bufferSize)
        while (running) {
            val ret = audioRecord?.read(buffer, 0, buffer.size)
            if (ret != null && ret > 0) {
                //写入wav
                wavWriter?.write(buffer.copyOf(ret))
                // Two little-endian bytes make one sample, scaled to [-1, 1). For example, bytes
                // 0x00, 0x80 give 0x8000, which becomes -32768 as a Short and -1.0f after scaling.
                // Bytes 0xFF, 0x7F give 32767, which becomes about 0.99997.
                val samples = FloatArray(ret / 2)
                for (i in samples.indices) {
                    // Only 16-bit PCM is supported.
                    val int16 = (buffer[i * 2].toInt() and 0xff) or
                            (buffer[i * 2 + 1].toInt() and 0xff shl 8)
                    samples[i] = int16.toShort() / 32768.0f
                }

                stream.acceptWaveform(samples = samples, sampleRate = sampleRate)
                // Decodes every frame that is ready, so getResult reflects all audio accepted so
                // far.
                while (recognizer!!.isReady(stream)) {
                    recognizer!!.decode(stream)
                }
                val isEndpoint = recognizer!!.isEndpoint(stream)
                var text = recognizer!!.getResult(stream).text

                if (isEndpoint) {
                    // For paraformer models only, 0.8 s of silence (12800 zero samples at 16 kHz)
                    // is fed in. This flushes the trailing frames so the final text includes the
                    // end of the utterance.
                    if (recognizer!!.config.modelConfig.paraformer.encoder.isNotBlank()) {
                        // 获取0.8秒的缓冲区大小
                        val padding = FloatArray((0.8 * sampleRate).toInt())
                        // 将padding追加到流中
                        stream.acceptWaveform(padding, sampleRate)
                        // 循环处理流中的数据
                        while (recognizer!!.isReady(stream)) {
                            recognizer!!.decode(stream)
                        }
                        text = recognizer!!.getResult(stream).text
                    }
                }
                // Every chunk with non-empty text produces a partial result, including the chunk
                // that ends an utterance.
                if (text.isNotEmpty()) {
                    resultCallback?.invoke(text, false, "")
                }
                // The final result comes at an endpoint, or on the last pass after stopRecording.
                // The stream is reset so the next utterance starts with empty text.
                if (isEndpoint || !running) {
                    resultCallback?.invoke(
                        text,
                        true,
                        punctuation!!.addPunctuation(text)
                    )
                    recognizer!!.reset(stream)
                }
            }
        }
        // Stopped in the middle of an utterance: its text still ends with the punctuated result.
        val text = recognizer!!.getResult(stream).text
        if (text.isNotEmpty()) {
            resultCallback?.invoke(text, true, punctuation!!.addPunctuation(text))
        }
        // The stream is released on the same thread that created it, after the last result has
        // been read.
        stream.release()
    }
}
