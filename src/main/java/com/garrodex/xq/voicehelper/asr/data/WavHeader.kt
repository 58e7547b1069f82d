/*
 * Fills a WavHeader that describes a PCM stream, deriving the RIFF, fmt and data chunk fields from
 * the channel count, sample rate, bit depth and data size.
 */
package com.garrodex.xq.voicehelper.asr.data

// 按 PCM 参数生成 WAV 文件头
fun createWavHeader(
    numChannels: Short,
    sampleRate: Int,
    bitsPerSample: Short,
    pcmDataSize: Int
): WavHeader {
    // Example: mono, 16-bit audio at 16000 Hz gives byteRate 16000*1*16/8 = 32000 and blockAlign
    // 2.
    val byteRate = sampleRate * numChannels * bitsPerSample / 8
    val blockAlign = (numChannels * bitsPerSample / 8).toShort()

    return WavHeader(
        chunkId = "RIFF".toByteArray(),
        chunkSize = 36 + pcmDataSize,
        format = "WAVE".toByteArray(),
        subchunk1Id = "fmt ".toByteArray(),
        subchunk1Size = 16,
        audioFormat = 1, // PCM
        numChannels = numChannels,
        sampleRate = sampleRate,
        byteRate = byteRate,
        blockAlign = blockAlign,
        bitsPerSample = bitsPerSample,
        subchunk2Id = "data".toByteArray(),
        subchunk2Size = pcmDataSize,
    )
}
