/*
 * Lazily builds one shared SoundPool on the first prepare call, starts loading the raw resource
 * named button_tap, and returns a lambda that plays it. Later calls reuse the same pool and sound.
 * The load listener sets loaded only when the tracked sample finishes loading successfully. Until
 * then, or when the resource is absent, the returned lambda does nothing.
 */
package com.dordavex.ui.gamekit

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool

internal object UiClickSound {
    private var pool: SoundPool? = null
    private var soundId: Int = 0
    private var loaded: Boolean = false

    fun prepare(context: Context): () -> Unit {
        if (pool == null) {
            val appContext = context.applicationContext
            val attributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()
            val newPool = SoundPool.Builder()
                .setMaxStreams(3)
                .setAudioAttributes(attributes)
                .build()
            newPool.setOnLoadCompleteListener { _, sampleId, status ->
                if (status == 0 && sampleId == soundId) {
                    loaded = true
                }
            }
            // getIdentifier gives 0 when no such resource exists, so soundId stays 0 and playback
            // stays disabled.
            val resId = appContext.resources.getIdentifier("button_tap", "raw", appContext.packageName)
            if (resId != 0) {
                soundId = newPool.load(appContext, resId, 1)
            }
            pool = newPool
        }
        return {
            pool?.takeIf { loaded && soundId != 0 }?.play(
                /* soundID = */ soundId,
                /* leftVolume = */ 0.72f,
                /* rightVolume = */ 0.72f,
                /* priority = */ 1,
                /* loop = */ 0,
                /* rate = */ 1f,
            )
        }
    }
}
