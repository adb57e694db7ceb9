package com.dordavex.ui.effects

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool

/**
 * Plays UI + game sounds via [SoundPool]. Silent no-op for sounds that have no raw resource.
 * Call [release] when done.
 */
class GameSoundPlayer(
    private val context: Context,
    val enabled: Boolean = true
) {
    // Initialized before the pool, since loading fills it.
    private val ids = mutableMapOf<GameSound, Int>()

    private val pool: SoundPool? = if (enabled) {
        val attrs = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_GAME)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()
        SoundPool.Builder()
            .setMaxStreams(4)
            .setAudioAttributes(attrs)
            .build().also { loadAll(it) }
    } else null

    fun play(sound: GameSound) {
        if (!enabled) return
        val sp = pool ?: return
        val id = ids[sound] ?: return
        // Full left and right volume, priority 1, no loop, normal playback rate.
        sp.play(id, 1f, 1f, 1, 0, 1f)
    }

    /**
     * Clearing ids makes later play() calls return before they reach the released pool.
     */
    fun release() {
        pool?.release()
        ids.clear()
    }

    private fun loadAll(sp: SoundPool) {
        GameSound.entries.forEach { sound ->
            val resName = sound.toResName()
            val resId = context.resources.getIdentifier(resName, "raw", context.packageName)
            // getIdentifier returns 0 when no raw resource has this name; such sounds never enter
            // ids, so play() does nothing for them.
            if (resId != 0) ids[sound] = sp.load(context, resId, 1)
        }
    }
}
