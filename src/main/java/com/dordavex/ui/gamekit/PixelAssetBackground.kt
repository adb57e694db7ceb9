/*
 * Draws a drawable resource, optionally tinted, behind a composable's content and stretches it to
 * the composable's size. The drawable is loaded and filtered once per context, resource and tint,
 * and the draw lambda is cached per drawable.
 */
package com.dordavex.ui.gamekit

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat

import kotlin.math.roundToInt

@Composable
fun Modifier.pixelAssetBackground(
    resId: Int,
    tint: Color? = null,
): Modifier {
    val context = LocalContext.current
    val drawable = remember(context, resId, tint) {
        // mutate() gives this instance its own state, so the color filter set below does not
        // change other users of the same resource. If the resource cannot be loaded, nothing is
        // drawn.
        val mutated = ContextCompat.getDrawable(context, resId)?.mutate()
        if (mutated != null) {
            if (tint == null) {
                mutated.clearColorFilter()
            } else {
                // SRC_ATOP paints the tint only over the drawable's non-transparent pixels.
                mutated.colorFilter = PorterDuffColorFilter(tint.toArgb(), PorterDuff.Mode.SRC_ATOP)
            }
        }
        mutated
    }
    val drawBlock: DrawScope.() -> Unit = remember(drawable) {
        {
            if (drawable != null) {
                // Bounds are reset on every draw to the rounded current size, so 120.6 by 52.4 px
                // becomes 121 by 52.
                drawable.setBounds(0, 0, size.width.roundToInt(), size.height.roundToInt())
                drawable.draw(drawContext.canvas.nativeCanvas)
            }
        }
    }
    return this.drawBehind(drawBlock)
}
