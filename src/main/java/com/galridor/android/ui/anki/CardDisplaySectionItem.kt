package com.galridor.android.ui.anki

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

// Lazy list item content
@Composable
internal fun LazyItemScope.CardDisplaySectionItem() { CardDisplaySection() }
