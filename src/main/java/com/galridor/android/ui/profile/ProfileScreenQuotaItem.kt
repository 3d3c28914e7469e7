package com.galridor.android.ui.profile

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.galridor.android.data.model.QuotaInfo
import com.galridor.android.managers.QuotaManager
import com.galridor.android.ui.components.QuotaDisplayView

private class QuotaItemItemContent(
  private val quotaInfo: State<QuotaInfo>,
  private val isLoading: State<Boolean>,
  private val quotaManager: QuotaManager,
) {
  @Composable
  private fun LazyItemScope.QuotaItem() {  // 2. Quota Display
// Both State values are read here, so this item recomposes whenever quota or loading changes.
// Refresh calls loadQuotaInfo each time it fires.
QuotaDisplayView(
  quotaInfo = quotaInfo.value,
  isLoading = isLoading.value,
  onRefresh = { quotaManager.loadQuotaInfo() },
  modifier = Modifier.padding(horizontal = 16.dp, vertical = 16.dp)
)
  }
}
