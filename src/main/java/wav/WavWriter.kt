/*
 * Streams PCM into a file opened read-write: construction truncates it and writes a header with a
 * data size of 0, write appends bytes and adds their count, and close seeks to offset 0 and
 * overwrites those 44 bytes with a header built from the total. write and close share the counter
 * and the closed flag under the instance lock, so a buffer arriving during close either lands
 * before the header is finalised or is dropped.
 */
package wav

import audio.ProjectManager
import com.garrodex.xq.voicehelper.asr.data.WavHeader
import com.garrodex.xq.voicehelper.asr.data.createWavHeader
import java.io.File
import java.io.FileNotFoundException
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Writes 16 kHz mono 16-bit PCM into a WAV file. The header is written with sizes of 0 first and
 * rewritten with the real sizes on close.
 */
class WavWriter @Throws(FileNotFoundException::class) constructor(
    val file: File = ProjectManager.newVoiceFile()
) {
    private val output = RandomAccessFile(file, "rw")
    private var dataSize = 0
    private var closed = false

    init {
        output.setLength(0)
        output.write(headerBytes(0))
    }

    /**
     * Appends PCM bytes. Bytes that arrive after close are dropped: the recording thread may still
     * deliver a buffer while the recorder is being released.
     */
    @Synchronized
    fun write(bytes: ByteArray) {
        if (closed) return
        output.write(bytes)
        dataSize += bytes.size
    }

    @Synchronized
    fun close() {
        if (closed) return
        closed = true
        // For example, 320 000 written bytes yield a header built with 320 000; the audio after
        // byte 44 is left as it is.
        output.seek(0)
        output.write(headerBytes(dataSize))
        output.close()
    }

    private fun headerBytes(pcmDataSize: Int): ByteArray {
        val header: WavHeader = createWavHeader(1, 16000, 16, pcmDataSize)
        // WAV stores its numbers little-endian; the 44-byte canonical header.
        return ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
            .put(header.chunkId)
            .putInt(header.chunkSize)
            .put(header.format)
            .put(header.subchunk1Id)
            .putInt(header.subchunk1Size)
            .putShort(header.audioFormat)
            .putShort(header.numChannels)
            .putInt(header.sampleRate)
            .putInt(header.byteRate)
            .putShort(header.blockAlign)
            .putShort(header.bitsPerSample)
            .put(header.subchunk2Id)
            .putInt(header.subchunk2Size)
            .array()
    }
}
