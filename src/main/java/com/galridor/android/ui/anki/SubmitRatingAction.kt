/*
 * Adapts viewModel.submitReview into an (AnkiRating) -> Unit callback, passing each chosen rating
 * straight through.
 */
package com.galridor.android.ui.anki

import com.galridor.android.data.model.AnkiRating
import com.galridor.android.viewmodel.AnkiViewModel

/**
 * ViewModel 动作
 */
internal class SubmitRatingAction(
    private val viewModel: AnkiViewModel
) : (AnkiRating) -> Unit {

    override fun invoke(rating: AnkiRating) {
        viewModel.submitReview(rating)
    }
}
