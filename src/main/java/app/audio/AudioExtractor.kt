/*
 * Decodes the audio track of a media file over a millisecond range into a WAV file. convertToWav
 * picks the first audio track with findAudioTrack and seeks the MediaExtractor to the range start.
 * It feeds samples through a MediaCodec decoder and writes each decoded output buffer to a
 * temporary PCM file. Once the decoder emits its end-of-stream buffer, its output format supplies
 * the rate and channel count, and WavWriter builds the requested output from the PCM file. The
 * stream, codec and extractor are released in a finally block whatever the outcome.
 */
package app.audio

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.os.Build
import android.util.Log

import app.media2.WavWriter
import app.prefs.NotificationManagerHelper

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object AudioExtractor {

    /**
     * Scans tracks in index order and returns the first whose MIME type starts with "audio/", or
     * -1 when none does; a file with video at track 0 and audio at track 1 yields 1.
     */
    private fun findAudioTrack(extractor: MediaExtractor): Int {
        val numTracks: Int = extractor.trackCount
        for (i in 0 until numTracks) {
            val format: MediaFormat = extractor.getTrackFormat(i)
            val mime = format.getString(MediaFormat.KEY_MIME)!!
            if (mime.startsWith("audio/")) {
                return i
            }
        }
        return -1
    }

    /**
     * Returns false when toMs < fromMs, when there is no audio track, or on IOException. All work
     * runs on Dispatchers.IO. fromMs and toMs are milliseconds; the extractor counts microseconds.
     */
    suspend fun convertToWav(inputFilePath: String, outputFilePath: String, fromMs: Long, toMs: Long): Boolean {
        return withContext(Dispatchers.IO) {
            var fos: FileOutputStream? = null
            var extractor: MediaExtractor? = null
            var codec: MediaCodec? = null
            try {

                if (toMs < fromMs)
                    return@withContext false

                // The raw PCM goes to a file named temp.pcm under the helper's root path, and
                // FileOutputStream truncates it, so each call starts from an empty file.
                val pcmPath = File(NotificationManagerHelper.getInstance().rootPath + "voice", "temp.pcm")

                fos = FileOutputStream(pcmPath)
                val fc = fos.channel

                extractor = MediaExtractor();

                extractor.setDataSource((inputFilePath))

                val trackIndex: Int = findAudioTrack(extractor)

                if (trackIndex == -1) {
                    fc.close()
                    extractor.release()
                    return@withContext false
                }

                extractor.selectTrack(trackIndex)
                // The extractor works in microseconds, so fromMs 1500 seeks to 1,500,000;
                // SEEK_TO_CLOSEST_SYNC may land on an earlier sync sample, which the feeding loop
                // skips past.
                extractor.seekTo(fromMs * 1000, MediaExtractor.SEEK_TO_CLOSEST_SYNC)

                val format: MediaFormat = extractor.getTrackFormat(trackIndex)


                // This size is used when the track format states no maximum input size; the direct
                // buffer holds one encoded sample at a time.
                var maxBufferSize = 100000
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    maxBufferSize = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE)
                }
                val buf = ByteBuffer.allocateDirect(maxBufferSize)

                codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME)!!)
                codec.configure(format, null, null, 0)
                codec.start()

                val bufferInfo: MediaCodec.BufferInfo = MediaCodec.BufferInfo()
                var inputDone = false
                outer@ while (true) {

                    //dequeue a buffer ready to be filled with input data from the extractor, or -1
                    val inIndex = if (inputDone) -1 else codec.dequeueInputBuffer(101000)
                    // A negative index means no input buffer came free within the 101000 µs wait,
                    // or input has already ended; the loop then only drains output.
                    if (inIndex >= 0) {
                        // Drops samples before the range start that are left over from the sync
                        // seek, e.g. samples at 1,200,000 and 1,400,000 µs when fromMs is 1500; a
                        // sampleTime of -1 also stops the loop.
                        while (extractor.sampleTime in 0L until fromMs * 1000) extractor.advance()
                        val time = extractor.sampleTime
                        // A time of -1 means no samples remain; with toMs 4000, a sample at
                        // 4,000,001 µs also ends input, which queues an empty end-of-stream buffer
                        // and stops requesting input.
                        if (time == -1L || time > toMs * 1000) {
                            codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                            inputDone = true
                            continue
                        }
                        bufferInfo.presentationTimeUs = time
                        val flags = extractor.sampleFlags
                        // Only exact flag values are mapped, so a sample carrying a combination of
                        // extractor flags gets 0.
                        if (flags == MediaExtractor.SAMPLE_FLAG_SYNC
                            || flags == MediaExtractor.SAMPLE_FLAG_ENCRYPTED
                        ) {
                            bufferInfo.flags = MediaCodec.BUFFER_FLAG_KEY_FRAME
                        } else if (flags == MediaExtractor.SAMPLE_FLAG_PARTIAL_FRAME && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // BUFFER_FLAG_PARTIAL_FRAME exists since 26
                            bufferInfo.flags = MediaCodec.BUFFER_FLAG_PARTIAL_FRAME
                        } else {
                            bufferInfo.flags = 0
                        }
                        bufferInfo.size = extractor.readSampleData(buf, 0)
                        val b = ByteArray(buf.remaining())
                        buf.get(b)
                        val inputBuffer = codec.getInputBuffer(inIndex)!!
                        inputBuffer.clear()
                        inputBuffer.put(b)
                        codec.queueInputBuffer(
                            inIndex,
                            0,
                            bufferInfo.size,
                            bufferInfo.presentationTimeUs,
                            bufferInfo.flags
                        )
                        extractor.advance()
                    }

                    //dequeue a buffer containing output data, or a negative value
                    var outIndex = codec.dequeueOutputBuffer(bufferInfo, 101000)
                    // Drains every output buffer that is ready; after the first wait, dequeues use
                    // a zero timeout so control returns to feeding input.
                    while (outIndex >= 0) {
                        val byteBuffer = codec.getOutputBuffer(outIndex)
                        fc.write(byteBuffer)
                        codec.releaseOutputBuffer(outIndex, false)
                        // Both loops end once the decoder's end-of-stream buffer, which follows
                        // the empty end-of-stream input, has been written.
                        if ((bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break@outer
                        outIndex = codec.dequeueOutputBuffer(bufferInfo, 0)
                    }
                }
                // The output format is read before stop, since getOutputFormat is only valid while
                // the codec is executing.
                val outputFormat = codec.outputFormat
                fc.close()
                codec.stop()


                // The WAV header takes its rate and channel count from the decoder output format and
                // assumes 16 bits per sample.
                val sampleRate = outputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                val channelCount = outputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                val outfile = File(outputFilePath)
                WavWriter(
                    sampleRate,
                    channelCount,
                    16
                ).convert(pcmPath.absolutePath, outfile.absolutePath)
                true
            } catch (e: IOException) {

                // Setup and I/O failures end here, and the call returns false.
                e.printStackTrace()

                Log.d("error", Unit.toString())

                false
            } finally {
                fos?.close()
                codec?.release()
                extractor?.release()
            }
        }
    }
}
