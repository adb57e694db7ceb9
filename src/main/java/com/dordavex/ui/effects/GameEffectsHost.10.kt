package com.dordavex.ui.effects

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.layout.offset
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dordavex.ui.gamekit.DordaVexColors
import com.dordavex.ui.gamekit.DordaVexType
import kotlinx.coroutines.delay

// Hand-started badge: plays the deal sound, scales the badge in, holds it briefly,
// then hides it and reports consumption.
@Composable
private fun HandStartedBadge(
	event: GameEffectEvent.HandStarted,
	config: GameEffectConfig,
	soundPlayer: GameSoundPlayer,
	onConsumed: () -> Unit,
) {
	var visible by remember { mutableStateOf(false) }
	// Starts at 0.72 to match the scaleIn initialScale.
	val scale = remember { Animatable(0.72f) }

	// Keyed on event.id, so a new event cancels this sequence and restarts it, and the earlier
	// event never reaches onConsumed.
	LaunchedEffect(event.id) {
		soundPlayer.play(GameSound.DealStart)
		visible = true
		scale.animateTo(
			1.10f,
			spring(dampingRatio = 0.44f, stiffness = 520f)
		)
		scale.animateTo(
			1f,
			tween(90)
		)

		delay(1_200)

		visible = false

		// 300 ms outlasts the 280 ms exit fade and scale, so consumption is reported only after
		// the badge has fully left.
		delay(300)

		onConsumed()
	}

	// Returning after LaunchedEffect keeps the sound, the timing and onConsumed running when
	// visual effects are off; only the badge is skipped.
	if (!config.visualEffectsEnabled) return

	AnimatedVisibility(
		visible = visible,

		modifier = Modifier
			.offset(y = (-145).dp),

		enter =
			fadeIn(
				tween(160)
			) +
			scaleIn(
				spring(
					dampingRatio = 0.44f,
					stiffness = 520f
				),
				initialScale = 0.72f
			),

		exit =
			fadeOut(
				tween(280)
			) +
			scaleOut(
				tween(280),
				targetScale = 1.08f
			)
	) {
		BadgeBox(

			modifier = Modifier.graphicsLayer {

				// Reading scale inside graphicsLayer updates the layer without recomposing each
				// frame.
				scaleX = scale.value
				scaleY = scale.value
			},

			bg = Color(0xFF2B1A00),

			border =
				DordaVexColors.gold400
					.copy(alpha = 0.80f)
		) {

			Text(

				"HAND ${event.handNumber} · " +

					"DEALER: ${seatName(
						event.dealerSeat
					)}",

				color =
					DordaVexColors.gold400,

				fontWeight =
					FontWeight.Black,

				style =
					DordaVexType.titleMedium
			)
		}
	}
}
