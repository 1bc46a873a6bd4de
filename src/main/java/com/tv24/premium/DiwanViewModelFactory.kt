/*
 * Builds only SportsViewModel, passing in the repository and context it holds; any other request
 * throws.
 */
package com.tv24.premium

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class DiwanViewModelFactory(
    private val sportsRepository: SportsRepository,
    private val context: Context
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // This check also passes when the requested class is a supertype of SportsViewModel.
        if (modelClass.isAssignableFrom(SportsViewModel::class.java)) {
            return SportsViewModel(sportsRepository, context) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
