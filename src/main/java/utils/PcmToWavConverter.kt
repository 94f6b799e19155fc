package utils

/**
 * The recorder's name for app.media2.WavWriter, which wraps raw PCM in a WAV (RIFF) file.
 */
typealias PcmToWavConverter = app.media2.WavWriter
