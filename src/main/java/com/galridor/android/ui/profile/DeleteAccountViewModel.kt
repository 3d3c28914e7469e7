/*
 * Exposes a loading flag as a read-only StateFlow over a private MutableStateFlow that starts
 * false, and keeps the repository as a constructor property.
 */
package com.galridor.android.ui.profile

import androidx.lifecycle.ViewModel
import com.galridor.android.data.repository.UserPreferencesRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 删除账户页面的状态
 */
class DeleteAccountViewModel(private val repository: UserPreferencesRepository) : ViewModel() {
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()
}
