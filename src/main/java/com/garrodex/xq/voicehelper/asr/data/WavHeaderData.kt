package com.garrodex.xq.voicehelper.asr.data

/**
 * The fields of a canonical 44-byte WAV header, in file order; createWavHeader fills them.
 */
class WavHeader(
    val chunkId: ByteArray,
    val chunkSize: Int,
    val format: ByteArray,
    val subchunk1Id: ByteArray,
    val subchunk1Size: Int,
    val audioFormat: Short,
    val numChannels: Short,
    val sampleRate: Int,
    val byteRate: Int,
    val blockAlign: Short,
    val bitsPerSample: Short,
    val subchunk2Id: ByteArray,
    val subchunk2Size: Int,
)
