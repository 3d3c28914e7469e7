package com.galridor.android.ui.profile

// No-op callback
internal val profileScreenAboutNoOp: () -> Unit = {}
