/*
 * Builds a preview gallery of the game UI components with fixed sample values, held as two
 * composable lambdas created once on the object. The chips panel lambda is a ColumnScope row of a
 * chip, a badge and a score pill. The gallery lambda is a BoxScope column that lays out rows of
 * buttons, banners, cards, a suit tray and a dialog, and it passes the chips panel lambda into
 * GamePanel as its content. Both lambdas are private, so outside code reaches them only through
 * their getters, and every call returns the same instance. All click and selection handlers are
 * empty, so interacting with the gallery changes nothing.
 */
package com.dordavex.ui.gamekit

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.dordavex.engine.Card
import com.dordavex.engine.GamePhase
import com.dordavex.engine.Rank
import com.dordavex.engine.Suit

public object ComposableSingletonsGamePreviewGallery {
  /**
   * Its ColumnScope receiver lets it be passed straight to GamePanel as content.
   */
  private val chipsPanelContent: @Composable ColumnScope.() -> Unit = {
    Row(
      horizontalArrangement = Arrangement.spacedBy(DordaVexSpacing.md),
      verticalAlignment = Alignment.Top,
    ) {
      GameChip(label = "Quick Start", selected = true)
      GameBadge(label = "Coming Soon", tone = GameChipTone.Gold)
      ScorePill(label = "N/S", value = "240", tone = ScorePillTone.NorthSouth)
    }
  }

  /**
   * The BoxScope receiver means it is invoked inside a Box; screen padding and xxl spacing
   * separate each component row.
   */
  private val galleryContent: @Composable BoxScope.() -> Unit = {
    Column(
      modifier = Modifier.padding(DordaVexSpacing.screen),
      verticalArrangement = Arrangement.spacedBy(DordaVexSpacing.xxl),
      horizontalAlignment = Alignment.Start,
    ) {
      Row(
        horizontalArrangement = Arrangement.spacedBy(DordaVexSpacing.md),
        verticalAlignment = Alignment.Top,
      ) {
        // Each button gets compact = true and a no-op onClick; this first one omits variant and so
        // uses GameButton's default.
        GameButton(label = "Deal Now", onClick = {
        }, compact = true)
        GameButton(label = "Nil", onClick = {
        }, variant = GameButtonVariant.Danger, compact = true)
        GameButton(label = "Gold", onClick = {
        }, variant = GameButtonVariant.Gold, compact = true)
      }
      GamePanel(variant = GamePanelVariant.Selected, content = chipsPanelContent)
      Row(
        horizontalArrangement = Arrangement.spacedBy(DordaVexSpacing.md),
        verticalAlignment = Alignment.Top,
      ) {
        PhaseBanner(phase = GamePhase.BIDDING)
        PhaseBanner(label = "Set Risk", tone = PhaseBannerTone.Danger)
      }
      Row(
        horizontalArrangement = Arrangement.spacedBy(DordaVexSpacing.md),
        verticalAlignment = Alignment.Top,
      ) {
        PlayingCardView(card = Card(Suit.SPADES, Rank.ACE), selected = true)
        PlayingCardView(card = Card(Suit.HEARTS, Rank.QUEEN), playable = true)
        // A null card with backSide draws only the card back.
        PlayingCardView(card = null, backSide = true)
      }
      // Three sample cards in three suits; enabledSuits covers every Suit entry, while only SPADES
      // is passed as selected.
      SuitTray(cards = listOf(
        Card(Suit.SPADES, Rank.ACE),
        Card(Suit.HEARTS, Rank.QUEEN),
        Card(Suit.CLUBS, Rank.TWO)
      ), selectedSuit = Suit.SPADES, enabledSuits = Suit.entries.toSet(), onSuitSelected = {
      })
      // visible is fixed to true, so the dialog is part of every render of the gallery.
      GameDialog(visible = true, title = "Round Complete", message = "N/S made contract",
          variant = GameDialogVariant.Success, primaryActionLabel = "Continue", onPrimaryAction =
          {
      })
    }
  }

  public fun getChipsPanelContent(): @Composable ColumnScope.() -> Unit =
      chipsPanelContent

  public fun getGalleryContent(): @Composable BoxScope.() -> Unit =
      galleryContent
}
