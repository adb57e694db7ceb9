/*
 * Renders the marketplace where a player browses avatars and animation skins, sees their point
 * balance, buys items through a confirmation dialog and equips items they own. MarketplaceScreen
 * keeps only two pieces of local state: the selected tab and the item waiting for purchase
 * confirmation. Balance, ownership and equipped items all come in through the wallet and
 * selectedAvatarId, and every purchase or equip is reported upward through a callback, so the
 * screen changes only after the caller passes new values back. Both card composables hand their
 * trailing button to ItemAction, and DefaultAnimationControls clears a slot by passing a null skin
 * id to the same equip callback used by the cards.
 */
package com.dordavex.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.dordavex.ui.components.AvatarBadge
import com.dordavex.ui.gamekit.GameButton
import com.dordavex.ui.gamekit.GameButtonVariant
import com.dordavex.ui.gamekit.GameBadge
import com.dordavex.ui.gamekit.GameChip
import com.dordavex.ui.gamekit.GameChipTone
import com.dordavex.ui.gamekit.GameDialog
import com.dordavex.ui.gamekit.GameDialogVariant
import com.dordavex.ui.gamekit.GamePanel
import com.dordavex.ui.gamekit.GamePanelVariant
import com.dordavex.ui.gamekit.DordaVexColors
import com.dordavex.ui.gamekit.DordaVexSpacing
import com.dordavex.ui.gamekit.DordaVexType
import com.dordavex.ui.gamekit.SpadesScreenBackground
import com.dordavex.ui.gamekit.SpadesScreenFrame
import com.dordavex.ui.marketplace.AnimationCatalog
import com.dordavex.ui.marketplace.AnimationOption
import com.dordavex.ui.marketplace.AvatarCatalog
import com.dordavex.ui.marketplace.AvatarOption
import com.dordavex.wallet.AnimationSlot
import com.dordavex.wallet.MarketplaceItem
import com.dordavex.wallet.Wallet

/**
 * Performs no purchase itself; after the player confirms, onPurchase receives only the item id.
 * The message is shown exactly as given whenever it has visible text, so the caller decides when
 * to set or clear it.
 */
@Composable
fun MarketplaceScreen(
    wallet: Wallet,
    selectedAvatarId: String?,
    message: String?,
    onPurchase: (String) -> Unit,
    onEquipAvatar: (String) -> Unit,
    onEquipAnimation: (AnimationSlot, String?) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Kept with remember rather than rememberSaveable, so the screen returns to the avatars tab
    // whenever this state is recreated, for example after a configuration change.
    var selectedTab by remember { mutableStateOf(MarketplaceTab.AVATARS) }
    // A non-null value both opens the confirmation dialog and supplies its name and cost; the
    // dialog clears it back to null on every exit path.
    var pendingPurchase by remember { mutableStateOf<MarketplaceItem?>(null) }

    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        SpadesScreenFrame(
            backgroundStyle = SpadesScreenBackground.LightBokeh,
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = DordaVexSpacing.xl),
                verticalArrangement = Arrangement.spacedBy(DordaVexSpacing.md),
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = DordaVexSpacing.md),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(DordaVexSpacing.md),
                ) {
                    GameButton(
                        label = "Back",
                        onClick = onBack,
                        variant = GameButtonVariant.Ghost,
                        compact = true,
                    )
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = "Marketplace",
                            color = DordaVexColors.fg1,
                            style = DordaVexType.titleLarge,
                            fontWeight = FontWeight.Black,
                        )
                        Text(
                            text = "Make the table yours",
                            color = DordaVexColors.fg2,
                            style = DordaVexType.bodySmall,
                        )
                    }
                    // The balance is read from the wallet on each recomposition, so it updates
                    // only when the caller supplies a wallet with new points after a purchase.
                    GameBadge(label = "${wallet.points} pts", tone = GameChipTone.Gold)
                }

                Row(
                    horizontalArrangement = Arrangement.spacedBy(DordaVexSpacing.sm),
                ) {
                    // One chip is created per enum entry, in declaration order. A new
                    // MarketplaceTab entry adds a chip on its own, but the when below must also
                    // get a branch for it.
                    MarketplaceTab.entries.forEach { tab ->
                        GameChip(
                            label = tab.label,
                            selected = selectedTab == tab,
                            tone = if (selectedTab == tab) GameChipTone.Blue else GameChipTone.Neutral,
                            onClick = { selectedTab = tab },
                        )
                    }
                }

                // isNullOrBlank hides null, empty and whitespace-only messages, and the smart cast
                // lets message be passed as a non-null String.
                if (!message.isNullOrBlank()) {
                    Text(
                        text = message,
                        modifier = Modifier
                            .background(Color.White.copy(alpha = 0.72f), CircleShape)
                            .padding(horizontal = DordaVexSpacing.md, vertical = DordaVexSpacing.xs),
                        color = DordaVexColors.navy950,
                        style = DordaVexType.bodySmall,
                    )
                }

                // weight(1f) gives the list whatever height is left below the header, tabs and
                // message, and verticalScroll lets it scroll inside that space while the header
                // stays fixed.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .verticalScroll(rememberScrollState())
                        .padding(bottom = DordaVexSpacing.xxl),
                    verticalArrangement = Arrangement.spacedBy(DordaVexSpacing.md),
                ) {
                    when (selectedTab) {
                        // An avatar counts as owned if it costs 0 or its id is in ownedItemIds, so
                        // starter avatars never show Buy. Affordability uses >=: with 150 points,
                        // a 150-point avatar can be bought and a 151-point one cannot.
                        MarketplaceTab.AVATARS -> AvatarCatalog.all.forEach { avatar ->
                            AvatarMarketplaceCard(
                                item = avatar,
                                owned = avatar.cost == 0 || avatar.id in wallet.ownedItemIds,
                                equipped = selectedAvatarId == avatar.id,
                                canAfford = wallet.points >= avatar.cost,
                                onBuy = { pendingPurchase = avatar },
                                onEquip = { onEquipAvatar(avatar.id) },
                            )
                        }

                        // Animation skins have no free-cost rule and count as owned only through
                        // ownedItemIds. A card is marked equipped only when its slot's entry in
                        // equippedAnimationSkins matches its id; a slot missing from the map gives
                        // null.
                        MarketplaceTab.ANIMATIONS -> {
                            DefaultAnimationControls(
                                wallet = wallet,
                                onEquipAnimation = onEquipAnimation,
                            )
                            AnimationCatalog.all.forEach { animation ->
                                AnimationMarketplaceCard(
                                    item = animation,
                                    owned = animation.id in wallet.ownedItemIds,
                                    equipped = wallet.equippedAnimationSkins[animation.slot] == animation.id,
                                    canAfford = wallet.points >= animation.cost,
                                    onBuy = { pendingPurchase = animation },
                                    onEquip = { onEquipAnimation(animation.slot, animation.id) },
                                )
                            }
                        }
                    }
                }
            }
        }

        // The dialog is always composed, and pendingPurchase controls only whether it is visible.
        // That is why the title and message fall back to an empty name and 0 points. When Buy is
        // pressed, the id is handed to onPurchase first and pendingPurchase is cleared afterwards.
        GameDialog(
            visible = pendingPurchase != null,
            title = "Unlock ${pendingPurchase?.displayName.orEmpty()}?",
            message = "Spend ${pendingPurchase?.cost ?: 0} points",
            variant = GameDialogVariant.Info,
            primaryActionLabel = "Buy",
            onPrimaryAction = {
                pendingPurchase?.let { onPurchase(it.id) }
                pendingPurchase = null
            },
            secondaryActionLabel = "Cancel",
            onSecondaryAction = { pendingPurchase = null },
            onDismissRequest = { pendingPurchase = null },
        )
    }
}

/**
 * Uses the Selected panel style when this avatar is equipped, and puts the shared ItemAction
 * button at the end of the row.
 */
@Composable
private fun AvatarMarketplaceCard(
    item: AvatarOption,
    owned: Boolean,
    equipped: Boolean,
    canAfford: Boolean,
    onBuy: () -> Unit,
    onEquip: () -> Unit,
) {
    GamePanel(
        variant = if (equipped) GamePanelVariant.Selected else GamePanelVariant.Default,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(DordaVexSpacing.lg),
        ) {
            // The avatar's id is passed as the badge's seat, so the same badge composable used
            // elsewhere draws this preview.
            AvatarBadge(seat = item.id, name = item.displayName, size = 54.dp)
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = item.displayName,
                    color = DordaVexColors.fg1,
                    style = DordaVexType.titleMedium,
                    fontWeight = FontWeight.Bold,
                )
                // Zero-cost avatars are labeled as starters rather than showing "0 points".
                Text(
                    text = if (item.cost == 0) "Starter avatar" else "${item.cost} points",
                    color = DordaVexColors.fg2,
                    style = DordaVexType.bodySmall,
                )
            }
            ItemAction(owned = owned, equipped = equipped, canAfford = canAfford, onBuy = onBuy, onEquip = onEquip)
        }
    }
}

/**
 * Same layout as the avatar card, except the preview is a gradient circle and the row also shows a
 * description.
 */
@Composable
private fun AnimationMarketplaceCard(
    item: AnimationOption,
    owned: Boolean,
    equipped: Boolean,
    canAfford: Boolean,
    onBuy: () -> Unit,
    onEquip: () -> Unit,
) {
    GamePanel(
        variant = if (equipped) GamePanelVariant.Selected else GamePanelVariant.Default,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(DordaVexSpacing.lg),
        ) {
            // The preview circle is painted with a linear gradient built from the item's colors.
            Box(
                modifier = Modifier
                    .size(54.dp)
                    .background(Brush.linearGradient(item.colors), CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                // The Boston sweep slot gets a "B" glyph, and every other slot gets the star.
                Text(
                    text = if (item.slot == AnimationSlot.BOSTON_SWEEP) "B" else "✦",
                    color = Color.White,
                    fontWeight = FontWeight.Black,
                )
            }
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = item.displayName,
                    color = DordaVexColors.fg1,
                    style = DordaVexType.titleMedium,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    text = item.description,
                    color = DordaVexColors.fg2,
                    style = DordaVexType.bodySmall,
                )
                // The cost is shown in gold whether or not the skin is owned.
                Text(
                    text = "${item.cost} points",
                    color = DordaVexColors.gold400,
                    style = DordaVexType.bodySmall,
                )
            }
            ItemAction(owned = owned, equipped = equipped, canAfford = canAfford, onBuy = onBuy, onEquip = onEquip)
        }
    }
}

/**
 * Checks the cases in a fixed order: equipped, then owned, then not owned. An item that is both
 * owned and equipped shows the disabled Equipped button. An owned item that is not equipped shows
 * Equip. Anything else shows Buy, which is enabled only when canAfford is true.
 */
@Composable
private fun ItemAction(
    owned: Boolean,
    equipped: Boolean,
    canAfford: Boolean,
    onBuy: () -> Unit,
    onEquip: () -> Unit,
) {
    when {
        // Disabled, with an empty click handler, because re-equipping the current item has nothing
        // to do.
        equipped -> GameButton(label = "Equipped", onClick = {}, enabled = false, compact = true)
        owned -> GameButton(label = "Equip", onClick = onEquip, variant = GameButtonVariant.Secondary, compact = true)
        else -> GameButton(
            label = "Buy",
            onClick = onBuy,
            variant = GameButtonVariant.Gold,
            enabled = canAfford,
            compact = true,
        )
    }
}

/**
 * Passing null as the skin id tells the caller to restore the default effect for that slot.
 * Neither button is tied to ownership, only to whether the slot currently has a skin.
 */
@Composable
private fun DefaultAnimationControls(
    wallet: Wallet,
    onEquipAnimation: (AnimationSlot, String?) -> Unit,
) {
    // The Elevated panel sets these restore controls apart from the item cards listed beneath
    // them.
    GamePanel(variant = GamePanelVariant.Elevated) {
        Text(
            text = "Classic effects",
            color = DordaVexColors.fg1,
            style = DordaVexType.titleMedium,
            fontWeight = FontWeight.Bold,
        )
        Text(
            text = "Restore either celebration to the original table look.",
            color = DordaVexColors.fg2,
            style = DordaVexType.bodySmall,
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(DordaVexSpacing.sm),
        ) {
            // A restore button is only enabled while a purchased skin is equipped in that slot.
            GameButton(
                label = "Victory default",
                onClick = { onEquipAnimation(AnimationSlot.VICTORY_CELEBRATION, null) },
                variant = GameButtonVariant.Ghost,
                enabled = wallet.equippedAnimationSkins[AnimationSlot.VICTORY_CELEBRATION] != null,
                compact = true,
            )
            GameButton(
                label = "Boston default",
                onClick = { onEquipAnimation(AnimationSlot.BOSTON_SWEEP, null) },
                variant = GameButtonVariant.Ghost,
                enabled = wallet.equippedAnimationSkins[AnimationSlot.BOSTON_SWEEP] != null,
                compact = true,
            )
        }
    }
}
