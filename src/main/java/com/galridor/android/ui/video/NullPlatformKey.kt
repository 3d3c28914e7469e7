package com.galridor.android.ui.video

private object NullPlatformKey : (Any?) -> Nothing? {
    /**
     * Returns null for any item, giving no per-item value.
     */
    override fun invoke(item: Any?): Nothing? = null
}
