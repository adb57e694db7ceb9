/*
 * Plays the given raw audio tracks one at a time, in random order, through a single MediaPlayer.
 * setEnabled(true) resumes the player it holds or creates one. setEnabled(false) and release()
 * free the player, while pauseForLifecycle() only pauses it. When a track finishes, its player is
 * released and a new one is started.
 */
package com.dordavex.ui.effects

import android.content.Context
import android.media.MediaPlayer
import kotlin.random.Random

internal class ThemeMusicController(
    private val context: Context,
    tracks: List<Int>
) {
    /**
     * Duplicates are removed so that a list such as [a, a] becomes size 1 and cannot trap the
     * no-repeat loop in pickNextTrack.
     */
    private val playlist: List<Int> = tracks.distinct()
    private val random = Random(System.currentTimeMillis())
    private var mediaPlayer: MediaPlayer? = null
    private var enabled = false
    private var currentTrack: Int? = null

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
        if (enabled) {
            playCurrent()
        } else {
            releaseCurrent()
        }
    }

    fun pauseForLifecycle() {
        mediaPlayer?.pause()
    }

    fun release() {
        enabled = false
        releaseCurrent()
    }

    private fun playCurrent() {
        if (!enabled || playlist.isEmpty()) return

        // A held player, whether paused or running, is resumed rather than replaced, so a
        // lifecycle resume continues the same track.
        val existingPlayer = mediaPlayer
        if (existingPlayer != null) {
            if (!existingPlayer.isPlaying) {
                existingPlayer.start()
            }
            return
        }

        val nextTrack = pickNextTrack()
        currentTrack = nextTrack
        val player = MediaPlayer.create(context, nextTrack) ?: return
        mediaPlayer = player

        player.setVolume(ThemeMusicMaxVolume, ThemeMusicMaxVolume)
        // When a track finishes, move on to another one from the playlist
        player.setOnCompletionListener {
            releaseCurrent()
            playCurrent()
        }
        player.start()
    }

    // Picks a random track, avoiding an immediate repeat of the previous one
    private fun pickNextTrack(): Int {
        if (playlist.size == 1) return playlist.first()
        val previous = currentTrack
        var next = playlist[random.nextInt(playlist.size)]
        // Redraws until the track differs; with two tracks, each draw has a 1 in 2 chance of
        // repeating.
        while (previous != null && next == previous) {
            next = playlist[random.nextInt(playlist.size)]
        }
        return next
    }

    private fun releaseCurrent() {
        mediaPlayer?.setOnCompletionListener(null)
        mediaPlayer?.release()
        // currentTrack is kept, so the next pick still avoids the track that just played.
        mediaPlayer = null
    }
}
