package com.galridor.android.ui.video

/**
 * 空回调：String
 */
private val EmptyStringCallback: (String) -> Unit = { }
