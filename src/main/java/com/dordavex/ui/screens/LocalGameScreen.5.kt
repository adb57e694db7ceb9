package com.dordavex.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dordavex.R
import com.dordavex.ui.gamekit.DordaVexColors
import com.dordavex.ui.gamekit.DordaVexSpacing
import com.dordavex.ui.gamekit.DordaVexType
import com.dordavex.ui.gamekit.pixelAssetBackground
import com.dordavex.ui.gamekit.rememberUiClickSound

@Composable
private fun PauseControlRow(
    onPause: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Kept across recompositions for the clickable; with indication = null the tap shows no
    // ripple.
    val interaction = remember { MutableInteractionSource() }
    val playUiSound = rememberUiClickSound()
    // Keyed on both the sound and onPause so the handler is rebuilt when either changes and never
    // calls a stale callback.
    val handlePause = remember(playUiSound, onPause) {
        {
            playUiSound()
            onPause()
        }
    }
    Row(
        modifier = modifier
            .height(44.dp)
            .pixelAssetBackground(R.drawable.ui_chip_dark)
            .clickable(
                interactionSource = interaction,
                indication = null,
                onClick = handlePause,
            )
            .padding(horizontal = DordaVexSpacing.lg),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(DordaVexSpacing.sm),
    ) {
        // No content description because the "PAUSE" text in the same row labels the control.
        Icon(
            imageVector = Icons.Filled.Pause,
            contentDescription = null,
            tint = DordaVexColors.gold400,
            modifier = Modifier.size(17.dp),
        )
        Text(
            text = "PAUSE",
            style = DordaVexType.labelSmall,
            color = DordaVexColors.fg1,
            fontWeight = FontWeight.Bold,
        )
    }
}

// Shows the raw and converted top insets plus the screen size, for layout debugging.
@Composable
private fun InsetsDebugOverlay(
    enabled: Boolean,
    statusTopPx: Int,
    safeTopPx: Int,
    systemTopPx: Int,
    appliedTopInset: Dp,
    modifier: Modifier = Modifier,
) {
    // When disabled nothing is emitted, so the overlay takes no layout space.
    if (!enabled) return

    val density = LocalDensity.current
    val config = LocalConfiguration.current
    val text = buildString {
        // Density.toDp converts pixels to dp; for example 96px at density 3.0 gives 32.0.dp.
        append("status=${statusTopPx}px/${density.toDp(statusTopPx)} ")
        append("safe=${safeTopPx}px/${density.toDp(safeTopPx)} ")
        append("system=${systemTopPx}px/${density.toDp(systemTopPx)} ")
        append("applied=${appliedTopInset} ")
        // Screen size is reported in dp from the current Configuration, not in pixels.
        append("screen=${config.screenWidthDp}x${config.screenHeightDp}dp")
    }

    Text(
        text = text,
        color = Color.White,
        fontSize = 10.sp,
        modifier = modifier
            .background(Color.Black.copy(alpha = 0.75f))
            .padding(6.dp),
    )
}
