/*
 * Wraps a completion lambda so that invoking this object simply runs it.
 */
package com.galridor.android.ui.onboarding

internal class OnboardingSurveyCompleteCallback(private val onComplete: () -> Unit) : () -> Unit {

    override fun invoke() = onComplete()
}
