package com.dordavex.ui.effects

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.dordavex.ui.gamekit.DordaVexColors
import com.dordavex.ui.gamekit.DordaVexType

@Suppress("all")
internal object ComposableSingletonsGameEffectsHostKt {
  /**
   * The label's leading space keeps it apart from the spade glyph emitted just before it.
   */
  val lambda97393789: @Composable () -> Unit = @Composable {
      Text(
        text = """♠""",
        color = Color(0xFFCB94FF),
        fontSize = 18.sp,
      )
      Text(
        text = " CUT!",
        color = Color(0xFFEEDEFF),
        fontWeight = FontWeight.Black,
        style = DordaVexType.titleMedium,
      )
  }

  /**
   * Overcut mirrors the cut badge with a doubled spade and lighter purples.
   */
  val lambda485004841: @Composable () -> Unit = @Composable {
      Text(
        text = """♠♠""",
        color = Color(0xFFE0B2FF),
        fontSize = 18.sp,
      )
      Text(
        text = " OVERCUT!",
        color = Color(0xFFF5E8FF),
        fontWeight = FontWeight.Black,
        style = DordaVexType.titleMedium,
      )
  }

  val lambdaNeg1728974843: @Composable () -> Unit = @Composable {
      Text(
        text = """♠ YOUR TURN""",
        color = DordaVexColors.blue300,
        fontWeight = FontWeight.Black,
        style = DordaVexType.labelLarge,
      )
  }

  /**
   * Scoped to AnimatedVisibility content; the border reuses the label color at 70% alpha.
   */
  val lambdaNeg2095921011: @Composable AnimatedVisibilityScope.() -> Unit = @Composable {
      BadgeBox(border = DordaVexColors.blue300.copy(alpha = 0.7f),bg = Color(0xFF102A58),content = lambdaNeg1728974843)
  }

  val lambdaNeg387418194: @Composable () -> Unit = @Composable {
      Text(
        text = "SLOUGH",
        color = DordaVexColors.fg2,
        fontWeight = FontWeight.Black,
        style = DordaVexType.labelLarge,
      )
  }

  /**
   * Slough uses a fainter border, its label color at 35% alpha, over a dark fill.
   */
  val lambdaNeg777931738: @Composable AnimatedVisibilityScope.() -> Unit = @Composable {
      BadgeBox(border = DordaVexColors.fg2.copy(alpha = 0.35f),bg = Color(0xFF14202E),content = lambdaNeg387418194)
  }
}
