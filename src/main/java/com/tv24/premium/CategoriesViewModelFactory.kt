package com.tv24.premium

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/** Builds the activity-wide CategoriesViewModel; it keeps the application context only. */
class CategoriesViewModelFactory(private val apiService: ApiService, private val context: Context) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        CategoriesViewModel(apiService, context.applicationContext) as T
}
