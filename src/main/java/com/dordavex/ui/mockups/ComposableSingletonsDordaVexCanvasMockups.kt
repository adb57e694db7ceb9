package com.dordavex.ui.mockups

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Holding each content lambda in a val gives every caller the same instance, so composables that
 * receive one can skip recomposition when nothing else has changed.
 */
internal object ComposableSingletonsDordaVexCanvasMockups {

/**
 * Labels must match exactly, including case. Any other label renders nothing rather than failing.
 */
val `lambda-1`: @Composable (String) -> Unit = { label ->
    when (label) {
        "Modals" -> GameplayOverlayGalleryMockup()
        "Launch" -> GameLaunchMockup()
        "Splash" -> SplashMockup()
        "Setup" -> GameSetupMockup()
        "Mode" -> GameModeMockup()
        "Gameplay" -> LocalGameScreenPortraitMockup()
        "Landscape" -> LocalGameScreenLandscapeTabletMockup()
        else -> Unit
    }
}



val `lambda-2`: @Composable ColumnScope.() -> Unit = {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Column {
            Text("Rules Summary", color = Color.White, fontWeight = FontWeight.Black, fontSize = 18.sp)
            Text("Medium bots · 500 target · Nil on · Bags on", color = Color.White.copy(alpha = .62f), fontSize = 13.sp)
        }
        // The "3" and the 0.42 progress are fixed sample values and are not tied to any timer.
        Text("3", color = GameUi.casinoGold, fontWeight = FontWeight.Black, fontSize = 42.sp)
    }
    Spacer(Modifier.height(GameUi.s10))
    LinearProgressIndicator(
        progress = { 0.42f },
        modifier = Modifier
            .fillMaxWidth()
            .height(5.dp),
        color = GameUi.casinoGold,
        trackColor = Color.White.copy(alpha = .11f)
    )
}



val `lambda-3`: @Composable ColumnScope.() -> Unit = {
    Text("Transition: deal-in", color = Color.White, fontWeight = FontWeight.Black)
    Text(
        "Cards slide from dealer stack into each player hand. Countdown can be skipped with Deal Now.",
        color = Color.White.copy(alpha = .60f),
        fontSize = 13.sp
    )
}



val `lambda-4`: @Composable RowScope.() -> Unit = {
    Text("Back to setup", color = Color.White.copy(alpha = .72f), fontWeight = FontWeight.Bold)
}



val `lambda-5`: @Composable ColumnScope.() -> Unit = {
    Text("Your Turn", color = Color.White, fontWeight = FontWeight.Black, fontSize = 22.sp)
    Text("Play a legal card. Hearts required.", color = Color.White.copy(alpha = .62f), fontSize = 13.sp)
}



val `lambda-6`: @Composable ColumnScope.() -> Unit = {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top
    ) {
        MiniPlayingCard(rank = "Q", suit = "♠", state = CardState.Selected, highlight = true)
    }
    Spacer(Modifier.height(GameUi.s10))
    Row(
        horizontalArrangement = Arrangement.spacedBy(GameUi.s8),
        verticalAlignment = Alignment.Top
    ) {
        // Equal weights split the row width evenly between the two buttons once the GameUi.s8 gap
        // is taken out.
        SecondaryGameButton("Cancel", Modifier.weight(1f))
        PrimaryGameButton("Play Card", Modifier.weight(1f))
    }
}



/**
 * The sample figures are kept consistent: 8 + 5 tricks makes a full 13-trick hand, and each side
 * took one more trick than it bid.
 */
val `lambda-7`: @Composable ColumnScope.() -> Unit = {
    SummaryGrid(
        items = listOf(
            "N/S Bid" to "7", "N/S Tricks" to "8",
            "E/W Bid" to "4", "E/W Tricks" to "5",
            "Bags" to "6/10", "Score Δ" to "+90"
        )
    )
    Spacer(Modifier.height(GameUi.s10))
    PrimaryGameButton("Continue")
}



val `lambda-8`: @Composable ColumnScope.() -> Unit = {
    Text(
        "Transition: score pulse → dealer badge moves → deal-in trail.",
        color = Color.White.copy(alpha = .68f),
        fontSize = 13.sp
    )
    Spacer(Modifier.height(GameUi.s10))
    PrimaryGameButton("Deal Next Hand")
}



/**
 * This text belongs with the "Hearts required" prompt in lambda-5. Keep the wording of the two in
 * step.
 */
val `lambda-9`: @Composable ColumnScope.() -> Unit = {
    Text(
        "You still have hearts. Choose a heart card or open your hand to inspect legal cards.",
        color = Color.White.copy(alpha = .72f),
        fontSize = 13.sp
    )
    Spacer(Modifier.height(GameUi.s10))
    PrimaryGameButton("Show Legal Cards")
}



val `lambda-10`: @Composable ColumnScope.() -> Unit = {
    Row(
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(GameUi.s8)
    ) {
        SecondaryGameButton("Main Menu", Modifier.weight(1f))
        PrimaryGameButton("Resume", Modifier.weight(1f))
    }
}



val `lambda-11`: @Composable () -> Unit = {
    Column(
        modifier = Modifier.padding(GameUi.s16),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(GameUi.s10)
    ) {
        Text("🏆", fontSize = 42.sp)
        Text("N/S Wins", color = Color.White, fontFamily = FontFamily.Serif, fontWeight = FontWeight.Black, fontSize = 26.sp)
        // A score of 520 passes the 500 target shown in the rules summary, so N/S is shown as the
        // winner.
        Text("Final Score 520–410", color = Color.White.copy(alpha = .68f), fontSize = 14.sp)
        SummaryGrid(
            items = listOf(
                "Bags" to "6/10", "Sets" to "1",
                "Nil Wins" to "2", "Best Run" to "4"
            )
        )
        PrimaryGameButton("Rematch")
        SecondaryGameButton("Main Menu")
    }
}



/**
 * The Surface takes 88% of the available width, so a 400dp container gives a 352dp card. The card
 * is as tall as its content.
 */
val `lambda-12`: @Composable AnimatedVisibilityScope.() -> Unit = {
    Surface(
        modifier = Modifier
            .fillMaxWidth(.88f)
            .wrapContentHeight(),
        shape = RoundedCornerShape(GameUi.r16),
        color = GameUi.surfaceStrong,
        border = BorderStroke(1.dp, GameUi.casinoGold.copy(alpha = .46f)),
        content = `lambda-11`
    )
}



val `lambda-13`: @Composable RowScope.() -> Unit = {
    Text("Start Rematch", color = GameUi.casinoGold, fontWeight = FontWeight.Black)
}



/**
 * The button label is kept in its own val, lambda-13, and passed in here as the content.
 */
val `lambda-14`: @Composable () -> Unit = {
    TextButton(onClick = {}, content = `lambda-13`)
}



val `lambda-15`: @Composable RowScope.() -> Unit = {
    Text("Cancel", color = Color.White.copy(alpha = .7f))
}



val `lambda-16`: @Composable () -> Unit = {
    TextButton(onClick = {}, content = `lambda-15`)
}



val `lambda-17`: @Composable () -> Unit = {
    Text("Run it back?", color = Color.White, fontWeight = FontWeight.Black)
}



val `lambda-18`: @Composable () -> Unit = {
    Text("Keep the same rules and deal a new match.", color = Color.White.copy(alpha = .68f))
}

}
