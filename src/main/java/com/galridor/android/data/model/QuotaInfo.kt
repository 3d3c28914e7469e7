/*
 * Holds one quota snapshot and derives display values from it on every access: a usage ratio,
 * warning and critical flags, formatted used and total counts, and a reset date label. A null
 * total means unlimited and disables both flags.
 */
package com.galridor.android.data.model

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Quota information from backend
 */
data class QuotaInfo(
    val used: Double,
    val total: Double?,  // null for unlimited
    val isPremium: Boolean,
    val subscriptionType: String,
    val resetDate: Date?
) {
    /**
     * A fraction, not a percent: 8 used of 10 gives 0.8, while a null or zero total gives 0.0.
     */
    val usagePercentage: Double
        get() = if (total != null && total > 0) {
            (used / total)
        } else {
            0.0
        }

    val isWarning: Boolean
        get() = total != null && usagePercentage >= 0.8

    val isCritical: Boolean
        get() = total != null && usagePercentage >= 0.9

    /**
     * Whole values drop the decimal, so 3.0 shows as 3 while 2.5 stays 2.5.
     */
    val displayUsed: String
        get() = if (used % 1.0 == 0.0) {
            used.toInt().toString()
        } else {
            String.format("%.1f", used)
        }

    val displayTotal: String
        get() = total?.let { value ->
            if (value % 1.0 == 0.0) {
                value.toInt().toString()
            } else {
                String.format("%.1f", value)
            }
        } ?: "∞"

    val resetDateString: String?
        get() = resetDate?.let {
            val displayFormat = SimpleDateFormat("MMM d", Locale.getDefault())
            val calendar = Calendar.getInstance()
            val currentYear = calendar.get(Calendar.YEAR)
            calendar.time = it
            val resetYear = calendar.get(Calendar.YEAR)

            // The year is added only when the reset falls in a different calendar year from today.
            if (resetYear != currentYear) {
                SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).format(it)
            } else {
                displayFormat.format(it)
            }
        }
}
