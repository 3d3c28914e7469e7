/*
 * Places QuotaDisplayView in a lazy list, with its data and its refresh split apart. The caller
 * supplies the nullable quota and the loading flag, while each refresh request goes back to the
 * shared QuotaManager.
 */
package com.galridor.android.ui.profile

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.galridor.android.data.model.QuotaInfo
import com.galridor.android.managers.QuotaManager
import com.galridor.android.ui.components.QuotaDisplayView

/**
 * The quota is handed to the view as is, even when null, with no default substituted here.
 */
@Composable
internal fun LazyItemScope.ProfileQuotaCard(
  quota: QuotaInfo?,
  isLoading: Boolean,
  quotaManager: QuotaManager,
) {  // 2. Quota Display
// Refresh calls loadQuotaInfo each time it fires.
QuotaDisplayView(
  quotaInfo = quota,
  isLoading = isLoading,
  onRefresh = { quotaManager.loadQuotaInfo() },
  modifier = Modifier.padding(horizontal = 16.dp, vertical = 16.dp)
)
}
