/*
 * Renders the mode-selection screen: a logo and heading above four tappable mode cards, with a
 * points badge pinned to the top-end corner and a dialog for tables not yet open. GameModeScreen
 * owns one infinite transition and passes its angle down to AnimatedModeBorder, so only the first
 * card gets the spinning ring, and each new angle redraws that border. ModeCard lays out each row
 * and sends taps, from the whole card and from its Play button alike, to the callback the screen
 * hands it. Navigation stays with the caller through the onVsBots, onOnline and onMarketplace
 * lambdas.
 */
package com.dordavex.ui.screens

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dordavex.ui.common.EntryCard
import com.dordavex.ui.components.SwiftSpadesAnimatedLogo
import com.dordavex.ui.gamekit.ComingSoonDialog
import com.dordavex.ui.gamekit.GameButton
import com.dordavex.ui.gamekit.GameButtonVariant
import com.dordavex.ui.gamekit.GameBadge
import com.dordavex.ui.gamekit.GameChipTone
import com.dordavex.ui.gamekit.GamePanel
import com.dordavex.ui.gamekit.GamePanelVariant
import com.dordavex.ui.gamekit.PointsTrackerBadge
import com.dordavex.ui.gamekit.DordaVexColors
import com.dordavex.ui.gamekit.DordaVexRadius
import com.dordavex.ui.gamekit.DordaVexSpacing
import com.dordavex.ui.gamekit.DordaVexType
import com.dordavex.ui.gamekit.SpadesScreenBackground
import com.dordavex.ui.gamekit.SpadesScreenFrame
import kotlin.math.hypot

/**
 * The vs Friends and Online cards both call onOnline. The Marketplace card and the points badge
 * both call onMarketplace. points is only shown by the badge.
 */
@Composable
fun GameModeScreen(
    points: Int,
    onVsBots: () -> Unit,
    onOnline: () -> Unit,
    onMarketplace: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Title of the mode the coming-soon dialog is about; null keeps the dialog hidden, and
    // dismissing it sets it back to null.
    var comingSoonTitle by remember { mutableStateOf<String?>(null) }
    // Linear 0..360 rotation every 2.6 s, restarting from 0 each cycle.
    val infinite = rememberInfiniteTransition(label = "modeSweep")
    // At 2600 ms per 360 degrees the ring turns about 138 degrees a second; Restart jumps from 360
    // back to 0, which draws the same as 360, so the spin shows no seam.
    val sweepAngle by infinite.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(2600, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "sweep",
    )
    // The badge below uses align with a two-axis Alignment, which only works because this content
    // runs in a box scope.
    SpadesScreenFrame(
        modifier = modifier,
        backgroundStyle = SpadesScreenBackground.LightBokeh,
    ) {
        // Centred both ways, so the logo, heading and cards sit as one block in the middle of the
        // screen, inset by the screen spacing on each side.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = DordaVexSpacing.screen),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            SwiftSpadesAnimatedLogo(
                modifier = Modifier.size(180.dp),
            )
            // The dark shadow, 2 px down with an 8 px blur, keeps the white text readable over the
            // light bokeh background.
            Text(
                text = "Choose your table",
                modifier = Modifier.padding(top = DordaVexSpacing.xs, bottom = DordaVexSpacing.screen),
                color = Color.White,
                style = DordaVexType.bodyMedium.copy(
                    shadow = Shadow(
                        color = DordaVexColors.navy950.copy(alpha = 0.78f),
                        offset = Offset(0f, 2f),
                        blurRadius = 8f,
                    ),
                ),
                fontSize = 22.sp,
                fontWeight = FontWeight.SemiBold,
            )
            // The EntryCard indexes run 0 to 3, one per card in screen order.
            EntryCard(index = 0) {
                // Only this card is wrapped in the animated border, which shows around it in the 2
                // dp padding.
                AnimatedModeBorder(sweepAngle = sweepAngle) {
                    // badge is null here, so this is the only card that shows a Play button
                    // instead of a badge.
                    ModeCard(
                        icon = "🤖",
                        title = "vs Bots",
                        description = "Play a 4-player game against AI opponents",
                        badge = null,
                        active = true,
                        locked = false,
                        onClick = onVsBots,
                    )
                }
            }
            // The same xl gap separates each pair of cards.
            Spacer(Modifier.height(DordaVexSpacing.xl))
            EntryCard(index = 1) {
                ModeCard(
                    icon = "👥",
                    title = "vs Friends",
                    description = "Create or join a private room",
                    badge = "Lobby",
                    badgeTone = GameChipTone.Green,
                    active = true,
                    locked = false,
                    onClick = onOnline,
                )
            }
            Spacer(Modifier.height(DordaVexSpacing.xl))
            EntryCard(index = 2) {
                // This card shares onOnline with the vs Friends card, so both lead to the same
                // place.
                ModeCard(
                    icon = "🌐",
                    title = "Online",
                    description = "Private invite-code table shell",
                    badge = "Beta",
                    badgeTone = GameChipTone.Blue,
                    active = true,
                    locked = false,
                    onClick = onOnline,
                )
            }
            Spacer(Modifier.height(DordaVexSpacing.xl))
            EntryCard(index = 3) {
                ModeCard(
                    icon = "🛍",
                    title = "Marketplace",
                    description = "Spend win points on avatars and effects",
                    badge = "Rewards",
                    badgeTone = GameChipTone.Gold,
                    active = true,
                    locked = false,
                    onClick = onMarketplace,
                )
            }
        }
        // The badge is drawn after the column, so it sits on top of it in the top-end corner.
        PointsTrackerBadge(
            points = points,
            onClick = onMarketplace,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(top = DordaVexSpacing.md, end = DordaVexSpacing.md),
        )
        // The dialog comes last so it draws above everything else when visible; its title falls
        // back to an empty string while hidden.
        ComingSoonDialog(
            visible = comingSoonTitle != null,
            title = comingSoonTitle.orEmpty(),
            message = "This table opens in a future update.",
            onDismiss = { comingSoonTitle = null },
        )
    }
}

/**
 * Wraps [content] in a rounded frame with a sweep gradient drawn behind it,
 * rotated by [sweepAngle] around the frame's center. The 2 dp padding leaves
 * the gradient visible as a ring around the content.
 */
@Composable
private fun AnimatedModeBorder(
    sweepAngle: Float,
    content: @Composable () -> Unit,
) {
    val frameShape = RoundedCornerShape(DordaVexRadius.hero)
    // remember is keyed on sweepAngle, so a new draw lambda is built each time the angle changes,
    // and drawBehind draws with the new angle.
    val drawRingGlow: DrawScope.() -> Unit = remember(sweepAngle) {
        {
            val cx = center
            val drawCtx = drawContext
            val outer = drawCtx.size
            // Saving here and restoring in finally undoes the rotation even if drawing throws, so
            // later drawing on this canvas is not left turned.
            drawCtx.canvas.save()
            try {
                // Rotates about the frame's center so the gradient spins in place. The rectangle
                // is a square as wide as the bounds' diagonal, centred on the frame, so it covers
                // the whole bounds at every angle, and the clip keeps it inside the rounded shape.
                drawCtx.transform.rotate(sweepAngle, cx)
                // reach is half the bounds' diagonal. For a 300 by 100 frame, hypot gives about
                // 316.2, so reach is about 158.1 and the square starts at (-8.1, -108.1) with side
                // 316.2. Each corner of the frame lies exactly reach from the centre, so the
                // rotated square still covers it.
                val reach = hypot(outer.width, outer.height) / 2
                // The colours run transparent, faint blue, blue, gold, blue, transparent, so one
                // bright arc with a gold peak fades to nothing at both ends as it turns.
                drawRect(
                    brush = Brush.sweepGradient(
                        listOf(
                            Color.Transparent,
                            DordaVexColors.blue500.copy(alpha = 0.18f),
                            DordaVexColors.blue500,
                            DordaVexColors.gold400,
                            DordaVexColors.blue500,
                            Color.Transparent,
                        ),
                    ),
                    topLeft = cx - Offset(reach, reach),
                    size = Size(reach * 2, reach * 2),
                )
            } finally {
                drawCtx.canvas.restore()
                // Puts the recorded size back along with the canvas restore, leaving the draw
                // context as it was found.
                drawCtx.size = outer
            }
        }
    }
    // Modifier order matters here. clip comes before drawBehind, so the gradient is cut to the
    // rounded shape. padding comes last, so the content is inset by 2 dp and that strip of
    // gradient shows as the ring.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(frameShape)
            .drawBehind(drawRingGlow)
            .padding(2.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        content()
    }
}

/**
 * FlowRow needs the ExperimentalLayoutApi opt-in.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun ModeCard(
    icon: String,
    title: String,
    description: String,
    badge: String?,
    badgeTone: GameChipTone = GameChipTone.Gold,
    active: Boolean,
    locked: Boolean,
    onClick: () -> Unit,
) {
    // The card has its own interaction source and a null indication, so a tap on it shows no
    // ripple.
    val interaction = remember { MutableInteractionSource() }
    // locked dims the card to 72% opacity and adds a faint 1 dp white border; unlocked, the border
    // is zero-width and transparent, so nothing extra shows. active selects the Selected panel
    // variant. Every card on this screen passes active true and locked false.
    GamePanel(
        modifier = Modifier
            .fillMaxWidth()
            .sizeIn(minHeight = 86.dp)
            .alpha(if (locked) 0.72f else 1f)
            .border(
                width = if (locked) 1.dp else 0.dp,
                color = Color.White.copy(alpha = if (locked) 0.10f else 0f),
                shape = RoundedCornerShape(DordaVexRadius.card),
            )
            .clickable(
                interactionSource = interaction,
                indication = null,
                onClick = onClick,
            ),
        variant = if (active) GamePanelVariant.Selected else GamePanelVariant.Default,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            Text(
                text = icon,
                fontSize = 26.sp,
                modifier = Modifier.padding(end = DordaVexSpacing.md),
            )
            // weight(1f) gives the text column whatever width the icon and the trailing badge or
            // button leave over.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(DordaVexSpacing.xs),
            ) {
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(DordaVexSpacing.md),
                    verticalArrangement = Arrangement.spacedBy(DordaVexSpacing.xs),
                ) {
                    Text(title, style = DordaVexType.titleMedium, color = DordaVexColors.fg1, fontWeight = FontWeight.Black, maxLines = 1)
                }
                Text(description, color = DordaVexColors.fg2, style = DordaVexType.bodySmall)
            }
            // A non-null badge takes the place of the Play button; with no badge, the button calls
            // the same onClick as the card itself.
            if (badge != null) {
                GameBadge(
                    label = badge,
                    tone = badgeTone,
                    modifier = Modifier.padding(start = DordaVexSpacing.md),
                )
            } else {
                GameButton(
                    label = "Play",
                    onClick = onClick,
                    modifier = Modifier.padding(start = DordaVexSpacing.md),
                    variant = GameButtonVariant.Primary,
                )
            }
        }
    }
}
