package com.jallavia.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Text forms of the dates and times the user picks.
 */
object DateFormatter {

    /** 24-hour "HH:mm", e.g. 9 and 5 give "09:05". */
    fun formatTime(hour: Int, minute: Int): String =
        String.format(Locale.US, "%02d:%02d", hour, minute)

    /** The moment in the device's time zone, in the given SimpleDateFormat pattern. */
    fun formatDate(millis: Long, pattern: String): String =
        SimpleDateFormat(pattern, Locale.US).format(Date(millis))
}
