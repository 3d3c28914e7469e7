package com.galridor.android.testing

/** Drops a `companion object { private var instance }` singleton, as a new app process would. */
fun resetSingleton(type: Class<*>) {
    type.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
}

/**
 * Drops lifecycle's shared AndroidViewModelFactory: it keeps the Application of the first test that
 * made a view model and would hand it to every later test's AndroidViewModels.
 */
fun resetViewModelFactory() {
    androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
        .apply { isAccessible = true }.set(null, null)
}
