/*
 * Builds a WAV file by writing a 44-byte header and then copying the PCM file's bytes after it
 * unchanged. convert reads the PCM file's length before opening it, so the header's size fields
 * match the data that follows.
 */
package app.media2

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Wraps raw little-endian PCM in a RIFF/WAVE file: a 44-byte header with the given rate, channel
 * count and sample size, followed by the samples as they are.
 */
class WavWriter(
    private val sampleRate: Int,
    private val channelCount: Int,
    private val bitsPerSample: Int
) {

    fun convert(pcmPath: String, wavPath: String) {
        val dataLength = File(pcmPath).length()
        FileInputStream(pcmPath).use { input ->
            FileOutputStream(wavPath).use { output ->
                output.write(header(dataLength))
                input.copyTo(output)
            }
        }
    }

    fun header(dataLength: Long): ByteArray {
        // Bytes per second of audio. For example, 44100 Hz with 2 channels at 16 bits gives 44100
        // * 2 * 16 / 8 = 176400.
        val byteRate = sampleRate * channelCount * bitsPerSample / 8
        // The field order follows the RIFF layout. The chunk size is the data length plus 36,
        // which is the header bytes after the first 8. The fmt chunk is 16 bytes long, and format
        // 1 means PCM. Block align is channels times bytes per sample, for example 2 * 16 / 8 = 4.
        return ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray(Charsets.US_ASCII))
            .putInt((dataLength + 36).toInt())
            .put("WAVE".toByteArray(Charsets.US_ASCII))
            .put("fmt ".toByteArray(Charsets.US_ASCII))
            .putInt(16)
            .putShort(1)
            .putShort(channelCount.toShort())
            .putInt(sampleRate)
            .putInt(byteRate)
            .putShort((channelCount * bitsPerSample / 8).toShort())
            .putShort(bitsPerSample.toShort())
            .put("data".toByteArray(Charsets.US_ASCII))
            .putInt(dataLength.toInt())
            .array()
    }
}
