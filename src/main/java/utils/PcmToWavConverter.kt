package utils

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Wraps raw little-endian PCM samples in a WAV (RIFF) file of the given sample rate, channel count
 * and bit depth.
 */
class PcmToWavConverter(
    private val sampleRate: Int,
    private val channels: Int,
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

    private fun header(dataLength: Long): ByteArray {
        val byteRate = sampleRate * channels * bitsPerSample / 8
        return ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN).apply {
            put("RIFF".toByteArray(Charsets.US_ASCII))
            putInt((dataLength + 36).toInt())
            put("WAVE".toByteArray(Charsets.US_ASCII))
            put("fmt ".toByteArray(Charsets.US_ASCII))
            putInt(16)
            putShort(1)
            putShort(channels.toShort())
            putInt(sampleRate)
            putInt(byteRate)
            putShort((channels * bitsPerSample / 8).toShort())
            putShort(bitsPerSample.toShort())
            put("data".toByteArray(Charsets.US_ASCII))
            putInt(dataLength.toInt())
        }.array()
    }
}
