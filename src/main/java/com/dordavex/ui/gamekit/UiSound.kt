/*
 * Compose entry point that remembers a click-sound lambda keyed on the application context and
 * enabled, returning a no-op lambda when disabled.
 */
package com.dordavex.ui.gamekit

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

@Composable
fun rememberUiClickSound(enabled: Boolean = true): () -> Unit {
    val context = LocalContext.current
    val appContext = context.applicationContext
    return remember(appContext, enabled) {
        if (enabled) UiClickSound.prepare(context) else {{ }}
    }
}
