/*
 * Creates GameViewModel instances, each with an AppPreferencesRepository made from the activity
 * and a new WalletRepository.
 */
package com.dordavex

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dordavex.persistence.AppPreferencesRepository
import com.dordavex.viewmodel.GameViewModel
import com.dordavex.wallet.WalletRepository

class MainActivityViewModelFactory internal constructor(private val activity: MainActivity) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return GameViewModel(
            AppPreferencesRepository(activity),
            WalletRepository()
        ) as T
    }
}
