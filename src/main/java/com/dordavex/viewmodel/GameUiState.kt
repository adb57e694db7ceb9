package com.dordavex.viewmodel

import com.dordavex.engine.BotDifficulty
import com.dordavex.engine.Card
import com.dordavex.engine.GamePhase
import com.dordavex.engine.GameSettings
import com.dordavex.engine.GameState
import com.dordavex.engine.PartnerBotSettings
import com.dordavex.engine.Seat
import com.dordavex.engine.SpadesEngine
import com.dordavex.engine.Suit
import com.dordavex.engine.suitDisplayOrder
import com.dordavex.ui.theme.CardBackOption
import com.dordavex.ui.theme.SpadesThemeOption
import com.dordavex.wallet.Wallet

/**
 * Omitting game calls SpadesEngine.startNewGame() each time an instance is built.
 */
data class GameUiState(
    val game: GameState = SpadesEngine.startNewGame(),
    val expandedSuit: Suit? = null,
    val toastMessage: String? = null,
    val menuScreen: MenuScreen? = MenuScreen.SPLASH,
    val reducedMotion: Boolean = false,
    val themeOption: SpadesThemeOption = SpadesThemeOption.MODERN_NEON,
    val selectedCardBack: CardBackOption = CardBackOption.BLUE_GOLD,
    val trickCloseSpeed: TrickCloseSpeed = TrickCloseSpeed.SLOW,
    val confirmPlayEnabled: Boolean = false,
    val playClockEnabled: Boolean = true,
    val playClockDuration: PlayClockDuration = PlayClockDuration.TEN,
    val soundEffectsEnabled: Boolean = true,
    val themeMusicEnabled: Boolean = true,
    val visualEffectsEnabled: Boolean = true,
    val turnTimeoutRemainingMs: Long = 0L,
    val pendingSettings: GameSettings = GameSettings(),
    val botDifficulty: BotDifficulty = BotDifficulty.MEDIUM,
    val partnerBotSettings: PartnerBotSettings = PartnerBotSettings(),
    /** Display name of the local player. */
    val playerDisplayName: String = "Player",
    /** Currently selected avatar id, or null when none is chosen. */
    val selectedAvatarId: String? = null,
    /** Account chips (wager play) — see [Wallet]. */
    val wallet: Wallet = Wallet(),
    /** Menu input before the next hand starts. */
    val wagerAmount: Int = 0,
    /** Stake locked for the match in progress (0 = free / unwagered). */
    val activeWagerAmount: Int = 0,
    val showWagerConfirm: Boolean = false,
    /** Headline result of the last finished wagered match, for the summary. */
    val lastWagerResult: WagerResult? = null,
    /** Points awarded for the last completed round (null when none yet). */
    val lastRoundPointsAwarded: Int? = null,
    val lastPointsAwarded: Int? = null,
    val showRematchConfirm: Boolean = false,
    /** While set, the local hand stays hidden until the deal animation has drawn it. */
    val awaitingDealAnimationHand: Int? = null,
    /** Most recent graded local play decision, if any. */
    val lastGradedPlay: GradedDecision? = null,
    /** Most recent graded local bid decision, if any. */
    val lastGradedBid: GradedDecision? = null,
    /** Grade history of the coached plays in this match. */
    val gradeHistory: List<GradeHistoryEntry> = emptyList(),
    /** Whether the match-end review overlay is open. */
    val showMatchReview: Boolean = false,
    /** Unix ms until which the table holds for a visual beat, or 0 when no beat is active. */
    val momentHoldUntilMs: Long = 0L,
) {
    /** True while a menu screen is shown. */
    val inMenu: Boolean get() = menuScreen != null

    // The local player always sits SOUTH.
    val isLocalTurn: Boolean get() = game.turnSeat == Seat.SOUTH
    // If there is no SOUTH entry, this yields an empty hand.
    val localHand: List<Card> get() = game.hands[Seat.SOUTH] ?: emptyList()
    // The hand stays hidden while dealing and until the deal animation has drawn it.
    val canShowLocalHand: Boolean
        get() = game.phase != GamePhase.DEALING &&
            awaitingDealAnimationHand == null
    val visibleLocalHand: List<Card>
        get() = if (canShowLocalHand) localHand else emptyList()

    val groupedLocalHand: List<SuitGroupUi>
        get() {
            // Legal cards are worked out only during PLAYING on the local turn. In any other state
            // the list is empty, so every group reports zero legal cards.
            val legal = if (game.phase == GamePhase.PLAYING && isLocalTurn) {
                // Legality is checked against the visible hand, so while the hand is hidden no
                // card counts as legal.
                SpadesEngine.legalCards(
                    visibleLocalHand, game.currentTrick, game.settings,
                    SpadesEngine.spadesBroken(game.completedTricks, game.currentTrick),
                )
            } else emptyList()
            // Every suit in the display order gets a group, even one with no cards. The UI always
            // receives one entry per suit.
            return suitDisplayOrder.map { suit ->
                val cards = visibleLocalHand.filter { it.suit == suit }
                // This counts the legal cards in the suit. For example, three hearts where only
                // one may be played gives a count of 1.
                SuitGroupUi(suit, cards, cards.count { it in legal })
            }
        }
}
