package utils

import app.media2.WavWriter

/** The recording screens' name for the WAV writer: raw PCM wrapped in a RIFF/WAVE file. */
typealias PcmToWavConverter = WavWriter
