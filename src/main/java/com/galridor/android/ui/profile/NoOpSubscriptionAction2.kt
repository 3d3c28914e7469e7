/*
 * Provides a shared, stateless () -> Unit whose call has no effect.
 */
package com.galridor.android.ui.profile

internal object NoOpSubscriptionAction2 : () -> Unit {
    override fun invoke() = Unit
}
