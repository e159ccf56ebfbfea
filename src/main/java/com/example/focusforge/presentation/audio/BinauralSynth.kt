/*
 * Generates a binaural beat on a background thread and streams it to an AudioTrack. The left
 * channel carries a fixed tone and the right channel that tone plus the beat frequency. start
 * launches the playback loop once, and later calls only change settings. setSettings changes
 * values that the loop reads once per buffer, and stop ends the loop and releases the track. The
 * track, the playing flag and the thread reference are shared between the caller's thread and the
 * playback thread.
 */
package com.example.focusforge.presentation.audio

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack
import android.util.Log
import kotlin.concurrent.thread
import kotlin.math.PI
import kotlin.math.sin

class BinauralSynth {
    private var audioTrack: AudioTrack? = null
    private var isPlaying = false
    private var thread: Thread? = null

    private var baseFreq = 200.0
    private var binauralBeat = 10.0
    private var volume: Float = 0.5f

    fun start(beatFrequency: Float, volumeValue: Float) {
        // A second start while the loop runs keeps the current thread and track and only applies
        // the new beat and volume.
        if (isPlaying) {
            setSettings(beatFrequency, volumeValue)
            return
        }
        binauralBeat = beatFrequency.toDouble()
        volume = volumeValue
        isPlaying = true
        thread = thread(start = true) {
            runPlaybackLoop()
        }
    }

    fun stop() {
        isPlaying = false
        // Either the interrupt or the cleared flag ends the loop at its next condition check.
        thread?.interrupt()
        thread = null
        try {
            audioTrack?.let {
                // AudioTrack.stop throws on a track that is not initialized, so it is called only
                // while playing; release runs either way.
                if (it.playState == AudioTrack.PLAYSTATE_PLAYING) {
                    it.stop()
                }
                it.release()
            }
        } catch (e: Exception) {
            Log.e("BinauralSynth", "Error releasing AudioTrack", e)
        }
        audioTrack = null
    }

    fun setSettings(beatFrequency: Float, volumeValue: Float) {
        binauralBeat = beatFrequency.toDouble()
        volume = volumeValue
    }

    private fun runPlaybackLoop() {
        val sampleRate = 44100
        val channelConfig = AudioFormat.CHANNEL_OUT_STEREO
        val encoding = AudioFormat.ENCODING_PCM_16BIT
        val minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, encoding)
        // This gives the stream headroom over the platform minimum: a reported minimum of 1000
        // bytes would become 4096.
        val bufferSize = (minBufferSize * 2).coerceAtLeast(4096)

        val track: AudioTrack
        try {
            track = AudioTrack.Builder()
                .setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build()
                )
                .setAudioFormat(
                    AudioFormat.Builder()
                        .setEncoding(encoding)
                        .setSampleRate(sampleRate)
                        .setChannelMask(channelConfig)
                        .build()
                )
                .setBufferSizeInBytes(bufferSize)
                .setTransferMode(AudioTrack.MODE_STREAM)
                .build()
            audioTrack = track

            track.play()
        } catch (e: Exception) {
            Log.e("BinauralSynth", "AudioTrack construction failed", e)
            // Clearing the flag lets a later start() launch a fresh loop instead of treating
            // playback as running.
            isPlaying = false
            return
        }

        // 2048 shorts hold 1024 interleaved left/right frames, about 23 ms of sound at 44100 Hz.
        val buffer = ShortArray(2048)
        var phaseLeft = 0.0
        var phaseRight = 0.0

        while (isPlaying && !Thread.currentThread().isInterrupted) {
            // Because the frequencies are read once per buffer, setSettings takes effect at the
            // next buffer; with the default beat of 10, the channels get 200 Hz and 210 Hz.
            val leftFreq = baseFreq
            val rightFreq = baseFreq + binauralBeat

            // Phase step per sample: for the left tone, 2π·200/44100 ≈ 0.0285 radians.
            val incrementLeft = 2.0 * PI * leftFreq / sampleRate
            val incrementRight = 2.0 * PI * rightFreq / sampleRate

            // Interleaved stereo: even index is left channel, odd index is right channel
            for (i in 0 until buffer.size step 2) {
                val valLeft = sin(phaseLeft)
                val valRight = sin(phaseRight)

                // Volume scales the full-scale amplitude, so at 0.5 a peak sample is about 16383.
                buffer[i] = (volume * (valLeft * Short.MAX_VALUE)).toInt().toShort()
                buffer[i + 1] = (volume * (Short.MAX_VALUE * valRight)).toInt().toShort()

                phaseLeft += incrementLeft
                phaseRight += incrementRight

                // Wrapping keeps the phase within one cycle so the double stays precise, and the
                // phase carries across buffers so the wave continues unbroken between writes.
                if (phaseLeft >= 2.0 * PI) phaseLeft -= 2.0 * PI
                if (phaseRight >= 2.0 * PI) phaseRight -= 2.0 * PI
            }

            val written = audioTrack?.write(buffer, 0, buffer.size) ?: -1
            // AudioTrack.write returns a negative error code on failure, and -1 is used when
            // stop() has already cleared the track; either case ends the loop.
            if (written <= 0) break
        }
        // A failed write leaves this thread current: it stops playback, so a later start() plays
        // again. A stop() that came before the track was built found none, so it is released here.
        if (thread === Thread.currentThread()) stop() else track.release()
    }
}
