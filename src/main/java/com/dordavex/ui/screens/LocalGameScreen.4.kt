package com.dordavex.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.unit.dp
import com.dordavex.engine.Card
import com.dordavex.ui.effects.GameEffectEvent
import com.dordavex.ui.gamekit.DordaVexSpacing
import com.dordavex.ui.gamekit.DordaVexType
import com.dordavex.ui.theme.SpadesVisuals
import com.dordavex.viewmodel.GameUiState

// Event-removal, haptic-feedback and toast helpers used by the local game screen.
fun removeEffectsWithId(effects: SnapshotStateList<GameEffectEvent>, id: Long) {
    // Drops every event with this id, including duplicates. Does nothing if none match.
    effects.removeAll { it.id == id }
}
fun playCardWithHaptic(
    haptics: HapticFeedback,
    onPlayCard: (Card) -> Unit,
    card: Card,
) {
    // A light tick for a valid play. Invalid taps and bids use the stronger LongPress pulse.
    haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
    onPlayCard(card)
}
fun invalidTapWithHaptic(
    haptics: HapticFeedback,
    onInvalidTap: (String) -> Unit,
    message: String,
) {
    haptics.performHapticFeedback(HapticFeedbackType.LongPress)
    onInvalidTap(message)
}
@Composable
fun AnimatedVisibilityScope.ToastContent(
    ui: GameUiState,
    visuals: SpadesVisuals,
) {
    // Keyed on the message, so the tone is resolved again only when the toast text changes.
    val tone = remember(ui.toastMessage) { resolveToastTone(ui.toastMessage) }
    // A null tone colour falls back to the theme's toast surface.
    val containerColor = tone.containerColor ?: visuals.toastSurface
    Row(
        modifier = Modifier
            .shadow(8.dp, RoundedCornerShape(12.dp))
            .background(containerColor, RoundedCornerShape(12.dp))
            .drawWithContent {
                // Content is drawn first so the stripe paints on top of it. The stripe is 6dp wide
                // and spans the full height.
                drawContent()
                // Accent stripe along the left edge
                drawRect(
                    color = tone.edgeColor.copy(alpha = 0.8f),
                    topLeft = Offset(0f, 0f),
                    size = Size(6.dp.toPx(), size.height),
                )
            }
            .padding(horizontal = DordaVexSpacing.xxl, vertical = DordaVexSpacing.md),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // A null message shows only the prefix and a trailing space.
        Text(
            "${tone.prefix} ${ui.toastMessage.orEmpty()}",
            color = tone.textColor ?: visuals.toastText,
            style = DordaVexType.labelLarge,
        )
    }
}
fun bidWithHaptic(
    haptics: HapticFeedback,
    onBid: (Int) -> Unit,
    bid: Int,
) {
    haptics.performHapticFeedback(HapticFeedbackType.LongPress)
    onBid(bid)
}
