package com.dordavex.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dordavex.persistence.AppPreferencesRepository
import com.dordavex.wallet.AnimationSlot
import com.dordavex.wallet.WalletRepository
import com.dordavex.wallet.starterAvatarIds
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// This file shows part 3 of 8 of the GameViewModel class. It holds the handlers that
// change display settings, the player's name, avatar choice, animation skins and purchases.
// Members used here and declared in other parts:
//   private fun showMessage(message: String)
class GameViewModel(
    private val preferencesRepository: AppPreferencesRepository? = null,
    private val walletRepository: WalletRepository? = null,
) : ViewModel() {

    private val _uiState = MutableStateFlow(GameUiState())
    /**
     * The UI updates at once and saving runs in the background. Without a preferences repository
     * the value is never persisted.
     */
    fun selectVisualEffectsEnabled(enabled: Boolean) {
        _uiState.update { it.copy(visualEffectsEnabled = enabled) }
        viewModelScope.launch { preferencesRepository?.setVisualEffectsEnabled(enabled) }
    }

    fun selectReducedMotion(enabled: Boolean) {
        _uiState.update { it.copy(reducedMotion = enabled) }
        viewModelScope.launch { preferencesRepository?.setReducedMotion(enabled) }
    }

    fun updatePlayerDisplayName(displayName: String) {
        // Blank or whitespace-only input becomes "Player". Other names are kept and saved exactly
        // as typed.
        val safeName = displayName.ifBlank { "Player" }
        _uiState.update { it.copy(playerDisplayName = safeName) }
        viewModelScope.launch { preferencesRepository?.setPlayerDisplayName(safeName) }
    }

    fun selectAvatar(avatarId: String?) {
        val state = _uiState.value
        // A null id clears the selection and skips the ownership check. Starter avatars pass
        // without being owned.
        if (avatarId != null && avatarId !in state.wallet.ownedItemIds && avatarId !in starterAvatarIds) {
            showMessage("Unlock this avatar in the Marketplace first")
            return
        }
        // The selection and its saved preference change before equipping. If equipping fails, both
        // keep the new id and only a message is shown.
        _uiState.update { it.copy(selectedAvatarId = avatarId) }
        viewModelScope.launch {
            preferencesRepository?.setSelectedAvatarId(avatarId)
            runCatching { walletRepository?.equipAvatar(avatarId) }
                .onFailure { showMessage(it.message ?: "Could not equip avatar") }
        }
    }

    // Wallet actions

    fun purchaseItem(itemId: String) {
        viewModelScope.launch {
            // With no wallet repository the result is null, so nothing is shown either way.
            runCatching { walletRepository?.purchaseItem(itemId) }
                .onSuccess { result ->
                    if (result != null) {
                        showMessage(if (result.alreadyOwned) "Already owned" else "Unlocked!")
                    }
                }
                .onFailure { showMessage(it.message ?: "Purchase failed") }
        }
    }

    fun equipAnimationSkin(slot: AnimationSlot, skinId: String?) {
        val state = _uiState.value
        // A null skinId skips the ownership check and is passed on as is. No UI state is changed
        // here.
        if (skinId != null && skinId !in state.wallet.ownedItemIds) {
            showMessage("Unlock this animation in the Marketplace first")
            return
        }
        viewModelScope.launch {
            runCatching { walletRepository?.equipAnimationSkin(slot, skinId) }
                .onFailure { showMessage(it.message ?: "Could not equip animation") }
        }
    }

    companion object

}
